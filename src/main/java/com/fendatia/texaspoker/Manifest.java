/*
 * Holds one custom permission name as a constant string.
 */
package com.fendatia.texaspoker;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.fendatia.texaspoker.permission.JPUSH_MESSAGE";
    }
}
