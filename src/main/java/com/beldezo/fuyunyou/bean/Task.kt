/*
 * Parcelable task record passed between screens in intents. Only status and amount are mutable, so
 * a checked task can be updated in place.
 */
package com.beldezo.fuyunyou.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A refuelling task. Two tasks are the same task when their ids are equal, so an updated copy
 * finds the listed one.
 */
@Parcelize
class Task(
    val id: String? = null,
    val vehicleNumber: String? = null,
    val date: String? = null,
    val gasType: Int? = null,
    val gasLabel: String? = null,
    val liters: Float? = null,
    var totalAmount: Float? = null,
    var taskStatus: Int? = null,
    val stationName: String? = null,
    val serialNumber: String? = null
) : Parcelable {

    /**
     * Any two tasks whose ids are both null compare equal.
     */
    override fun equals(other: Any?) = other is Task && other.id == id

    /**
     * Matches equals: a null id hashes to 0, so every task without an id lands in one bucket.
     */
    override fun hashCode() = id.hashCode()
}
