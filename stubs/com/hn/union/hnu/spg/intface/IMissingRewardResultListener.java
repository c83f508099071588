package com.hn.union.hnu.spg.intface;

import com.hn.union.hnu.spg.model.PaymentResultInfo;

/** Stand-in for the SDK's missing order check listener. */
public interface IMissingRewardResultListener {
    void onSuccess(PaymentResultInfo order);

    void onFailure(String errMsg);
}
