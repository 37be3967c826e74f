package com.ralsanix;

public class ExampleUtil {

    /** null, or nothing but white space */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
