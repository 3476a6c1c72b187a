package com.lge.band.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first run of a text that spells the typed characters, wherever it starts. Separators in the text
 * (such as the dashes of a formatted number) may stand between them.
 */
public class MidTextHighlighter {

    private final int mColor;

    public MidTextHighlighter(int color) {
        mColor = color;
    }

    public CharSequence apply(CharSequence text, char[] filter) {
        if (text == null || filter.length == 0) {
            return text;
        }
        for (int start = 0; start < text.length(); start++) {
            int i = start;
            int j = 0;
            while (j < filter.length && i < text.length()) {
                char c = text.charAt(i);
                if (Character.toLowerCase(c) == Character.toLowerCase(filter[j])) {
                    j++;
                } else if (j == 0 || Character.isLetterOrDigit(c)) {
                    break;
                }
                i++;
            }
            if (j == filter.length) {
                SpannableString result = new SpannableString(text);
                result.setSpan(new ForegroundColorSpan(mColor), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return result;
            }
        }
        return text;
    }
}
