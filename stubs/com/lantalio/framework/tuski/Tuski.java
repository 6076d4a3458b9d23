// Stand-in for the maker's framework library (not served by any registry): a short message shown as an Android Toast.
package com.lantalio.framework.tuski;

import android.content.Context;
import android.widget.Toast;

public class Tuski {

    private final Toast toast;

    private Tuski(Toast toast) {
        this.toast = toast;
    }

    public static Tuski makeText(Context ctx, CharSequence text, long durationMs) {
        return new Tuski(Toast.makeText(ctx, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    public void show() {
        toast.show();
    }
}
