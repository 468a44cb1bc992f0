/*
 * Lists reports stored on the device by Paper under "dbkey" and opens one of them in TabActivity
 * when its row is tapped. onViewCreated loads the preferences first and then calls findViews,
 * which reads the stored list and attaches the adapter. The adapter shows the empty-state text or
 * the list, and binds each row's type, date and time. On a tap, the fragment refills its shared
 * causesList and imglist fields from that row. It then builds a new DataModel that carries the
 * user_fk preference and passes it to the next screen as an extra.
 */
package com.app.myequipmentchecker.common

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.DateTimetoDate
import com.app.myequipmentchecker.extras.DateTimetoTime
import com.app.myequipmentchecker.model.CheckListModel
import com.app.myequipmentchecker.model.DataModel
import com.app.myequipmentchecker.model.ModelImage
import com.google.gson.Gson
import io.paperdb.Paper
import kotlinx.android.synthetic.main.fragment_pending_data.*

class PendingData : Fragment() {
    // Assigned in onViewCreated and read only when a row is tapped, to supply user_fk.
    lateinit var preferences: SharedPreferences
    var dataListToBeSend: MutableList<DataModel> = ArrayList<DataModel>()
    var TAG: String = "PendingData"
    // Fragment-level scratch lists that every row click clears and refills, so they only ever hold
    // the last tapped row's data.
    var imglist: MutableList<ModelImage> = ArrayList()
    var causesList: MutableList<CheckListModel> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pending_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any row can be tapped, because the click handler reads user_fk from
        // these preferences.
        preferences = activity!!.getSharedPreferences("MyEquipmentChecker", Context.MODE_PRIVATE)
        findViews()
    }

    private fun findViews() {
        // Paper must be initialised with a context before Paper.book() is read below.
        Paper.init(activity)
        var list: List<DataModel> = ArrayList<DataModel>()
        // When nothing is stored under "dbkey", no adapter is attached, so the adapter's
        // empty-state toggle never runs and the views keep the visibility set in the layout.
        if (Paper.book().read<Any>("dbkey") != null) {
            list = Paper.book().read<Any>("dbkey") as List<DataModel>
            Log.e(TAG, Gson().toJson(list))
            recyclerView_pendingData.layoutManager = LinearLayoutManager(activity)
            recyclerView_pendingData.adapter = RecycleViewAdapter(list)
            recyclerView_pendingData.addItemDecoration(
                DividerItemDecoration(
                    activity,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    inner class RecycleViewAdapter(val list: List<DataModel>) :
        RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {
        /**
         * Runs when findViews builds the adapter, so the synthetic view references must already
         * exist. An empty stored list hides the RecyclerView and shows txtNodata; otherwise the
         * reverse.
         */
        init {
            if (list.isEmpty()) {
                recyclerView_pendingData.visibility = View.GONE
                txtNodata.visibility = View.VISIBLE
            } else {
                recyclerView_pendingData.visibility = View.VISIBLE
                txtNodata.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val v: View =
                LayoutInflater.from(activity).inflate(R.layout.row_reportlist, parent, false)
            return MyViewHolder(v)
        }

        override fun getItemCount(): Int {
            Log.e(TAG, "list size : " + list.size)
            return list.size
        }

        /**
         * Only the three summary fields are shown. The full model for the row is built lazily in
         * the click listener.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.txtReportType.text =
                "Report-Type : " + list[position].report_type.toString()
            holder.txtCreatedDate.text =
                "Date : " + DateTimetoDate(list[position].date_of_event.toString())
            holder.txtCreatedTime.text =
                "Time : " + DateTimetoTime(list[position].time_of_event.toString())
            lateinit var dataModelObj: DataModel
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Built afresh from the tapped row's causes and images only.
                    causesList.clear()
                    // Each stored cause becomes a CheckListModel flagged true, so two stored
                    // causes give two entries, both flagged true. orEmpty turns a null checkList
                    // into no entries.
                    for (cause in list[position].checkList.orEmpty()) causesList.add(
                        CheckListModel(
                            cause.text,
                            true
                        )
                    )
                    imglist.clear()
                    // Each stored image is reduced to a ModelImage whose first field is empty and
                    // whose second is the image name as a string.
                    for (image in list[position].imageList) imglist.add(
                        ModelImage(
                            "",
                            image.name.toString()
                        )
                    )
                    Log.e(
                        TAG,
                        "img list : " + Gson().toJson(imglist)
                    )
                    Log.e(
                        TAG,
                        "causes list : " + Gson().toJson(causesList)
                    )
                    // Copies the row's fields into a new model. A missing user_fk preference falls
                    // back to "". The rebuilt causes are passed as a JSON string, alongside the
                    // original imageList and checkList objects.
                    dataModelObj = DataModel(
                        list[position].id,
                        preferences.getString("user_fk", ""),
                        list[position].date_of_event.toString(),
                        list[position].location.toString(),
                        list[position].report_type.toString(),
                        list[position].what_risk.toString(),
                        list[position].time_of_event.toString(),
                        list[position].event_describe.toString(),
                        list[position].witness_name.toString(),
                        Gson().toJson(causesList),
                        list[position].immediate_action.toString(),
                        list[position].other_reason.toString(),
                        list[position].imageList,
                        list[position].checkList,
                        null,
                        true
                    )
                    Log.e(
                        TAG,
                        "data list in report list" + Gson().toJson(dataModelObj)
                    )
                    // Passing the model through putExtra means DataModel must be Serializable or
                    // Parcelable for this call to compile.
                    startActivity(
                        Intent(activity, TabActivity::class.java)
                            .putExtra("dataModelObj", dataModelObj)
                    )
                }
            })
        }

        /**
         * Looks up the three row_reportlist TextViews once per holder, so binding can reuse them
         * without calling findViewById again.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtReportType: TextView
            var txtCreatedDate: TextView
            var txtCreatedTime: TextView

            init {
                txtReportType = itemView.findViewById<TextView>(R.id.txtReportType)
                txtCreatedDate = itemView.findViewById<TextView>(R.id.txtCreatedDate)
                txtCreatedTime = itemView.findViewById<TextView>(R.id.txtCreatedTime)
            }
        }
    }
}
