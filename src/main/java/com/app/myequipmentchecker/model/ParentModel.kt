/*
 * Bundles the first form, the profile form, the cause texts, the other reason and the action into
 * one Parcelable. The two nested models are written with writeParcelable and read back with
 * readParcelable using their own class loaders. All five reads are asserted non-null, so every
 * value must be present when the object is unparcelled.
 */
package com.app.myequipmentchecker.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The three forms of a report together: checkList holds the texts of the ticked causes, reason the
 * other reason and action the immediate action taken.
 */
data class ParentModel(var previousInceptionModel: PreviousInceptionModel,
                       var profileInformationModel: ProfileInformationModel,
                       var checkList: MutableList<String>,
                       var reason: String,
                       var action: String) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readParcelable(PreviousInceptionModel::class.java.classLoader)!!,
            parcel.readParcelable(ProfileInformationModel::class.java.classLoader)!!,
            parcel.createStringArrayList()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(previousInceptionModel, flags)
        parcel.writeParcelable(profileInformationModel, flags)
        // The cause texts go out as a string list, and createStringArrayList reads them back into
        // a new list.
        parcel.writeStringList(checkList)
        parcel.writeString(reason)
        parcel.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParentModel> {
        override fun createFromParcel(parcel: Parcel): ParentModel = ParentModel(parcel)

        override fun newArray(size: Int): Array<ParentModel?> = arrayOfNulls(size)
    }
}
