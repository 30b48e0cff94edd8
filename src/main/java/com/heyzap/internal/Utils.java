/*
 * Checks by name whether a class is on the classpath.
 */
package com.heyzap.internal;

public class Utils {
    public static boolean classExists(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run when it is
            // found.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
