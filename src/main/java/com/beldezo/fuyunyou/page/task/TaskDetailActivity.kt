/*
 * Shows one fueling task and its QR code as the view half of TaskDetailPresenter. setupViews
 * leaves at once when the presenter holds no task; otherwise it asks the presenter to show the
 * task and start checking the QR status. The presenter then calls back into showTask, showQrCode
 * and showTimeout. The refresh button reverses the timeout display and restarts the check. A
 * one-shot layout listener stretches the card to fill the scroll view. TaskLauncher.start opens
 * this screen with the task under "key_task" and request code 1001.
 */
package com.beldezo.fuyunyou.page.task

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.model.task.TaskStatus
import app.task.photo.TaskDetailView
import com.beldezo.fuyunyou.R
import com.beldezo.fuyunyou.bean.Task
import com.beldezo.fuyunyou.page.task.p.TaskDetailPresenter
import com.beldezo.fuyunyou.tool.view.BoldSizeSpan
import com.freesith.basement.mvp.BaseMvpActivity
import app.device.EventBus.post as postEvent
import app.util.CommonUtils.dpToPx
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 任务详情界面
 */
class TaskDetailActivity : BaseMvpActivity<TaskDetailPresenter>(), TaskDetailView {
    override fun getLayoutId(): Int = R.layout.activity_task_detail

