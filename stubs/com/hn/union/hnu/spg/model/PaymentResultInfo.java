package com.hn.union.hnu.spg.model;

/** Stand-in for the SDK's payment result. */
public class PaymentResultInfo {
    private final String cpOrderId;
    private final String payCode;

    public PaymentResultInfo(String cpOrderId, String payCode) {
        this.cpOrderId = cpOrderId;
        this.payCode = payCode;
    }

    @Override
    public String toString() {
        return "PaymentResultInfo{cpOrderId=" + cpOrderId + ", payCode=" + payCode + "}";
    }
}
