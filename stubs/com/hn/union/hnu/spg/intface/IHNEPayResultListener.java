package com.hn.union.hnu.spg.intface;

import com.hn.union.hnu.spg.model.PaymentResultInfo;

/** Stand-in for the SDK's payment listener. */
public interface IHNEPayResultListener {
    void onSuccess(PaymentResultInfo payResultInfo);

    void onFailure(String errMsg);

    void onCancel();
}
