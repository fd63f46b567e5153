/*
 * Stateless helpers for screens and presenters. Most are one-line wrappers over Android calls.
 * callApi is the one with logic: it folds every outcome of a backend request into either a
 * ValueHolder or a message handed to the caller.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.network.api.ValueHolder
import com.beldezo.fuyunyou.bean.api.ApiResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.isActive

object CommonUtils {

    fun createScope(): CoroutineScope = MainScope()

    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun afterTextChanged(textView: TextView, block: (String) -> Unit) {
        textView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only the settled text is passed on, and a null Editable becomes an empty string.
            override fun afterTextChanged(s: Editable?) = block(s?.toString() ?: "")
        })
    }

    /**
     * attachToRoot is false, so the view gets the parent's layout params without being added to
     * it; the caller adds it.
     */
    fun inflate(parent: ViewGroup, layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    /**
     * Null and empty both fall back, so orDefault("", "-") gives "-".
     */
    fun orDefault(value: String?, default: String): String = if (value.isNullOrEmpty()) default else value

    /**
     * Masks the middle four digits of an 11-digit phone number; anything else is shown as it is.
     */
    fun formatPhone(phone: String?): String =
        if (phone != null && phone.length == 11) phone.replaceRange(3, 7, "****") else phone ?: ""

    /**
     * Uses the system display density rather than an activity's, so no Context is needed; 16 dp at
     * density 2.0 gives 32f.
     */
    fun dpToPx(dp: Number): Float = dp.toFloat() * Resources.getSystem().displayMetrics.density

    /**
     * Runs the call. Code 200 with data gives ValueHolder(data); an error answer or a failed request
     * hands its message to onError (while the scope is active) and gives null.
     */
    suspend fun <T : Any> callApi(
        scope: CoroutineScope,
        request: suspend () -> ApiResponse<T>,
        onError: (String) -> Unit = {}
    ): ValueHolder<T>? {
        // Every path either returns early with the data or leaves a message here for onError.
        val message = try {
            val response = request()
            val data = response.data
            // A 200 with null data counts as a failure and falls through to the message.
            if (response.code == 200 && data != null) return ValueHolder(data)
            // An answer without a message yields a text built from its code, e.g. for code 500.
            response.message ?: "请求失败：${response.code}"
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine still stops the caller instead of being
            // reported as an error.
            throw e
        } catch (e: Exception) {
            e.message ?: e.toString()
        }
        // A cancelled scope gets no callback, so a closed screen is not touched; null is still
        // returned.
        if (scope.isActive) onError(message)
        return null
    }
}
