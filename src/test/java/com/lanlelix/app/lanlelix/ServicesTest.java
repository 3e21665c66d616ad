/*
 * Tests channel calls that go to third-party SDK classes: Facebook login, Firebase Messaging
 * topics, Firebase Analytics and AppsFlyer events. The tests check each call by reading back the
 * topics, events, userId and userProperties those classes recorded. The last test covers the
 * handler's table of pending results, where each key is answered at most once. Each test builds a
 * fresh activity.
 */
package com.lanlelix.app.lanlelix;

import static com.lanlelix.app.lanlelix.Dart.call;
import static com.lanlelix.app.lanlelix.Dart.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Starts facebookLogin, ends the login activity it launched with the given code and data, and
     * returns the reply that this ending produced.
     */
    private Dart loginEndingWith(int resultCode, Intent data) {
        Dart reply = call(activity, "facebookLogin", null);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, resultCode, data);
        return reply;
    }

    @Test
    public void facebookLoginRepliesWithTheToken() {
        // With no current token, every login goes through the login activity.
        AccessToken.setCurrentAccessToken(null);
        // Outcomes: a cancel gives error "0", RESULT_FIRST_USER with an error extra gives "-1",
        // and RESULT_OK with access_token gives the token map.
        assertEquals("0", loginEndingWith(Activity.RESULT_CANCELED, null).errorCode);
        assertEquals("-1", loginEndingWith(Activity.RESULT_FIRST_USER, new Intent().putExtra("error", "denied")).errorCode);
        assertEquals(map("accessToken", "token-1"),
                loginEndingWith(Activity.RESULT_OK, new Intent().putExtra("access_token", "token-1")).success);

        // Once a token is current, facebookLogin replies at once with it and starts no activity.
        assertEquals(map("accessToken", "token-1"), call(activity, "facebookLogin", null).success);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribed() {
        // A successful subscribe replies "2"; the "bad topic" case replies "1" and is not
        // subscribed.
        assertEquals("2", call(activity, "subscribeToTopic", "news").success);
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
        assertEquals("1", call(activity, "subscribeToTopic", "bad topic").success);

        // Unsubscribing is checked to send no reply at all while still removing the topic.
        assertEquals(0, call(activity, "unsubscribeFromTopic", "news").replies);
        assertFalse(FirebaseMessaging.getInstance().topics.contains("news"));
    }

    /**
     * Each recorded entry pairs an event name with its parameter map; this returns the newest.
     */
    private Map.Entry<String, Map<String, Object>> lastAppsFlyerEvent() {
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().events;
        return events.get(events.size() - 1);
    }

    @Test
    public void appsFlyerEventsCarryTheirValues() {
        // The sku and type map to af_content_id and af_content_type, and the revenue string "4.99"
        // becomes the Double 4.99 under af_revenue.
        call(activity, "appsFlyerLogEvent", map("eventName", "af_pay", "sku", "coins", "type", "inapp", "revenue", "4.99"));
        assertEquals("af_pay", lastAppsFlyerEvent().getKey());
        assertEquals(map("af_content_id", "coins", "af_content_type", "inapp", "af_revenue", 4.99), lastAppsFlyerEvent().getValue());

        // Registration turns gender "1" into the Integer 1 under af_param_1.
        call(activity, "appsFlyerLogEvent", map("eventName", "af_complete_registration", "gender", "1"));
        assertEquals(map("af_param_1", 1), lastAppsFlyerEvent().getValue());

        // af_subscribe_month is logged with empty parameters; its sku is not carried.
        call(activity, "appsFlyerLogEvent", map("eventName", "af_subscribe_month", "sku", "vip"));
        assertEquals("af_subscribe_month", lastAppsFlyerEvent().getKey());
        assertTrue(lastAppsFlyerEvent().getValue().isEmpty());
    }

    @Test
    public void analyticsEventsKeepStringAndIntegerParams() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Integer and String params are kept, and the Double ratio 0.5 is dropped.
        call(activity, "event", map("name", "level_up", "params", map("level", 3, "screen", "home", "ratio", 0.5)));
        Map.Entry<String, Bundle> event = analytics.events.get(analytics.events.size() - 1);
        assertEquals("level_up", event.getKey());
        assertEquals(3, event.getValue().getInt("level"));
        assertEquals("home", event.getValue().getString("screen"));
        assertFalse(event.getValue().containsKey("ratio"));

        // Neither call below logs an event. The empty name sends nothing, and setUserProperty sets
        // userId from uuid and stores the whole params map, uuid included, as user properties.
        int sent = analytics.events.size();
        call(activity, "event", map("name", "", "params", map("level", 3)));
        call(activity, "event", map("name", "setUserProperty", "params", map("uuid", "user-1", "vip", "1")));
        assertEquals(sent, analytics.events.size());
        assertEquals("user-1", analytics.userId);
        assertEquals(map("uuid", "user-1", "vip", "1"), analytics.userProperties);
    }

    @Test
    public void aPendingResultIsAnsweredOnce() {
        Dart reply = new Dart();
        // The key links a later answer to this pending result.
        String key = MethodChannelHandler.registerResult(reply);
        MethodChannelHandler.replySuccess(key, "first");
        // Only the first answer for a key reaches the caller: the second answer to the same key is
        // ignored, and an unknown key is ignored without throwing.
        MethodChannelHandler.replyError(key, "0", "again", null);
        MethodChannelHandler.replySuccess("none!", "unknown");
        assertEquals(1, reply.replies);
        assertEquals("first", reply.success);
    }
}
