/*
 * Builds styled labels for task rows, with BoldSizeSpan applied to the value part: a type label, a
 * liters label and a ￥ amount. Each label is cached in its own map, keyed by its input, so later
 * calls with the same input return the same CharSequence. formatDate turns yyyy-MM-dd text into
 * the month-day-year display form. The page number and task list are kept alongside for callers.
 */
package app.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import app.intent.IntentValidator
import com.beldezo.fuyunyou.bean.Task
import com.beldezo.fuyunyou.tool.view.BoldSizeSpan
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class TaskSpanFormatter : IntentValidator() {
    val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    val displayDateFormat = SimpleDateFormat("MM月dd日, yyyy", Locale.CHINA)
//  小数点后不超过2位
    val decimalFormat = DecimalFormat("#.##")

    val typeSpanMap by lazy { mutableMapOf<String, CharSequence>() }
    val litersSpanMap by lazy { mutableMapOf<Float, CharSequence>() }
    val amountSpanMap by lazy { mutableMapOf<Float, CharSequence>() }

    var pageNumber = 0
    val tasks = mutableListOf<Task>()

    fun buildTypeSpan(
        type: Int?,
        carEtc: String?
    ): CharSequence? = run {
        if (type == null || carEtc == null) return@run null
        // The cache key joins both inputs, so type 10 and carEtc "92" give "10_92". Type 10 is
        // prefixed with 汽 and any other type with 柴, and the span starts after that prefix.
        typeSpanMap["${type}_${carEtc}"] ?: SpannableStringBuilder().also {
            it.append(if (type == 10) "汽" else "柴").append(carEtc)
            it.setSpan(BoldSizeSpan(18, true), 1 , it.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            typeSpanMap["${type}_${carEtc}"] = it
        }
    }

    fun buildLitersSpan(liters: Float?): CharSequence? = run {
        if (liters == null) return@run null
        litersSpanMap[liters] ?: SpannableStringBuilder().also {
            it.append(decimalFormat.format(liters)).append("升")
            // The span ends at length - 1 so the trailing 升 stays unstyled. For example, 2.5f
            // formats as "2.5升" and only "2.5" is styled.
            it.setSpan(BoldSizeSpan(18, true), 0 , it.length - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            litersSpanMap[liters] = it
        }
    }

    fun buildAmountSpan(amount: Float?): CharSequence? = run {
        // Zero and negative amounts give null. Otherwise 3.456f shows as ￥3.46 and 5f as ￥5, with
        // the span skipping the ￥ sign.
        if (amount == null || amount <= 0) return@run null
        amountSpanMap[amount] ?: SpannableStringBuilder().also {
            it.append("￥").append(decimalFormat.format(amount))
            it.setSpan(BoldSizeSpan(18, true), 1 , it.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            amountSpanMap[amount] = it
        }
    }

    fun formatDate(date: String?): String? = run {
        // Null or empty input comes back unchanged, and unparseable text is logged and yields
        // null.
        if (date == null || date.isEmpty()) return@run date
        try {
            isoDateFormat.parse(date)?.let { displayDateFormat.format(it) }
        } catch (ex: ParseException) {
            ex.printStackTrace()
            null
        }
    }
}
