/*
 * Startup entry that stores the Application as the shared context; it must run before any
 * preference is accessed.
 */
package app.startup

import android.app.Application
import app.prefs.AppContextHolder

class AppStarter {
    companion object {
        fun init(application: Application) {
            AppContextHolder.context = application
        }
    }
}
