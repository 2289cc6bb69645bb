package com.dranodor.kljiyou.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Money input: digits with at most two decimals, e.g. "12", "12.", "12.5", "12.50". An edit that
 * would give anything else (a third decimal, a second dot, a leading dot) is refused and the text
 * stays as it was.
 */
public class Length2Filter implements InputFilter {

    private static final Pattern MONEY = Pattern.compile("(\\d+(\\.\\d{0,2})?)?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
                .toString();
        if (MONEY.matcher(result).matches()) {
            return null;
        }
        // Keeping the replaced part undoes the edit (also a deletion).
        return dest.subSequence(dstart, dend);
    }
}
