/*
 * Collects an event description, an optional witness name and a set of photos, then opens
 * PossibleCases with them and with the models passed in through the fragment arguments. Once the
 * view exists, findViews reads the arguments, pre-fills the fields and photo list from an optional
 * DataModel, and wires up the horizontal photo strip and the Next button. The strip reads
 * modelList directly. An entry with isFirst set draws a plus icon and, when tapped, opens the
 * multi-image picker. The picker's result comes back through onActivityResult, which rebuilds
 * modelList in onImageSuccess and refreshes the adapter.
 */
package com.app.myequipmentchecker.common

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.CustomButton
import com.app.myequipmentchecker.extras.CustomEditText
import com.app.myequipmentchecker.extras.showSnackbar
import com.app.myequipmentchecker.extras.validateEmpty
import com.app.myequipmentchecker.model.DataModel
import com.app.myequipmentchecker.model.ModelImage
import com.app.myequipmentchecker.model.PreviousInceptionModel
import com.app.myequipmentchecker.model.ProfileInformationModel
import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.io.File

import me.nereo.multi_image_selector.MultiImageSelector

/**
 * Members may be reached from outside this class, so unused warnings are silenced.
 */
@Suppress("unused")
class ProfileInformation : Fragment() {

    /**
     * Used as the log tag for every Log.e call in this class.
     */
    var TAG = "ProfileInformation"

    /**
     * Set in findViews by casting the host activity, so hosting this fragment in any other
     * activity fails with a ClassCastException.
     */
    lateinit var parentActivity: TabActivity

    /**
     * Passed to the picker as its request code and matched in onActivityResult, so the two places
     * must use the same value.
     */
    private val requestImage = 1000
    /**
     * Stays null unless the arguments carry "dataModelObj". When it is set, it pre-fills the form
     * and is forwarded to PossibleCases as it is.
     */
    var dataModel: DataModel? = null


    /**
     * Holds the paths from the last pick. They go back to the picker as its origin so they show as
     * already selected, and each new result replaces the whole list.
     */
    private var mSelectPath = ArrayList<String>()
    /**
     * The adapter reads this list live, so every change to it must be followed by a notify call on
     * the adapter.
     */
    private var modelList: MutableList<ModelImage> = ArrayList()

