/*
 * The calls a presenter makes on the detail screen: show the task, its QR bitmap, or the timeout.
 */
package app.task.photo

import android.graphics.Bitmap
import app.intent.BaseView
import com.beldezo.fuyunyou.bean.Task

interface TaskDetailView : BaseView {

    fun showQrCode(qrCode: Bitmap)
    fun showTask(task: Task)
    fun showTimeout()

}
