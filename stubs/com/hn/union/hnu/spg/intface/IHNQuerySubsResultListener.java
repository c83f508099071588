package com.hn.union.hnu.spg.intface;

import com.hn.union.hnu.spg.model.EPSubscriptionInfo;

import java.util.List;

/** Stand-in for the SDK's subscription query listener. */
public interface IHNQuerySubsResultListener {
    void onSuccess(List<EPSubscriptionInfo> list);

    void onFailure(String msg);
}
