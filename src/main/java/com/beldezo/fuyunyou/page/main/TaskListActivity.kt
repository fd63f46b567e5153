/*
 * Shows a list of tasks. The base activity calls setupViews, which inflates a header with name,
 * phone and date fields and passes it with the recycler view to the presenter, which sets up and
 * loads the list. Each onResume writes today's date into the header and asks the presenter to load
 * tasks. The presenter answers through the TaskListView callbacks, which stop the swipe-refresh
 * spinner, toast errors or open a task's detail screen, and tapping the header opens MineActivity.
 */
package com.beldezo.fuyunyou.page.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.device.RomUtils
import app.prefs.AppContextHolder
import app.store.session.TokenStore
import app.store.session.UserHolder
import app.task.view.TaskListView
import app.util.CommonUtils
import com.beldezo.fuyunyou.R
import com.beldezo.fuyunyou.bean.Task
import com.beldezo.fuyunyou.page.SplashActivity
import com.beldezo.fuyunyou.page.main.p.TaskListPresenter
import com.beldezo.fuyunyou.page.mine.MineActivity
import com.beldezo.fuyunyou.page.task.TaskDetailActivity
import com.freesith.basement.mvp.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_task_list.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TaskListActivity : BaseMvpActivity<TaskListPresenter>(), TaskListView {

    /**
     * The spinner is stopped here as well, so a failed pull-to-refresh does not keep spinning.
     */
    override fun showError(msg: String) {
        CommonUtils.showToast(this, msg)
        ly_swipe_refresh.isRefreshing = false
    }

    override fun refresh() {
        ly_swipe_refresh.isRefreshing = false
    }

    /**
     * setupViews registers only clHeader, so any other view id falls through the when and does
     * nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cl_header -> {
                startActivity(Intent(this, MineActivity::class.java))
            }
        }
    }

    lateinit var clHeader: ConstraintLayout
    lateinit var tvName: TextView
    lateinit var tvPhone: TextView
    lateinit var tvDate: TextView
    /**
     * Renders month and day with Chinese markers followed by the year, using the Chinese locale.
     */
    val dateFormat = SimpleDateFormat("MM月dd日 yyyy", Locale.CHINA)

    override fun onResume() {
        super.onResume()
        // tvDate is a lateinit set in setupViews, so that must have run before this or the access
        // throws.
        tvDate.text = dateFormat.format(Date())
        presenter.loadTasks()
        if (RomUtils.isEmui) {
            // Clear the app's badge on the Huawei launcher
            try {
                // The bundle names the package and the launch class whose badge the launcher
                // should change, and a badge number of 0 clears it.
                val bundle = Bundle()
                bundle.putString("package", AppContextHolder.context.packageName)
                bundle.putString("class", SplashActivity::class.java.getName())
                bundle.putInt("badgenumber", 0)
                AppContextHolder.context.contentResolver.call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, bundle
                )
            } catch (e: Exception) {
                // Any exception, for example when this launcher provider does not exist, is only
                // logged so resume carries on.
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        // LIGHT_STATUS_BAR needs API 23, so newer devices get a transparent bar with dark icons,
        // while older ones use a translucent status bar and stop the root content child from
        // fitting system windows.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val mContentView: ViewGroup = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT)
            val mChildView: View = mContentView.getChildAt(0)
            mChildView.setFitsSystemWindows(false)
        }
        val presenter = this.presenter
        val recyclerView = rv_tasks
        val lv = LayoutInflater.from(this).inflate(R.layout.include_header, null)
        clHeader = lv.findViewById(R.id.cl_header)
        tvName = lv.findViewById(R.id.tv_name)
        tvPhone = lv.findViewById(R.id.tv_phone)
        val ivUser: ImageView = lv.findViewById(R.id.iv_user)
        tvDate = lv.findViewById(R.id.tv_date)
        presenter.setupList(this, recyclerView, lv)

        ly_swipe_refresh.setOnRefreshListener {
            this.presenter.loadTasks()
        }
        // Shows "Hi," followed by the stored driver name, with 你好 as the default.
        tvName.text = "Hi,${CommonUtils.orDefault(TokenStore.driverName, "你好")}"
        // The phone is set only when a current user exists; otherwise the layout's own text stays.
        UserHolder.currentUser?.apply {
            tvPhone.text = CommonUtils.formatPhone(mobile)
        }
        setClickListeners(arrayOf(clHeader))
    }

    override fun createPresenter(): TaskListPresenter {
        return TaskListPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_task_list
    }

    override fun showTask(task: Task) {
        TaskDetailActivity.start(this, task)
    }
}