    val timeFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA) // 后台给的时间格式
    val dateFormat = SimpleDateFormat("MM月dd日, yyyy", Locale.CHINA)    // 界面上显示的格式
    /**
     * For example, 40.0 formats as "40" and 12.5 as "12.5".
     */
    private val litersFormat = DecimalFormat("#.##") // 数字显示格式：最多保留两位小数
    override fun setupViews() {
        // 如果传入数据为空，则不显示内容直接返回上一页
        if (!presenter.hasTask()) {
            // Returning right after finish keeps the presenter calls and listener below from
            // running without a task.
            finish(); return
        }

        setClickListeners(arrayOf(
            findCachedView<View>(R.id.iv_back), findCachedView(R.id.tv_refresh)))

        presenter.showTask() // 显示订单基本信息
        presenter.startCheckStatus() // 开始检查二维码状态

        // 调整加油信息卡片高度以适应屏幕尺寸
        findCachedView<ConstraintLayout>(R.id.cl_card).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener can fire before the card has been measured, so it waits for a
                // positive height and then removes itself, which makes the resize run only once.
                if (findCachedView<ConstraintLayout>(R.id.cl_card).height > 0) {
                    findCachedView<ConstraintLayout>(R.id.cl_card).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The card grows only when its bottom plus a 26dp margin still leaves space in
                    // the scroll view. If dpToPx gives 78 for 26 and 51 for 17, then a 1600px
                    // scroll view and a card top of 200 give 1600-200-78-51 = 1271px.
                    if (findCachedView<ConstraintLayout>(R.id.cl_card).bottom.toFloat() + dpToPx(26) < findCachedView<NestedScrollView>(R.id.scrollView).height) {
                        findCachedView<ConstraintLayout>(R.id.cl_card).apply {
                            (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                                // The ratio is cleared so that the explicit height below decides
                                // the card's size instead.
                                dimensionRatio = ""
                                height =
                                    (findCachedView<NestedScrollView>(R.id.scrollView).height - top - dpToPx(26) - dpToPx(
                                        17)).toInt()
                            }
                        }
                    }
                }

            }
        })
    }

    override fun createPresenter(): TaskDetailPresenter = TaskDetailPresenter(this)
    override fun showQrCode(qrCode: Bitmap) {
        findCachedView<ImageView>(R.id.iv_qr).setImageBitmap(qrCode)
    }

    override fun showTask(task: Task) {
        findCachedView<TextView>(R.id.tv_car).text = task.vehicleNumber
        // A null or empty date is passed through unchanged. A parse failure logs the error and
        // leaves the text null.
        findCachedView<TextView>(R.id.tv_date).text =
            task.date.let { if (!it.isNullOrEmpty()) try {
                timeFormat.parse(it)?.let{ date -> dateFormat.format(date) }
            } catch (e: ParseException) {
                e.printStackTrace()
                null
            } else it }
        // gasType 10 gives "汽" and anything else gives "柴". The span starts at index 1, so only
        // gasLabel gets the 18dp BoldSizeSpan.
        val sb = SpannableStringBuilder().append(if (task.gasType == 10) "汽" else "柴").append(task.gasLabel).apply {
            setSpan(BoldSizeSpan(dpToPx(18f).toInt(), false), 1, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        findCachedView<TextView>(R.id.tv_gas_type).text = sb
        // The span ends at length-1 so the trailing "升" stays plain; 40.0 becomes "40升" with only
        // "40" styled.
        val liters = SpannableStringBuilder("${litersFormat.format(task.liters)}升").apply {
            setSpan(BoldSizeSpan(dpToPx(18f).toInt(), false), 0, length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        findCachedView<TextView>(R.id.tv_gas_liters).text = liters
        // The amount is shown only when it is non-null and above zero. A zero or null amount
        // clears the text.
        if (task.totalAmount != null && task.totalAmount!! > 0) {
            var amount = SpannableStringBuilder("￥${litersFormat.format(task.totalAmount)}").apply {
                setSpan(BoldSizeSpan(dpToPx(18f).toInt(), false), 1, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            findCachedView<TextView>(R.id.tv_gas_amount).text = amount
        }else{
            findCachedView<TextView>(R.id.tv_gas_amount).text = null
        }
        findCachedView<TextView>(R.id.tv_station).text = task.stationName
        findCachedView<TextView>(R.id.tv_id).text = task.serialNumber.toString()
        // A completed task posts EVENT_TASK_STATE_CHANGE carrying the task and swaps the QR code
        // for the completion marks. INVISIBLE keeps the QR code's space in the layout.
        if (task.taskStatus == TaskStatus.TASK_COMPLETE.code){
            postEvent("EVENT_TASK_STATE_CHANGE", task)
            findCachedView<View>(R.id.iv_qr).visibility = View.INVISIBLE
            findCachedView<View>(R.id.iv_complete).visibility = View.VISIBLE
            findCachedView<View>(R.id.tv_complete).visibility = View.VISIBLE
        }
    }

    /**
     * 二维码已超时，显示超时提示和刷新按钮
     */
    override fun showTimeout() {
        // INVISIBLE rather than GONE keeps the QR code's space, so the timeout text and refresh
        // button appear without the layout shifting.
        findCachedView<View>(R.id.iv_qr).visibility = View.INVISIBLE
        findCachedView<View>(R.id.tv_timeout).visibility = View.VISIBLE
        findCachedView<View>(R.id.tv_refresh).visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back -> onBackPressed()
            R.id.tv_refresh -> {
                // This undoes showTimeout()'s timeout state before checking starts again.
                findCachedView<View>(R.id.iv_qr).visibility = View.VISIBLE
                findCachedView<View>(R.id.tv_timeout).visibility = View.GONE
                findCachedView<View>(R.id.tv_refresh).visibility = View.GONE
                presenter.startCheckStatus()
            }
        }
    }

    companion object TaskLauncher{
        /**
         * The Task passed in must be putExtra-compatible. The caller's onActivityResult receives
         * request code 1001.
         */
        fun start(activity: Activity, task: Task){
            activity.startActivityForResult(Intent(activity, TaskDetailActivity::class.java).apply {
                putExtra("key_task", task)
                                                                                                  },
                1001
            )

        }
    }

    // 带缓存的id查找器
    var viewCache: HashMap<Int, View>? = null
    /**
     * This works the same as the cached finder in MineActivity: a lazy map, findViewById on a
     * miss, and an unchecked cast to T.
     */
    fun <T: View> findCachedView(id: Int): T {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }

}
