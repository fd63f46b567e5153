/*
 * Fetches the next page of tasks at a given offset, five per page, and appends it to the
 * presenter's model and adapter. The adapter shows its loading state before the call, and a failed
 * call shows the error and marks load-more failed. A full page of five keeps load-more enabled,
 * while a shorter page ends it.
 */
package app.tasklist.loader

import app.network.api.ApiClient
import app.store.session.TokenStore
import app.util.CommonUtils
import com.beldezo.fuyunyou.page.main.p.TaskListPresenter
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadMoreTasks(presenter: TaskListPresenter, offset: Int) {
    presenter.taskAdapter.loadMoreModule.loadMoreToLoading()
    val holder = CommonUtils.callApi(
        this,
        request = {
            ApiClient.service.fetchTaskList(
                TokenStore.driverId,
                offset,
                5
            )
        },
        onError = {
            presenter.view.showError(it)
            presenter.taskAdapter.loadMoreModule.loadMoreFail()
        }
    ) ?: return

    presenter.view.refresh()
    val taskList = holder.value ?: return

    // An empty page ends load-more and leaves pageNumber unchanged.
    if (taskList.taskList.isNullOrEmpty()) {
        presenter.taskAdapter.loadMoreModule.loadMoreEnd()
        return
    }
    // pageNumber takes the offset only after a non-empty page arrives.
    presenter.model.pageNumber = offset

    if (taskList.taskList!!.size >= 5) {
        presenter.taskAdapter.loadMoreModule.isEnableLoadMore = true
        presenter.taskAdapter.loadMoreModule.loadMoreComplete()
    } else {
        presenter.taskAdapter.loadMoreModule.loadMoreEnd()
    }

    presenter.model.tasks.addAll(taskList.taskList!!)

    // Append to the adapter and notify the inserted range
    val taskAdapter = presenter.taskAdapter
    val newTasks = taskList.taskList!!
    taskAdapter.data.addAll(newTasks)
    val headerCount = if (taskAdapter.hasHeaderLayout()) 1 else 0
    // With 10 items already held, 5 new ones and a header, the range starts at 15 - 5 + 1 = 11,
    // counting the header row.
    taskAdapter.notifyItemRangeInserted(taskAdapter.data.size - newTasks.size + headerCount, newTasks.size)
    // When data was empty before this batch, the whole list is refreshed.
    if (taskAdapter.data.size == newTasks.size) {
        taskAdapter.notifyDataSetChanged()
    }
}
