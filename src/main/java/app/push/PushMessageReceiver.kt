/*
 * Bridges push delivery to the app's event bus: every notification becomes one
 * EVENT_RECEIVE_NOTIFICATION post carrying its title, or an empty string when the title is null.
 */
package app.push

import android.content.Context
import app.device.EventBus
import com.alibaba.sdk.android.push.MessageReceiver

// 推送通知接收器：收到通知后让任务列表重新加载
class PushMessageReceiver : MessageReceiver() {
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String?, String?>?) {
        EventBus.post("EVENT_RECEIVE_NOTIFICATION", title ?: "")
    }
}
