/*
 * Stand-in for AppsFlyer's request listener: the outcome of sending an event.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
