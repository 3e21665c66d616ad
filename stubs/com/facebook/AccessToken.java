/*
 * Stand-in for Facebook's AccessToken: the token of the current sign-in (the Facebook sign-in
 * service can't be had here).
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** Null until a sign-in succeeds. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Held only in memory here; Facebook's SDK also caches it across app restarts.
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
