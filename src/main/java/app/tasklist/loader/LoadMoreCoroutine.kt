package app.tasklist.loader

import app.network.api.ApiClient
import app.store.session.TokenStore
import app.util.CommonUtils
import app.loadmore.LoadMoreStatus
import com.beldezo.fuyunyou.page.main.p.TaskListPresenter
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadMoreTasks(presenter: TaskListPresenter, offset: Int) {
    presenter.adapter.e().e()
    val holder = CommonUtils.callApi(
        this,
        fold = {
            ApiClient.instance.service.fetchTaskList(
                TokenStore.instance.driverId,
                offset,
                5
            )
        },
        foldAbandoned = {
            presenter.view.c(it)
            val loadStateHolder = presenter.taskAdapter.e()
            if (loadStateHolder.c()) {
                loadStateHolder.loadMoreStatus = LoadMoreStatus.Fail
                loadStateHolder.k.c(loadStateHolder.b())
            }
        }
    ) ?: return

    presenter.view.g()
    val taskList = holder.value ?: return

    // An empty page ends load-more and leaves selectedIndex unchanged.
    if (taskList.taskList.isNullOrEmpty()) {
        presenter.taskAdapter.e().loadMoreEnd()
        return
    }
    presenter.model.selectedIndex = offset

    // A full page of 5 or more keeps load-more going; a shorter page ends it.
    if (taskList.taskList!!.size >= 5) {
        presenter.taskAdapter.e().a(true)
        val loadStateHolder = presenter.taskAdapter.e()
        if (loadStateHolder.c()) {
            loadStateHolder.loadMoreStatus = LoadMoreStatus.Complete
            loadStateHolder.k.c(loadStateHolder.b())
            loadStateHolder.a()
        }
    } else {
        presenter.taskAdapter.e().loadMoreEnd()
    }

    presenter.model.tasks.addAll(taskList.taskList!!)

    // Append to the adapter and notify the inserted range
    val taskAdapter = presenter.taskAdapter
    val newTasks = taskList.taskList!!
    taskAdapter.c.addAll(newTasks)
    val headerCount = if (taskAdapter.h()) 1 else 0
    // The start position counts the optional header: with 10 items, 5 new and a header, the range
    // starts at 11 with count 5.
    taskAdapter.notifyItemRangeInserted(taskAdapter.c.size - newTasks.size + headerCount, newTasks.size)
    // When c was empty before this batch, the whole list is refreshed.
    if (taskAdapter.c.size == newTasks.size) {
        taskAdapter.notifyDataSetChanged()
    }
}
