/*
 * Stand-in for the AppsFlyer SDK (an attribution service that can't be had here): keeps each
 * event, its name and values, and answers onSuccess.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, eventValues));
        // Always answers success at once, unlike AppsFlyer, which reports onError when sending
        // fails.
        listener.onSuccess();
    }
}
