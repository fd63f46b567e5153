/*
 * Model for the detail screen: after the base intent checks, it keeps the Task that the launching
 * intent carries under "key_task".
 */
package app.task.detail

import android.content.Intent
import app.intent.IntentValidator
import com.beldezo.fuyunyou.bean.Task

class TaskDetailInfo : IntentValidator() {

    var task: Task? = null

    override fun checkIntent(intent: Intent) {
        super.checkIntent(intent)
        this.task = intent.getParcelableExtra("key_task")
    }

}
