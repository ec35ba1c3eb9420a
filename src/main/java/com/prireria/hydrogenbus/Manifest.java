/*
 * Holds the app's custom push-message permission name as a compile-time string constant.
 */
package com.prireria.hydrogenbus;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.prireria.hydrogenbus.permission.JPUSH_MESSAGE";
    }
}
