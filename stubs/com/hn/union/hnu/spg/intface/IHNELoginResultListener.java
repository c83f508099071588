package com.hn.union.hnu.spg.intface;

import com.hn.union.hnu.spg.model.UserInfo;

/** Stand-in for the SDK's sign-in listener. */
public interface IHNELoginResultListener {
    void onSuccess(UserInfo userInfo);

    void onFailure(String errMsg);
}
