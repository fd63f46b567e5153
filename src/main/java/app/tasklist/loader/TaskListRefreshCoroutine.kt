package app.tasklist.loader

import app.network.api.ApiClient
import app.store.session.TokenStore
import app.util.CommonUtils
import app.loadmore.LoadMoreStatus
import com.beldezo.fuyunyou.page.main.p.TaskListPresenter
import kotlinx.coroutines.CoroutineScope

/**
 * Replaces the task list with the first page of results.
 */
internal suspend fun CoroutineScope.refreshTasks(presenter: TaskListPresenter, pageSize: Int) {
    // Requests offset 0 with at least 5 items; a null result returns before anything is changed.
    val holder = CommonUtils.callApi(
        this,
        fold = {
            ApiClient.instance.service.fetchTaskList(
                TokenStore.instance.driverId,
                0,
                pageSize.coerceAtLeast(5)
            )
        },
        foldAbandoned = { presenter.view.c(it) }
    ) ?: return

    presenter.view.g()
    val taskList = holder.value ?: return

    presenter.model.selectedIndex = 0
    // An empty page returns before the list is cleared, so earlier tasks stay, though
    // selectedIndex is already reset to 0.
    if (taskList.taskList.isNullOrEmpty()) {
        presenter.taskAdapter.e().a(false)
        return
    }
    if (taskList.taskList!!.size == 5) {
        presenter.taskAdapter.e().a(true)
    }
    presenter.model.tasks.clear()
    presenter.model.tasks.addAll(taskList.taskList!!)

    // Replace the adapter's data and reset its load-more state
    val taskAdapter = presenter.taskAdapter
    val newData = presenter.model.tasks
    // If both are the same list, clearing first would empty the source, so it is copied before
    // clearing.
    if (newData !== taskAdapter.c) {
        taskAdapter.c.clear()
        if (!newData.isNullOrEmpty()) {
            taskAdapter.c.addAll(newData)
        }
    } else if (!newData.isNullOrEmpty()) {
        val copy = ArrayList(newData)
        taskAdapter.c.clear()
        taskAdapter.c.addAll(copy)
    } else {
        taskAdapter.c.clear()
    }
    val loadStateHolder = taskAdapter.t
    if (loadStateHolder != null && loadStateHolder.a != null) {
        loadStateHolder.a(true)
        loadStateHolder.loadMoreStatus = LoadMoreStatus.Complete
    }
    taskAdapter.o = -1
    taskAdapter.notifyDataSetChanged()
    taskAdapter.t?.a()
}
