package com.drarerex.ralsalio_phone.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegexUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // 11 位手机号
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // 6-16 位，须同时包含字母和数字，只允许字母、数字和常见符号
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,16}$");
    // 2-30 位，中文、字母、数字、下划线、空格
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_ ]{2,30}$");

    private static boolean matches(Pattern pattern, String s) {
        return !TextUtils.isEmpty(s) && pattern.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return matches(EMAIL, s);
    }

    public static boolean isPhoneNumber(String s) {
        return matches(MOBILE, s);
    }

    public static boolean isMobileNumber(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isPhoneNum(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isValidPassword(String s) {
        return matches(PASSWORD, s);
    }

    public static boolean isPassword(String s) {
        return isValidPassword(s);
    }

    public static boolean isValidPwd(String s) {
        return isValidPassword(s);
    }

    public static boolean isValidName(String s) {
        return matches(NAME, s);
    }

    public static boolean isValidDisplayName(String s) {
        return isValidName(s);
    }
}
