/*
 * Handles the result of a push-service bind by sending both callback strings to the debug log.
 */
package app.push

import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback

// 绑定回调
class PushBindCallback : CommonCallback {
    override fun onSuccess(p0: String?) {
        Log.d("xxx", "bind success p0 = $p0")
    }

    override fun onFailed(p0: String?, p1: String?) {
        Log.d("xxx", "bind fail p0 = $p0   p1 = $p1")
    }
}
