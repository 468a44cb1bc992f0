/*
 * Holds one cause line with its tick state and carries it between screens as a Parcelable:
 * writeToParcel writes the text and then the tick, and the parcel constructor reads them back in
 * that same order.
 */
package com.app.myequipmentchecker.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One possible cause: its text and whether it is ticked.
 */
data class CheckListModel(var text: String, var checkbox: Boolean) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (checkbox) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckListModel> {
        override fun createFromParcel(parcel: Parcel): CheckListModel = CheckListModel(parcel)

        override fun newArray(size: Int): Array<CheckListModel?> = arrayOfNulls(size)
    }
}
