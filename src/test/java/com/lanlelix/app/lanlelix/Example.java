/*
 * A runnable demo rather than a check: it asserts nothing. It hosts MainActivity under
 * Robolectric, puts one product into the billing stub and prints one line per call, in the form
 * method(arguments) -> answer.
 */
package com.lanlelix.app.lanlelix;

import static com.lanlelix.app.lanlelix.Dart.call;
import static com.lanlelix.app.lanlelix.Dart.map;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: Robolectric hosts MainActivity as Android would, and this plays the Dart side,
 * sending a few calls through MainActivity's messenger and printing each reply.
 * Run with: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingClient.addProduct("coins_100", "100 coins", "inapp", 4990000, "USD", "$4.99");

        // Reads the manifest meta-data entry named channel; MainActivityTest expects "google".
        print(activity, "getAppInfo", "channel");
        print(activity, "loadBundleResource", map("fileName", "terms", "type", "json"));
        print(activity, "querySku", map("data", new ArrayList<>(Arrays.asList("coins_100")), "type", "inapp"));
        // A method with no handler prints notImplemented.
        print(activity, "unknownMethod", null);
    }

    private static void print(MainActivity activity, String method, Object arguments) {
        Dart reply = call(activity, method, arguments);
        // notImplemented wins over an error code, and an error over success. A null success, or a
        // call that was never answered, prints "null".
        String answer = reply.notImplemented ? "notImplemented"
                : reply.errorCode != null ? "error " + reply.errorCode : String.valueOf(reply.success);
        System.out.println(method + "(" + arguments + ") -> " + answer);
    }
}
