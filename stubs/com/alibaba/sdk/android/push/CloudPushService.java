// Stand-in for the push SDK, which no registry here serves: keeps this device's id and bound account
// in memory and answers each call at once; no push server is reached.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private String account;

    /**
     * Always answers with onSuccess and never onFailed, unlike the SDK, whose registration can
     * report failure.
     */
    public synchronized void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess(account);
    }

    public synchronized void unbindAccount(CommonCallback callback) {
        String unbound = account;
        account = null;
        callback.onSuccess(unbound);
    }
}
