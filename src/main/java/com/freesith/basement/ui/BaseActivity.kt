/*
 * Activity base that turns a layout id into the content view and routes clicks from the views it
 * registers to the activity's own onClick.
 */
package com.freesith.basement.ui

import android.app.Activity
import android.os.Bundle
import android.view.View

/**
 * Sets the content view from the layout id, then lets the subclass set up its views.
 */
abstract class BaseActivity : Activity(), View.OnClickListener {

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Runs after setContentView, so findViewById already works during the subclass's set-up.
        setupViews()
    }

    /**
     * This activity becomes the click listener of each view.
     */
    fun setClickListeners(views: Array<out View>) {
        views.forEach { it.setOnClickListener(this) }
    }
}
