/*
 * Connects a list of tasks to a RecyclerView, using a TaskSpanFormatter as the model that holds
 * the loaded tasks and the page number and formats each row's text. setupList attaches the
 * adapter, empty view, header and load-more hook; loadTasks and loadMore fill the model through
 * the task loader functions. Event bus handlers registered in onCreate and removed in onDestroy
 * update or reload the list. Tapping a row asks the server for the task's status first and only
 * opens the task while it is still assigned.
 */
package com.beldezo.fuyunyou.page.main.p

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beldezo.fuyunyou.R
import app.network.api.ApiClient
import com.beldezo.fuyunyou.bean.Task
import app.model.task.TaskStatus
import app.store.session.TokenStore
import app.span.TaskSpanFormatter
import app.task.view.TaskListView
import app.prefs.AppContextHolder
import app.device.EventBus
import app.adapter.BaseBinderAdapter
import app.adapter.BinderDelegate
import app.drag.LoadMoreConfig
import app.tasklist.loader.loadMoreTasks
import app.tasklist.loader.refreshTasks
import app.util.CommonUtils
import com.freesith.basement.ext.setImageTint
import com.freesith.basement.ext.setTextColors
import com.freesith.basement.mvp.BaseMvpPresenter
import kotlinx.coroutines.launch

