// Stand-in for the maker's framework library (not served by any registry): unit conversion with the app's display metrics.
package com.lantalio.framework.utils;

import android.util.TypedValue;

import com.lantalio.core.basectx.application.QApplication;

public class QUnit {

    public static int dpToPxI(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                QApplication.getContext().getResources().getDisplayMetrics()));
    }
}
