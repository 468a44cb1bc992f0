/*
 * Carries a whole report between components as a Parcelable. writeToParcel writes the twelve
 * strings, then the image list, the cause list, the signature Uri and the edit flag. The parcel
 * constructor reads the same sixteen values in the same order, so adding or moving a field means
 * changing both in step.
 */
package com.app.myequipmentchecker.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * A whole report as it is sent (as JSON), queued offline under Paper's "dbkey" and reopened for
 * editing. causes is the JSON of the ticked causes, checkList the same causes as models and sign
 * the signature file. editMode marks a report reopened from the queue.
 */
data class DataModel(var id: String,
                     var user_fk: String?,
                     var date_of_event: String,
                     var location: String,
                     var report_type: String,
                     var what_risk: String,
                     var time_of_event: String,
                     var event_describe: String,
                     var witness_name: String,
                     var causes: String,
                     var immediate_action: String,
                     var other_reason: String,
                     var imageList: MutableList<ModelImage>,
                     var checkList: MutableList<CheckListModel>?,
                     var sign: Uri? = null,
                     var editMode: Boolean = false) : Parcelable {

    /**
     * Among the strings, only user_fk may read back null; every other string and imageList are
     * asserted non-null with !!, while checkList and sign stay nullable, matching their declared
     * types.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createTypedArrayList(ModelImage.CREATOR)!!,
            parcel.createTypedArrayList(CheckListModel.CREATOR),
            parcel.readParcelable(Uri::class.java.classLoader),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(user_fk)
        parcel.writeString(date_of_event)
        parcel.writeString(location)
        parcel.writeString(report_type)
        parcel.writeString(what_risk)
        parcel.writeString(time_of_event)
        parcel.writeString(event_describe)
        parcel.writeString(witness_name)
        parcel.writeString(causes)
        parcel.writeString(immediate_action)
        parcel.writeString(other_reason)
        // writeTypedList writes a length and then each item, or a null marker that
        // createTypedArrayList turns back into null, which only checkList accepts.
        parcel.writeTypedList(imageList)
        parcel.writeTypedList(checkList)
        // The Uri is written with its class name so readParcelable can rebuild it with the Uri
        // class loader; a null sign reads back as null.
        parcel.writeParcelable(sign, flags)
        parcel.writeByte(if (editMode) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DataModel> {
        override fun createFromParcel(parcel: Parcel): DataModel = DataModel(parcel)

        override fun newArray(size: Int): Array<DataModel?> = arrayOfNulls(size)
    }
}
