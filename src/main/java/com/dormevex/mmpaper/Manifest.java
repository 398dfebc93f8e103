/*
 * Holds the name of the custom permission this package uses for JPush messages.
 */
package com.dormevex.mmpaper;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dormevex.mmpaper.permission.JPUSH_MESSAGE";
    }
}
