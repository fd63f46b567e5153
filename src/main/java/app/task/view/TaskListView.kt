/*
 * Display callbacks for the task list: show one task, show an error, and refresh.
 */
package app.task.view

import app.intent.BaseView
import com.beldezo.fuyunyou.bean.Task

interface TaskListView : BaseView {

    fun showTask(task: Task)
    fun showError(error: String)
    fun refresh()

}
