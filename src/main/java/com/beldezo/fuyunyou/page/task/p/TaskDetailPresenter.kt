/*
 * Presenter for a task detail screen that shows the held task, renders its serial number as a QR
 * code off the main thread, and polls the server until the task leaves the assigned state. Each
 * poll goes through checkTaskStatus, which writes the fetched status and amount back into
 * model.task, so a later showTask displays refreshed values. Coroutines are launched in the
 * presenter's own scope, which onDestroy cancels.
 */
package com.beldezo.fuyunyou.page.task.p

import android.os.SystemClock
import app.network.api.ApiClient
import app.model.task.TaskStatus
import app.task.detail.TaskDetailInfo
import app.task.photo.TaskDetailView
import app.qrcode.QrCodeUtils
import app.util.CommonUtils
import com.freesith.basement.mvp.BaseMvpPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TaskDetailPresenter(view: TaskDetailView) : BaseMvpPresenter<TaskDetailInfo, TaskDetailView>(TaskDetailInfo(), view) {

    /**
     * 是否存在任务
     */
    fun hasTask() = model.task != null

    /**
     * 显示任务详情并生成二维码
     */
    fun showTask() {
        // Does nothing when no task is held, so neither the view nor the QR code is updated.
        model.task?.also {
            view.showTask(it)
            launch {
                // 耗时操作是生成二维码，放到IO线程去
                withContext(Dispatchers.IO) {
                    // The QR image is 600 by 600 pixels; a null bitmap skips showQrCode.
                    val bitmap = QrCodeUtils.createQrCode(it.serialNumber, 600, 600)
                    bitmap
                }?.also { bitmap ->
                    view.showQrCode(bitmap)
                }
            }
        }
    }

    // 开始检查任务状态的时间
    var startTime: Long = 0
        private set

    /**
     * 检查任务状态直到完成
     */
    fun startCheckStatus() {
        // 启动协程，每3秒时间检查下订单情况
        startTime = SystemClock.elapsedRealtime()
        var status = model.task?.taskStatus
        launch {
            delay(3000)
            status = checkTaskStatus()
            // A null status (failed call or empty result) keeps polling, as does assigned, until
            // 600000 ms have passed since startTime.
            while ((status == null || status == TaskStatus.TASK_ASSIGNED.code) && SystemClock.elapsedRealtime() - startTime < 10 * 60 * 1000) {
                // 状态为空或为任务指派时，超时前每3秒重新检查
                delay(3000)
                status = checkTaskStatus()
            }
            // Any other status ends polling without refreshing; the timeout is shown only when the
            // deadline has passed.
            if (status == TaskStatus.TASK_COMPLETE.code) {
                // 任务完成，刷新任务信息
                view.showTask(model.task!!)
            } else {
                // 超时
                if (SystemClock.elapsedRealtime() - startTime >= 10 * 60 * 1000) {
                    view.showTimeout()
                }
            }
        }
    }

    /**
     * 返回获取到的任务状态码
     */
    suspend fun checkTaskStatus(): Int? {
        var value: Int? = null
        // When the call yields no value, the model is left unchanged and null is returned.
        val holder = CommonUtils.callApi(this, {
            // Requires both the task and its id to be non-null.
            ApiClient.service.checkTaskResult(model.task!!.id!!)
        })
        val result = holder?.value
        if (result != null) {
            model.task!!.taskStatus = result.taskStatus
            model.task!!.totalAmount = result.totalAmount
            value = result.taskStatus
        }
        return value
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁协程，保证不再发起网络请求
        cancel()
    }
}
