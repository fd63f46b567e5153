package app.tasklist.loader

import com.beldezo.fuyunyou.bean.Task
import com.beldezo.fuyunyou.page.main.p.TaskListPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.checkAdapterTask(self: TaskListPresenter.LoadMoreListener, pos: Int, task: Task) {
    // The status check runs on Main; view.a(task) follows only if it returns true.
    withContext(Dispatchers.Main) {
        self.presenter.checkTaskStatus(pos, task)
    }.let {
        if (it) {
            self.presenter.view.a(task)
        }
    }
}
