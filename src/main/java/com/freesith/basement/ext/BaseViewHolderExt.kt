/*
 * Extensions that apply one tint or one text color to several views of a list row at once, each
 * looked up by id.
 */
package com.freesith.basement.ext

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Tints the image views; -1 clears their tint.
 */
fun BaseViewHolder.setImageTint(color: Int, vararg ids: Int) {
    ids.forEach {
        // -1 is also the ARGB value of opaque white, so white cannot be set as a tint this way.
        getView<ImageView>(it).imageTintList = if (color == -1) null else ColorStateList.valueOf(color)
    }
}

fun BaseViewHolder.setTextColors(color: Int, vararg ids: Int) {
    ids.forEach { getView<TextView>(it).setTextColor(color) }
}
