package com.lanterix.tanghulu;

/**
 * Declares the custom JPush message permission as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanterix.tanghulu.permission.JPUSH_MESSAGE";
    }
}
