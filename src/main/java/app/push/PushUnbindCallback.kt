/*
 * Handles the result of a push-service unbind by logging both callback strings; no state is
 * changed.
 */
package app.push

import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback

// 注销回调
class PushUnbindCallback : CommonCallback {
    override fun onSuccess(p0: String?) {
        Log.d("xxx", "unbind success p0 = $p0")
    }

    override fun onFailed(p0: String?, p1: String?) {
        Log.d("xxx", "bind fail p0 = $p0   p1 = $p1")
    }
}
