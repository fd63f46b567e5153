/*
 * Activity base that builds its presenter, gives the launching intent to the presenter's model and
 * starts the presenter, all before the content view is set up. Teardown runs the other way round.
 */
package com.freesith.basement.mvp

import android.os.Bundle
import com.freesith.basement.ui.BaseActivity

abstract class BaseMvpActivity<P : BaseMvpPresenter<*, *>> : BaseActivity() {

    lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter and its model are ready before the view set-up reads them.
        presenter = createPresenter()
        presenter.model.checkIntent(intent)
        presenter.onCreate()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told only after the activity's own teardown.
        presenter.onDestroy()
    }
}
