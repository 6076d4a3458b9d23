// Stand-in for the maker's tools library (not served by any registry): text joined with a sized, optionally coloured second part.
package com.lantalio.tools;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class TextUtil {

    public static CharSequence toSize(CharSequence first, CharSequence second, String color, int size, boolean dip) {
        SpannableString text = new SpannableString(TextUtils.concat(first, second));
        int start = first.length();
        text.setSpan(new AbsoluteSizeSpan(size, dip), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (color != null) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
