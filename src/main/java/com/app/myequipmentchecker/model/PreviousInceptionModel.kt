/*
 * Carries the first form of a report, five strings, between components as a Parcelable.
 * writeToParcel writes reportType, date, time, location and risk in that order, and the parcel
 * constructor reads them back in the same order and asserts each one is non-null. Reordering
 * either side would swap field values.
 */
package com.app.myequipmentchecker.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The report's first form: its type, when and where it happened and the risk.
 */
data class PreviousInceptionModel(var reportType: String,
                                  var date: String,
                                  var time: String,
                                  var location: String,
                                  var risk: String) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    /**
     * The order here must match the constructor's reads one for one.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reportType)
        parcel.writeString(date)
        parcel.writeString(time)
        parcel.writeString(location)
        parcel.writeString(risk)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PreviousInceptionModel> {
        override fun createFromParcel(parcel: Parcel): PreviousInceptionModel = PreviousInceptionModel(parcel)

        override fun newArray(size: Int): Array<PreviousInceptionModel?> = arrayOfNulls(size)
    }
}