    /**
     * A required argument. A missing arguments bundle or a missing key throws in findViews,
     * because of the !! and the cast to a non-null type.
     */
    lateinit var previousInceptionModelObj: PreviousInceptionModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViews uses this.view!!, which is only set once onCreateView has returned, so it
        // cannot be called any earlier than here.
        findViews(view)
    }

    /**
     * setOnScrollChangeListener on a View exists only from API 23 (M), so it is set only there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun findViews(view: View) {
        parentActivity = activity as TabActivity

        // Any scroll of the form hides the soft keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) (this.view!!.findViewById(R.id.scrollView) as ScrollView).setOnScrollChangeListener { _, _, _, _, _ ->
            val imm = activity!!
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        previousInceptionModelObj = arguments!!.getParcelable<Parcelable>("PreviousInceptionModel") as PreviousInceptionModel

        Log.e(TAG, "Model In Profile Information" + Gson().toJson(previousInceptionModelObj))
        // modelList is a field and outlives the view, so without this clear a rebuilt view would
        // append the saved images a second time.
        modelList.clear()
        // If reading the model throws, the error is only printed and dataModel keeps its earlier
        // value.
        try {
            dataModel = arguments!!.getParcelable("dataModelObj")
            Log.e(TAG, "DataModel In Previous inspection" + Gson().toJson(dataModel))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (dataModel != null) {
            (this.view!!.findViewById(R.id.edtDescribe) as CustomEditText)
                .setText(dataModel!!.event_describe)
            (this.view!!.findViewById(R.id.edtWitness) as CustomEditText)
                .setText(dataModel!!.witness_name)
            Log.e(TAG, "model list 1 " + Gson().toJson(dataModel!!.imageList))
            // The saved images are copied in as they are, without a plus entry being added in
            // front of them.
            modelList.addAll(dataModel!!.imageList)
            Log.e(TAG, "model list 2 " + Gson().toJson(modelList))
        }
        // With no saved images, one plus entry is added so that the picker can still be reached.
        if (modelList.isEmpty())
            modelList.add(
                0,
                ModelImage(
                    "",
                    "",
                    true, 0
                )
            )

        (this.view!!.findViewById(R.id.recyclerViewPhoto) as RecyclerView).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        (this.view!!.findViewById(R.id.recyclerViewPhoto) as RecyclerView).adapter =
            RecyclerPhotoAdapter()

        (this.view!!.findViewById(R.id.btnNext) as CustomButton).setOnClickListener {

            // A true result from validateEmpty means the description is blank, so the form is not
            // submitted.
            if ((this.view!!.findViewById(R.id.edtDescribe) as CustomEditText).validateEmpty()) {
                showSnackbar(this.view!!.findViewById(R.id.relParent) as RelativeLayout, "Describe Can't Be Blank !!")
            } else {
                // The witness name may be empty. modelList is passed in full, including any plus
                // entry.
                val profileInformationModel = ProfileInformationModel(
                    (this.view!!.findViewById(R.id.edtDescribe) as CustomEditText).text.toString(),
                    (this.view!!.findViewById(R.id.edtWitness) as CustomEditText).text.toString(),
                    modelList
                )
                Log.e(TAG, "Profile Model : " + Gson().toJson(profileInformationModel))

                // dataModel may be null here and is still put in the intent under "dataModelObj".
                startActivity(
                    Intent(activity, PossibleCases::class.java)
                        .putExtra(
                            "previousInceptionModelObj", previousInceptionModelObj
                        )
                        .putExtra(
                            "profileInformationModelObj", profileInformationModel
                        )
                        .putExtra(
                            "dataModelObj", dataModel
                        )
                )
            }
        }
    }

    fun pickImage() {
        // The user may pick up to 10 images in total, with the camera offered as a source.
        MultiImageSelector.create(activity)
            .showCamera(true)
            .multi() // several images may be picked
            .count(10)  // at most 10 images
            .origin(mSelectPath) // previously selected images
            .start(this, requestImage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "requestCode : $requestCode & requestImage : $requestImage")
        // Only this request code, together with RESULT_OK and non-null data, changes the list.
        // Anything else leaves the current list untouched.
        if (requestCode == requestImage) {
            Log.e(TAG, "resultCode:$resultCode")

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Log.e(
                        TAG,
                        (data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT) == null).toString() + " | RESULT"
                    )
                    // The !! throws if the result intent has no EXTRA_RESULT list.
                    mSelectPath = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT)!!

                    val file = File(mSelectPath[0])

                    Log.e(
                        TAG, "list : $mSelectPath" +
                                "\n${mSelectPath[0]}" +
                                "\nFILE NULL : ${(file == null)}" +
                                "\n${file.absolutePath}" +
                                "\n${file.path}"
                    )
                    // Only a pick rebuilds the list; on cancel it keeps what it shows.
                    onImageSuccess(mSelectPath)
                }
            }
        }
    }

    /**
     * The list is rebuilt as a plus entry followed by one entry per path, in the picker's order.
     * For example, two picked paths give a size of 3, with the photos at positions 1 and 2. After
     * the clear, the isEmpty check always passes, so the plus entry is always at index 0.
     */
    private fun onImageSuccess(mSelectPath: ArrayList<String>) {
        modelList.clear()
        if (modelList.isEmpty())
            modelList.add(
                0,
                ModelImage(
                    "",
                    "",
                    true, 0
                )
            )
        for (path in mSelectPath) {
            modelList.add(
                ModelImage(
                    "",
                    path,
                    false
                )
            )
        }

        (view!!.findViewById(R.id.recyclerViewPhoto) as RecyclerView).adapter!!.notifyDataSetChanged()
        Log.e(TAG, "Image list : ${Gson().toJson(modelList)}")
    }

    /**
     * An inner class, so it reads the fragment's modelList and calls pickImage directly.
     */
    inner class RecyclerPhotoAdapter : RecyclerView.Adapter<RecyclerPhotoAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerPhotoAdapter.MyViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.row_photos, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return modelList.size
        }

        override fun onBindViewHolder(
            myViewHolder: RecyclerPhotoAdapter.MyViewHolder,
            position: Int
        ) {

            val model = modelList[position]
            // Plus entries show a drawable. Every other entry is loaded by Glide from model.name,
            // with the app logo shown until the image loads.
            if (model.isFirst)
                myViewHolder.imgPhoto.setImageResource(R.drawable.plus)
            else {
                Glide.with(activity).load(model.name)
                    .placeholder(R.drawable.applogo)
                    .into(myViewHolder.imgPhoto)
            }
            // The listener is set again on every bind because holders are recycled. A tap on a
            // photo entry does nothing.
            myViewHolder.imgPhoto.setOnClickListener {
                if (model.isFirst) {
                    Log.e(TAG, "Pick Image")
                    pickImage()
                }
            }
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgPhoto: ImageView = itemView.findViewById(R.id.imgPhoto)


        }
    }

}
