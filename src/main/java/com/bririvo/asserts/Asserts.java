package com.bririvo.asserts;

/**
 * Argument checks that fail with an unchecked IllegalArgumentException.
 */
public class Asserts {

    /**
     * Throws an unchecked exception with the message when o is null.
     */
    public static void notNull(Object o, String message) {
        if (o == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
