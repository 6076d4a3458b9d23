// Stand-in for the maker's framework library (not served by any registry): a click listener that forwards to the wrapped one.
package com.lantalio.framework.view.listener;

import android.view.View;

public class QOnClickListener implements View.OnClickListener {

    private final View.OnClickListener listener;

    public QOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
}
