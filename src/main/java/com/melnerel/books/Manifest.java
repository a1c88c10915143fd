/*
 * Holds the custom `C2D_MESSAGE` permission name as a string constant.
 */
package com.melnerel.books;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melnerel.books.permission.C2D_MESSAGE";
    }
}
