/*
 * Stand-in for Google Play Billing's Purchase: what a paid billing flow of the billing stand-in
 * gives, one item in the PURCHASED state, with a new token and order id.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String orderId = "GPA." + UUID.randomUUID();
    private final String purchaseToken = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    private final List<String> products;
    private final String packageName;
    private final boolean autoRenewing;
    private final AccountIdentifiers accountIdentifiers;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    Purchase(String productId, String obfuscatedAccountId, String packageName, boolean autoRenewing) {
        this.products = Collections.singletonList(productId);
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
        this.packageName = packageName;
        this.autoRenewing = autoRenewing;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return products;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        // Always PURCHASED in this stub, unlike Play Billing, where a purchase can also be
        // PENDING.
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return 1;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isAcknowledged() {
        // Always false here, even after acknowledgement, unlike Play Billing, which reports
        // whether the purchase was acknowledged.
        return false;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", products=" + products + ", purchaseToken=" + purchaseToken + "}";
    }

    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }
}
