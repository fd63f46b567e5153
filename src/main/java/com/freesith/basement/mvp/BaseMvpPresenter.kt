/*
 * Presenter base that holds its model and view and is itself a main-thread coroutine scope; its
 * lifecycle hooks do nothing unless overridden.
 */
package com.freesith.basement.mvp

import app.intent.BaseView
import app.intent.IntentValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

abstract class BaseMvpPresenter<M : IntentValidator, V : BaseView>(val model: M, val view: V) :
    CoroutineScope by MainScope() {

    open fun onCreate() {
    }

    open fun onDestroy() {
    }
}
