/*
 * Holds the custom push-message permission name as a string constant, nested under permission.
 */
package com.project.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.project.activity.permission.JPUSH_MESSAGE";
    }
}
