/*
 * Runs once at process start: it sets up AppStarter with this context, then initializes push and
 * registers, giving PushInitCallback the service it registered with.
 */
package com.beldezo.fuyunyou

import android.app.Application
import app.push.PushInitCallback
import app.startup.AppStarter
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Prefs read the context that AppStarter keeps, so it goes first.
        AppStarter.init(this)
        PushServiceFactory.init(this)
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.register(this, PushInitCallback(pushService))
    }
}