class TaskListPresenter(view: TaskListView) :
    BaseMvpPresenter<TaskSpanFormatter, TaskListView>(TaskSpanFormatter(), view) {

    /**
     * Inside the lambda, this is the row's view holder and model is the formatter, so date, fuel
     * type, liters and amount are shown as the formatter's text rather than raw values.
     */
    private val taskAdapterDelegate = BinderDelegate<Task, TaskListPresenter>(R.layout.adapter_task) { item ->
        val holder = this
        holder.setText(R.id.task_vehicle_number_tv, item.vehicleNumber)
        holder.setText(R.id.task_date_tv, model.formatDate(item.date))
        holder.setText(R.id.task_fuel_type_tv, model.buildTypeSpan(item.gasType, item.gasLabel))
        holder.setText(R.id.task_liters_tv, model.buildLitersSpan(item.liters))
        holder.setText(R.id.task_get_tv, model.buildAmountSpan(item.totalAmount))
        holder.setText(R.id.task_station_tv, item.stationName)
        holder.setText(R.id.task_qrcode_tv, item.serialNumber.toString())
        // Every status other than assigned gets the light theme colors for icons, texts and
        // divider lines; only an assigned task keeps the tint color, with -1 passed as the icon
        // tint.
        if (item.taskStatus != TaskStatus.TASK_ASSIGNED.code) {
            holder.setImageTint(
                ContextCompat.getColor(AppContextHolder.context, R.color.themeLight),
                R.id.task_vehicle_number_image, R.id.task_date_image, R.id.task_station_image, R.id.task_qrcode_image
            )
            holder.setTextColors(
                ContextCompat.getColor(AppContextHolder.context, R.color.themeLight),
                R.id.task_vehicle_number_tv, R.id.task_date_tv, R.id.task_fuel_type_tv,
                R.id.task_liters_tv, R.id.task_get_tv, R.id.task_station_tv, R.id.task_qrcode_tv
            )
            holder.getView<View>(R.id.vertical_line).setBackgroundResource(R.color.bgColorLight)
            holder.getView<View>(R.id.task_qrcode_vertical_line)
                .setBackgroundColor(ContextCompat.getColor(AppContextHolder.context, R.color.themeLight))
        } else {
            holder.setImageTint(-1, R.id.task_vehicle_number_image, R.id.task_date_image, R.id.task_station_image, R.id.task_qrcode_image)
            holder.setTextColors(
                ContextCompat.getColor(AppContextHolder.context, R.color.tintColor),
                R.id.task_vehicle_number_tv, R.id.task_date_tv, R.id.task_fuel_type_tv,
                R.id.task_liters_tv, R.id.task_get_tv, R.id.task_station_tv, R.id.task_qrcode_tv
            )
            holder.getView<View>(R.id.vertical_line).setBackgroundResource(R.color.bgColor)
            holder.getView<View>(R.id.task_qrcode_vertical_line)
                .setBackgroundColor(ContextCompat.getColor(AppContextHolder.context, R.color.tintColor))
        }
        // The sticker shows only for expired and cancelled tasks; in every other case it is hidden
        // and its text cleared, so a recycled row does not keep the label of a task it showed
        // before.
        if (item.taskStatus == TaskStatus.TASK_EXPIRE.code) {
            holder.getView<View>(R.id.task_qrcode_sticker).visibility = View.VISIBLE
            holder.setText(R.id.task_qrcode_sticker_tv, "过期")
        } else if (item.taskStatus == TaskStatus.TASK_CANCEL.code) {
            holder.getView<View>(R.id.task_qrcode_sticker).visibility = View.VISIBLE
            holder.setText(R.id.task_qrcode_sticker_tv, "取消")
        } else {
            holder.getView<View>(R.id.task_qrcode_sticker).visibility = View.GONE
            holder.setText(R.id.task_qrcode_sticker_tv, null)
        }
    }
    val taskAdapter: BaseBinderAdapter<Task, BaseViewHolder> by taskAdapterDelegate

    override fun onCreate() {
        super.onCreate()
        // Finds the changed task in the model with indexOf, which compares by Task equality, then
        // updates both the model and the adapter data; tasks not in the list are ignored.
        EventBus.register(this, "EVENT_TASK_STATE_CHANGE") {
            if (it is Task) {
                val index = model.tasks.indexOf(it)
                if (index >= 0) {
                    model.tasks[index] = it
                    taskAdapter.setData(index, it)
                    // the list has one header view in front of the tasks
                    taskAdapter.notifyItemChanged(index + 1)
                }
            }
        }
        // A received notification reloads the list.
        EventBus.register(this, "EVENT_RECEIVE_NOTIFICATION") {
            loadTasks()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes both handlers so events after destruction no longer reach this presenter or its
        // adapter.
        EventBus.unregister(this)
    }

    /**
     * Returns true while the task is still assigned; otherwise updates the item with the server state.
     */
    suspend fun checkTaskStatus(position: Int, task: Task): Boolean {
        // A task without an id is never checked on the server and is treated as not assigned, so
        // the click opens nothing.
        if (task.id == null) {
            return false
        }
        val result = CommonUtils.callApi(
            this,
            { ApiClient.service.checkTaskResult(task.id!!) },
            { CommonUtils.showToast(AppContextHolder.context, it) }
        )
        // A failed call yields a null result, shown to the user by the toast lambda, and also
        // returns false.
        val checkResult = result?.value ?: return false
        if (checkResult.taskStatus == TaskStatus.TASK_ASSIGNED.code) {
            return true
        }
        // The task object is the one held in the adapter data, so copying the server's amount and
        // status into it and redrawing the row, offset by one for the header, is enough to restyle
        // it.
        task.totalAmount = checkResult.totalAmount
        task.taskStatus = checkResult.taskStatus
        taskAdapter.notifyItemChanged(position + 1)
        return false
    }

    fun loadTasks() {
        // The offset is the number of tasks already held, e.g. 20 loaded tasks pass 20 to
        // refreshTasks.
        val offset = model.tasks.size
        // Without a driver id no request is made; the view only refreshes and load-more is turned
        // off.
        if (TokenStore.driverId.isEmpty()) {
            view.refresh()
            taskAdapter.loadMoreModule.isEnableLoadMore = false
        } else {
            launch {
                refreshTasks(this@TaskListPresenter, offset)
                // The adapter is given the model's list only after refreshTasks has finished.
                taskAdapter.setList(model.tasks)
                view.refresh()
            }
        }
    }

    private fun loadMore() {
        // The offset comes from model.pageNumber, not from the number of loaded tasks.
        val offset = model.pageNumber + 1
        launch {
            loadMoreTasks(this@TaskListPresenter, offset)
        }
    }

    fun setupList(context: Context, rvTask: RecyclerView, headerView: View) {
        rvTask.adapter = taskAdapter
        rvTask.layoutManager = LinearLayoutManager(context)
        rvTask.itemAnimator = DefaultItemAnimator()
        val emptyView = LayoutInflater.from(context).inflate(R.layout.container_empty, null)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getRealSize(point)
        // screen height minus the header, which is 182/375 of the screen width tall
        val listHeight = point.y - 182f * point.x / 375
        // For example, on a 1080 x 2340 screen the header is 182 * 1080 / 375 = 524.16 tall,
        // leaving 1815.84, so the empty view is 1815 pixels high.
        emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight.toInt())
        taskAdapter.setEmptyView(emptyView)
        taskAdapter.setHeaderView(headerView)
        // Keeps the header visible while the empty view is shown.
        taskAdapter.headerWithEmptyEnable = true
        val loadMoreModule = taskAdapter.loadMoreModule
        loadMoreModule.loadMoreView = LoadMoreConfig.defaultLoadMoreView
        loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
        loadMoreModule.isEnableLoadMore = true
        // The status check runs in a coroutine, and the task opens only when checkTaskStatus
        // returns true, i.e. the server still reports it as assigned.
        taskAdapter.setOnItemClickListener { _, _, position ->
            val task = taskAdapter.data[position]
            launch {
                if (checkTaskStatus(position, task)) {
                    view.showTask(task)
                }
            }
        }
    }
}
