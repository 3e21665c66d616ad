/*
 * Hosts the messenger that carries the Dart side's calls and, in onCreate, hands it to
 * MethodChannelHandler's single instance together with this activity. It then routes activity
 * results back to that handler: a picked media Uri through the registered launcher, and any other
 * result to the handler's callbackManager when one is set. The static instance holds the most
 * recently created activity.
 */
package com.lanlelix.app.lanlelix;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import k3.c;

/**
 * The Flutter host's activity: it owns the messenger that carries the Dart side's calls and sets
 * up MethodChannelHandler on it.
 */
public class MainActivity extends ComponentActivity {
    /**
     * Set in onCreate and never cleared in this class, so it keeps the most recently created
     * activity.
     */
    static MainActivity instance;

    /**
     * One per activity; Dart.call in the tests sends every call through this field.
     */
    public final c messenger = new c();

    // A cancelled pick gives null, and nothing is handed on.
    final ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
                // The launcher is registered in a field initializer, so it exists before onCreate;
                // ActivityResultRegistry throws if registration happens once the activity is
                // STARTED.
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri != null) {
                        MethodChannelHandler.getInstance().onPickedMedia(uri);
                    }
                }
            });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Per MainActivityTest, after setup the billing client is already connected and unknown
        // methods answer notImplemented.
        MethodChannelHandler.getInstance().setup(messenger, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While the handler has no callbackManager, the result goes only to super and is dropped.
        if (MethodChannelHandler.getInstance().callbackManager != null) {
            MethodChannelHandler.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Opens the system's location settings when both the GPS and the network provider are off. */
    void checkLocationSettings() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // One enabled provider is enough to skip the settings screen; MainActivityTest checks GPS
        // on with network off and sees no activity started.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
