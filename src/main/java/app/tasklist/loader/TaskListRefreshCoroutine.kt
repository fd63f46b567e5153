package app.tasklist.loader

import app.network.api.ApiClient
import app.store.session.TokenStore
import app.util.CommonUtils
import com.beldezo.fuyunyou.page.main.p.TaskListPresenter
import kotlinx.coroutines.CoroutineScope

/**
 * Replaces the task list with the first page of results.
 */
internal suspend fun CoroutineScope.refreshTasks(presenter: TaskListPresenter, pageSize: Int) {
    // Requests offset 0 with at least 5 items; a null result returns before anything is changed.
    val holder = CommonUtils.callApi(
        this,
        request = {
            ApiClient.service.fetchTaskList(
                TokenStore.driverId,
                0,
                pageSize.coerceAtLeast(5)
            )
        },
        onError = { presenter.view.showError(it) }
    ) ?: return

    presenter.view.refresh()
    val taskList = holder.value ?: return

    presenter.model.pageNumber = 0
    // The earlier tasks are dropped first, so an empty page leaves the list empty; it also
    // switches load-more off.
    presenter.model.tasks.clear()
    if (taskList.taskList.isNullOrEmpty()) {
        presenter.taskAdapter.loadMoreModule.isEnableLoadMore = false
        return
    }
    if (taskList.taskList!!.size == 5) {
        presenter.taskAdapter.loadMoreModule.isEnableLoadMore = true
    }
    presenter.model.tasks.addAll(taskList.taskList!!)

    // Replace the adapter's data and reset its load-more state
    presenter.taskAdapter.setList(presenter.model.tasks)
}
