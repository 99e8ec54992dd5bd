/*
 * Stand-in for the obfuscated sign-in SDK (com.a.a) that the oldest "other apps" screen uses,
 * which cannot be had here: only the members the app calls, under their given names. Nothing is
 * decoded or signed in for real.
 */

package com.a.a;

import android.os.Bundle;

/**
 * Told how a sign-in ended.
 */
public interface d {

    void a();

    void a(Bundle values);

    void a(h error);

    void a(i error);
}
