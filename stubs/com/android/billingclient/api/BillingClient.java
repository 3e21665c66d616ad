/*
 * Stand-in for Google Play Billing's BillingClient (a billing service that can't be had here).
 * Its catalog holds what addProduct put in. It answers unpaid: a billing flow ends with
 * USER_CANCELED and no purchase, unless a test's own call of setNextFlowPaid makes the next flow
 * end in one. dropConnection lets a test drop the connection as the service would.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static BillingClient current;
    private static boolean nextFlowPaid;

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            current = new BillingClient(listener);
            return current;
        }
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * This stub connects at once and calls onBillingSetupFinished before returning, on the
     * caller's thread; the real client connects in the background and calls the listener later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        connectionState = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /** Answers the asked products of the asked type that the catalog holds. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        // This stub answers before returning; the real client answers asynchronously.
        if (!isReady()) {
            responseListener.onProductDetailsResponse(
                    new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected"), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalog.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
        }
        // The outcome reaches the listener before launchBillingFlow returns, with no purchase
        // screen shown; the real client opens Play's purchase screen and reports only after the
        // user finishes.
        if (!nextFlowPaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid"), null);
        } else {
            nextFlowPaid = false;
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            Purchase purchase = new Purchase(details.getProductId(), params.obfuscatedAccountId,
                    activity.getPackageName(), details.getProductType().equals(ProductType.SUBS));
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Puts a product into the catalog; a subscription gets one offer with one pricing phase. */
    public static void addProduct(String productId, String name, String productType, long priceAmountMicros,
                                  String priceCurrencyCode, String formattedPrice) {
        catalog.put(productId, new ProductDetails(productId, name, productType,
                new ProductDetails.PricingPhase(formattedPrice, priceAmountMicros, priceCurrencyCode)));
    }

    /** A test's own call: the next billing flow ends in a purchase. */
    public static void setNextFlowPaid() {
        nextFlowPaid = true;
    }

    /** A test's own call: the last built client loses its connection. */
    public static void dropConnection() {
        current.connectionState = ConnectionState.DISCONNECTED;
        current.stateListener.onBillingServiceDisconnected();
    }

    /** The client built last. */
    public static BillingClient current() {
        return current;
    }
}
