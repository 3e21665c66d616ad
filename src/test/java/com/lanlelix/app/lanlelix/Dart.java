/*
 * Plays the Dart caller. call sends a method and its arguments on the JMAndroidNativeMethodChannel
 * channel through the activity's messenger, passes this object to receive the answer, and idles
 * the main looper so posted work runs before it returns. The fields keep the last answer of each
 * kind and a count, so a test can tell a pending reply (0 replies) from an answered one.
 */
package com.lanlelix.app.lanlelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;

import k3.k_2;

/** Plays the Dart side: sends a call through MainActivity's messenger and keeps the reply. */
class Dart implements k_2.d {
    Object success;
    String errorCode;
    boolean notImplemented;
    /**
     * Counts answers of every kind, so a call answered twice shows 2.
     */
    int replies;

    static Dart call(MainActivity activity, String method, Object arguments) {
        Dart reply = new Dart();
        activity.messenger.invokeMethod("JMAndroidNativeMethodChannel", method, arguments, reply);
        // idle runs only tasks already due; delayed ones wait for a test's idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The arguments as the Dart side's codec hands a map over: key, value, key, value... */
    static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments come in pairs: an odd count fails at i + 1, and a non-String key fails the
        // cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public void success(Object result) {
        success = result;
        replies++;
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
        replies++;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        replies++;
    }
}
