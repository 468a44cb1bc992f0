/*
 * Carries an event, a witness and a list of ModelImage entries, and writes them into a Parcel and
 * reads them back so the record can pass between Android components.
 */
package com.app.myequipmentchecker.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileInformationModel(var event:String,
                                   var witness:String,
                                   var imageList : MutableList<ModelImage>): Parcelable {
    /**
     * Reads in the exact order writeToParcel writes: event, witness, then images; a null read
     * throws through !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createTypedArrayList(ModelImage.CREATOR)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(event)
        parcel.writeString(witness)
        // Read back by createTypedArrayList with ModelImage.CREATOR.
        parcel.writeTypedList(imageList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileInformationModel> {
        override fun createFromParcel(parcel: Parcel): ProfileInformationModel = ProfileInformationModel(parcel)

        override fun newArray(size: Int): Array<ProfileInformationModel?> = arrayOfNulls(size)
    }

}
