package com.zenvito.servicecentre.utils;

/**
 * Input rules; the password rule is the one R.string.password_rule tells the user.
 */
public class VerifyTools {

    /** 6 to 16 characters, letters and digits only, with at least one of each. */
    public static boolean isRealPwd(String pwd) {
        // "abc123" passes. "abcdef" and "123456" fail for lacking a digit or a letter, and
        // "abc12!" fails on the symbol.
        return pwd != null && pwd.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");
    }
}
