/*
 * Tests the billing calls of the method channel against the BillingClient stub. They cover product
 * lookups and their error once the connection is gone, a purchase answering an earlier
 * revenuecatReceipt call, and the reconnect policy after a dropped connection. Each test builds a
 * fresh activity, whose setup connects a new client. The stub's catalog is static and survives
 * between tests, so the before-method's addProduct just overwrites the same two IDs.
 */
package com.lanlelix.app.lanlelix;

import static com.lanlelix.app.lanlelix.Dart.call;
import static com.lanlelix.app.lanlelix.Dart.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Prices are in micros: 9990000 micros is 9.99 in the currency's units.
        BillingClient.addProduct("vip_month", "VIP", "subs", 9990000, "USD", "$9.99");
        BillingClient.addProduct("coins", "Coins", "inapp", 4990000, "EUR", "€4.99");
    }

    /**
     * The product IDs go in an ArrayList, the list type the codec hands over; only the success
     * value is returned.
     */
    private Object querySku(String id, String type) {
        return call(activity, "querySku", map("data", new ArrayList<>(Arrays.asList(id)), "type", type)).success;
    }

    @Test
    public void querySkuAnswersThePrices() {
        // The reply turns priceAmountMicros into a string and adds a currencySymbol ("$" for USD,
        // "€" for EUR here) that the stub's product does not carry.
        assertEquals(map("data", Arrays.asList(map("productId", "vip_month", "name", "VIP", "productType", "subs",
                "priceAmountMicros", "9990000", "formattedPrice", "$9.99", "priceCurrencyCode", "USD", "currencySymbol", "$"))),
                querySku("vip_month", "subs"));
        assertEquals(map("data", Arrays.asList(map("productId", "coins", "name", "Coins", "productType", "inapp",
                "priceAmountMicros", "4990000", "formattedPrice", "€4.99", "priceCurrencyCode", "EUR", "currencySymbol", "€"))),
                querySku("coins", "inapp"));

        BillingClient.dropConnection();
        // Dart.call idles the looper only for tasks already due, so the reconnect that is
        // scheduled a second after the drop has not run. The query therefore meets the dropped
        // connection and replies with error code "-1".
        assertEquals("-1", call(activity, "querySku", map("data", new ArrayList<>(Arrays.asList("coins")), "type", "inapp")).errorCode);
    }

    @Test
    public void aPaidFlowAnswersTheWaitingReceipt() {
        // The receipt call gets no reply when it is made; it stays pending until a purchase
        // arrives.
        Dart receipt = call(activity, "revenuecatReceipt", null);
        Map<String, Object> buy = map("productId", "vip_month", "uuid", "user-1", "isSubscribe", true);
        // Without setNextFlowPaid the stub ends the flow with USER_CANCELED, and the test expects
        // the waiting receipt to stay unanswered (0 replies).
        call(activity, "googlePlay", buy);
        assertEquals(0, receipt.replies);

        BillingClient.setNextFlowPaid();
        call(activity, "googlePlay", buy);
        Map<?, ?> purchase = (Map<?, ?>) receipt.success;
        assertEquals("vip_month", purchase.get("productId"));
        assertEquals("user-1", purchase.get("obfuscatedAccountId"));
        assertEquals(true, purchase.get("autoRenewing"));
        assertEquals(activity.getPackageName(), purchase.get("packageName"));
    }

    /**
     * Drops the connection, advances the looper clock by millis while running every task that
     * falls due, and then reports whether the client is connected again.
     */
    private boolean dropAndWait(long millis) {
        BillingClient.dropConnection();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return BillingClient.current().isReady();
    }

    /**
     * Trace: the retry fires exactly 1000 ms after a drop, since 999 ms is not enough and 1 ms
     * more is. That first drop plus the nine in the loop use ten retries, so the eleventh drop
     * stays down. Successful reconnects in between do not reset the count.
     */
    @Test
    public void aDisconnectRetriesAfterASecondTenTimesAtMost() {
        assertFalse(dropAndWait(999));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(BillingClient.current().isReady());
        for (int i = 1; i < 10; i++) {
            assertTrue(dropAndWait(1000));
        }
        assertFalse(dropAndWait(1000));
    }

    /**
     * Ten drops plus the one at the next step exhaust the retries. payClicked then reconnects at
     * once, within Dart.call's idle, and restores the full budget: ten more drops all reconnect.
     */
    @Test
    public void payClickedReconnectsWithAFullRetryBudget() {
        for (int i = 0; i < 10; i++) {
            dropAndWait(1000);
        }
        assertFalse(dropAndWait(1000));
        call(activity, "payClicked", null);
        assertTrue(BillingClient.current().isReady());
        for (int i = 0; i < 10; i++) {
            assertTrue(dropAndWait(1000));
        }
    }
}
