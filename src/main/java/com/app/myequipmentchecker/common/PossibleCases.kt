/*
 * Shows a screen where the user ticks possible causes from a fixed list of eighteen, enters an
 * other reason and an immediate action, and then moves on to Signature. findViews reads the models
 * passed in the intent, fills in the text fields and saved causes when a DataModel is present,
 * builds the rows and wires up Next. The activity's CheckListModel list is shared with
 * RecyclerAdapter, and each row's checkbox flag is the only record of its tick: the adapter's
 * listeners write it and Next reads it.
 */
package com.app.myequipmentchecker.common

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.CustomButton
import com.app.myequipmentchecker.extras.CustomEditText
import com.app.myequipmentchecker.extras.backArrow
import com.app.myequipmentchecker.extras.showSnackbar
import com.app.myequipmentchecker.model.CheckListModel
import com.app.myequipmentchecker.model.DataModel
import com.app.myequipmentchecker.model.ParentModel
import com.app.myequipmentchecker.model.PreviousInceptionModel
import com.app.myequipmentchecker.model.ProfileInformationModel
import com.google.gson.Gson

class PossibleCases : BaseActivity() {
    override fun useTopLayout(): Boolean {
        return true
    }

    lateinit var previousInceptionModel: PreviousInceptionModel
    lateinit var profileInformationModel: ProfileInformationModel
    /**
     * The eighteen cause rows, in display order; RecyclerAdapter holds this same list, so setting
     * a flag here changes what later bound rows show.
     */
    var list: MutableList<CheckListModel> = ArrayList()
    /**
     * Rebuilt from the row flags on each valid Next click; until then it stays empty.
     */
    var checkBoxList: MutableList<String> = ArrayList()
    /**
     * Causes saved in dataModel; they are used only to pre-tick matching rows by text.
     */
    var oldCheckList: MutableList<CheckListModel> = ArrayList()

    /**
     * Stays null when there is no "dataModelObj" extra or reading it throws, and the screen then
     * starts blank; either way it is forwarded to Signature as is.
     */
    var dataModel: DataModel? = null
    var tag="PossibleCases"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_possible_cases)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        backArrow(supportActionBar)
        findViews()
    }


    private fun findViews() {

        previousInceptionModel = intent.getParcelableExtra<PreviousInceptionModel>("previousInceptionModelObj")
        profileInformationModel = intent.getParcelableExtra<ProfileInformationModel>("profileInformationModelObj")

        // An exception while reading or logging the saved model is printed and swallowed, so the
        // screen carries on as a new entry.
        try {
            dataModel = intent.getParcelableExtra<DataModel>("dataModelObj")
            Log.e(TAG, "data model in tab" + Gson().toJson(dataModel))


        } catch (e: Exception) {
            e.printStackTrace()
        }


        // With a saved model, its other reason and immediate action are put back in the fields,
        // and its causes are kept for the pre-ticking step.
        if (dataModel != null) {
            findViewById<CustomEditText>(R.id.edtOtherReason).setText(dataModel!!.other_reason)
            findViewById<CustomEditText>(R.id.edtDescribe).setText(dataModel!!.immediate_action)
            oldCheckList.addAll(dataModel!!.checkList!!)
            Log.e(TAG, "causes list : " + Gson().toJson(oldCheckList))
        }

        // Every row starts unticked; saved causes are ticked later, by matching their text against
        // these strings.
        list.add(CheckListModel(resources.getString(R.string.list1), false))
        list.add(CheckListModel(resources.getString(R.string.list2), false))
        list.add(CheckListModel(resources.getString(R.string.list3), false))
        list.add(CheckListModel(resources.getString(R.string.list4), false))
        list.add(CheckListModel(resources.getString(R.string.list5), false))
        list.add(CheckListModel(resources.getString(R.string.list6), false))
        list.add(CheckListModel(resources.getString(R.string.list7), false))
        list.add(CheckListModel(resources.getString(R.string.list8), false))
        list.add(CheckListModel(resources.getString(R.string.list9), false))
        list.add(CheckListModel(resources.getString(R.string.list10), false))
        list.add(CheckListModel(resources.getString(R.string.list11), false))
        list.add(CheckListModel(resources.getString(R.string.list12), false))
        list.add(CheckListModel(resources.getString(R.string.list13), false))
        list.add(CheckListModel(resources.getString(R.string.list14), false))
        list.add(CheckListModel(resources.getString(R.string.list15), false))
        list.add(CheckListModel(resources.getString(R.string.list16), false))
        list.add(CheckListModel(resources.getString(R.string.list17), false))
        list.add(CheckListModel(resources.getString(R.string.list18), false))

        findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerAdapter(list)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        findViewById<CustomButton>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the immediate action is required; a blank other reason is passed on as an
                // empty string.
                if (TextUtils.isEmpty(findViewById<CustomEditText>(R.id.edtDescribe).text.toString()))
                    showSnackbar(findViewById<RelativeLayout>(R.id.relParent), "Action Can't Be Blank !!")


                else {
                    // Exactly the causes ticked on screen now, saved ones included.
                    checkBoxList = list.filter { it.checkbox }.map { it.text }.toMutableList()
                    // For example, if only the second and fifth rows are ticked, checkBoxList
                    // holds just those two texts in list order, and they go to Signature with both
                    // field texts.
                    val parentModel = ParentModel(
                        previousInceptionModel,
                        profileInformationModel,
                        checkBoxList,
                        findViewById<CustomEditText>(R.id.edtOtherReason).text.toString(),
                        findViewById<CustomEditText>(R.id.edtDescribe).text.toString()
                    )

                    Log.e(TAG, "parent model : " + Gson().toJson(parentModel))

                    startActivity(Intent(this@PossibleCases, Signature::class.java).putExtra("parentmodel",  parentModel).putExtra("dataModelObj",dataModel))
                }
            }
        })

        // mark the causes that were already saved as checked
        for (i in 0 until list.size) {
            // Matching is by exact text, so a duplicate saved entry just ticks the same row again,
            // and a saved text that matches none of the eighteen strings is dropped.
            for (j in 0 until oldCheckList.size) {
                if (oldCheckList[j].text == list[i].text) {
                    Log.e(TAG, "in for loop" + oldCheckList[j])
                    // This only changes the model objects the adapter already holds, so rows bound
                    // after this point show the tick.
                    list[i].checkbox=true
                }
            }
        }

    }


    /**
     * An inner class, so it can inflate with the activity as context and log under its tag; its
     * list is the activity's own row list.
     */
    inner class RecyclerAdapter(val list: List<CheckListModel>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@PossibleCases).inflate(R.layout.row_possiblecases, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // The listener below captures this row's model, so a tick always writes back to the
            // row this holder is showing now.
            val model: CheckListModel = list.get(position)
            holder.text.text = model.text
            // The listener left from the row this holder showed before must not see this change.
            holder.checkbox.setOnCheckedChangeListener(null)
            holder.checkbox.isChecked = model.checkbox

            holder.checkbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                    Log.e(tag,"Checkbox : "+buttonView)
                    // Keeps the row's tick on its model, which Next reads.
                    model.checkbox = isChecked

                }
            })
            // checkBoxList is only filled in on Next, so this logs the result of the last Next
            // click, or an empty list.
            Log.e(tag,Gson().toJson(checkBoxList))
        }


        /**
         * Holds the row's checkbox and label, looked up once per holder so that rebinding does not
         * search the view again.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var checkbox: CheckBox = itemView.findViewById<CheckBox>(R.id.chkbox)
            var text: TextView = itemView.findViewById<TextView>(R.id.txt)
        }
    }
}
