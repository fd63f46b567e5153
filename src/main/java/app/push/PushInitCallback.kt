/*
 * When push-service initialization succeeds, copies the service's device id into PushDeviceInfo
 * and logs it. On failure it only logs the code and message, so deviceId keeps its previous value.
 */
package app.push

import android.util.Log
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback

// 推送服务初始化回调
class PushInitCallback(private val pushService: CloudPushService) : CommonCallback {
    override fun onSuccess(response: String) {
        // 推送用的设备Id
        PushDeviceInfo.deviceId = pushService.deviceId
        Log.d("xxx", "init cloudchannel success deviceId = ${PushDeviceInfo.deviceId}")
    }

    override fun onFailed(errorCode: String, errorMessage: String) {
        Log.d("xxx", "init cloudchannel failed -- errorcode:$errorCode -- errorMessage:$errorMessage")
    }

}
