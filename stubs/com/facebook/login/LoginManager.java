/*
 * Stand-in for Facebook's LoginManager. The Facebook sign-in service can't be had here: o starts
 * the sign-in screen for a result, and the result that comes back through the callback manager
 * ends the sign-in. RESULT_OK with an "access_token" extra succeeds, RESULT_CANCELED cancels, and
 * any other result fails with the "error" extra as its message.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collection;

import q0.e_2;
import q0.g_2;
import q0.j_2;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(e_2 callbackManager, final g_2<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new e_2.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra("access_token");
                if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken accessToken = new AccessToken(token);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.a(new j_2(data == null ? "login failed" : data.getStringExtra("error")));
                }
            }
        });
    }

    /** Starts the sign-in screen with the asked permissions. */
    public void o(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
