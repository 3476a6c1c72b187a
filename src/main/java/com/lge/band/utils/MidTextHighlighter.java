package com.lge.band.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first run of a text that spells the typed letters and digits, wherever it starts. Separators (such as
 * the dashes of a formatted number) are skipped in both.
 */
public class MidTextHighlighter {

    private final int mColor;

    public MidTextHighlighter(int color) {
        mColor = color;
    }

    public CharSequence apply(CharSequence text, char[] filter) {
        StringBuilder typed = new StringBuilder();
        for (char c : filter) {
            if (Character.isLetterOrDigit(c)) {
                typed.append(Character.toLowerCase(c));
            }
        }
        if (text == null || typed.length() == 0) {
            return text;
        }
        for (int start = 0; start < text.length(); start++) {
            int i = start;
            int j = 0;
            while (j < typed.length() && i < text.length()) {
                char c = Character.toLowerCase(text.charAt(i));
                if (c == typed.charAt(j)) {
                    j++;
                } else if (j == 0 || Character.isLetterOrDigit(c)) {
                    break;
                }
                i++;
            }
            if (j == typed.length()) {
                SpannableString result = new SpannableString(text);
                result.setSpan(new ForegroundColorSpan(mColor), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return result;
            }
        }
        return text;
    }
}
