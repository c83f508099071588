package com.hn.union.hnu.spg.model;

/** Stand-in for the SDK's subscription record. */
public class EPSubscriptionInfo {
    private final String payCode;
    private final long purchaseTime;
    private final long expirationDate;

    public EPSubscriptionInfo(String payCode, long purchaseTime, long expirationDate) {
        this.payCode = payCode;
        this.purchaseTime = purchaseTime;
        this.expirationDate = expirationDate;
    }

    public String getPayCode() {
        return payCode;
    }

    public boolean isSubsValid() {
        return expirationDate > System.currentTimeMillis();
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpirationDate() {
        return expirationDate;
    }
}
