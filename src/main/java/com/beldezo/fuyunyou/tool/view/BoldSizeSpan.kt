/*
 * Span that sets both an absolute size and fake bold on the paint, for drawing and for measuring
 * alike.
 */
package com.beldezo.fuyunyou.tool.view

import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan

/**
 * Bold text at an absolute size, in dip when dip is true, else in pixels.
 */
class BoldSizeSpan(size: Int, dip: Boolean) : AbsoluteSizeSpan(size, dip) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isFakeBoldText = true
    }

    /**
     * Bold is set here too, so the measured width matches the wider drawn text.
     */
    override fun updateMeasureState(ds: TextPaint) {
        super.updateMeasureState(ds)
        ds.isFakeBoldText = true
    }
}
