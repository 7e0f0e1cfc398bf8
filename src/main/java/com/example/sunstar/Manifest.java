/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.example.sunstar;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.sunstar.permission.JPUSH_MESSAGE";
    }
}
