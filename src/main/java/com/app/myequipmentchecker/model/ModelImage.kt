package com.app.myequipmentchecker.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One photo of a report: name is the file path or URL. isFirst marks the placeholder entry that
 * opens the picker.
 */
data class ModelImage(var id: String,
                      var name: String,
                      var isFirst: Boolean = false,
                      var position: Int = 0) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeByte(if (isFirst) 1 else 0)
        parcel.writeInt(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelImage> {
        override fun createFromParcel(parcel: Parcel): ModelImage = ModelImage(parcel)

        override fun newArray(size: Int): Array<ModelImage?> = arrayOfNulls(size)
    }
}
