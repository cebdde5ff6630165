/*
 * Reads EditText contents and checks email format, an 11-digit mobile number and password length;
 * each check returns false for null.
 */
package com.rd.util;

import android.util.Patterns;
import android.widget.EditText;

/**
 * 输入框内容和格式检查
 */
public final class InputUtils {

    /** 去掉首尾空白，空时返回 null */
    public static String getText(EditText edit) {
        String text = edit.getText().toString().trim();
        return text.length() == 0 ? null : text;
    }

    public static String getRawText(EditText edit) {
        // Unlike getText, this keeps surrounding whitespace and never turns empty text into null.
        return edit.getText().toString();
    }

    public static boolean isEmpty(EditText edit) {
        return getText(edit) == null;
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** 11 位手机号 */
    public static boolean isPhone(String text) {
        // The whole string must be a 1 followed by ten digits, so a leading 2, or ten or twelve
        // digits in total, fails.
        return text != null && text.matches("1\\d{10}");
    }

    public static boolean isMobile(String text) {
        return isPhone(text);
    }

    /** 6 到 16 位 */
    public static boolean isValidPassword(String password) {
        // Counts chars: a length of 6 or 16 passes, while 5 or 17 fails.
        return password != null && password.length() >= 6 && password.length() <= 16;
    }
}
