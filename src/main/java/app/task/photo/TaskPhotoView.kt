package app.task.photo

import android.graphics.Bitmap
import app.intent.BaseView
import com.beldezo.fuyunyou.bean.Task

interface TaskPhotoView : BaseView {

    fun showPhoto(photo: Bitmap)
    fun showTask(task: Task)
    fun takePhoto()

}
