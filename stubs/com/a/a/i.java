/*
 * Stand-in for the obfuscated sign-in SDK (com.a.a) that the oldest "other apps" screen uses,
 * which cannot be had here: only the members the app calls, under their given names. Nothing is
 * decoded or signed in for real.
 */

package com.a.a;

/**
 * A sign-in failure, with its message.
 */
public class i extends Exception {

    public i(String message) {
        super(message);
    }
}
