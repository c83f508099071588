package com.hn.union.hnu.spg.model;

/** Stand-in for the SDK's subscription record. */
public class EPSubscriptionInfo {
    private String payCode;
    private long purchaseTime;
    private long expirationDate;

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
