/*
 * Loads the user's saved reports from the server and lists them, and opens a report's details when
 * a row is tapped. Loading starts in onViewCreated or setUserVisibleHint, whichever runs once the
 * view exists while the page is visible. reportList sends the request and, on a good response,
 * installs a RecycleViewAdapter built from the returned rows. A row tap turns that row's map into
 * a DataModel, refilling the fragment's shared cause and image lists on the way, and starts
 * TabActivity with it.
 */
package com.app.myequipmentchecker.common

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.ApiClient
import com.app.myequipmentchecker.extras.GenericClass
import com.app.myequipmentchecker.extras.Servicegenerator
import com.app.myequipmentchecker.extras.DateTimetoDate
import com.app.myequipmentchecker.extras.DateTimetoTime
import com.app.myequipmentchecker.extras.getToken
import com.app.myequipmentchecker.extras.isOnline
import com.app.myequipmentchecker.extras.showSnackbar
import com.app.myequipmentchecker.model.CheckListModel
import com.app.myequipmentchecker.model.DataModel
import com.app.myequipmentchecker.model.ModelImage
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_success_data.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SuccessData : Fragment() {

    /**
     * Only assigned in the offline branch of onFailure, so any other read must first check
     * isInitialized.
     */
    lateinit var snackBar: Snackbar
    lateinit var preferences: SharedPreferences
    internal lateinit var progressDialog: ProgressDialog
    /**
     * This list and causesList are fragment-wide and are cleared and refilled on each row tap, so
     * they only ever hold the most recently tapped report.
     */
    var imglist: MutableList<ModelImage> = ArrayList()
    var causesList: MutableList<CheckListModel> = ArrayList()
    var TAG:String = "SuccessData"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_success_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog can't be cancelled, so it stays up until one of the request callbacks
        // dismisses it.
        progressDialog = ProgressDialog(activity)
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Please Wait")
        preferences = activity!!.getSharedPreferences("MyEquipmentChecker", Context.MODE_PRIVATE)
        // Covers the case where the page became visible before the view existed, when
        // setUserVisibleHint skipped the load.
        if (userVisibleHint) reportList()
    }

    /**
     * A ViewPager may call this before onViewCreated has run, and reportList() needs
     * progressDialog and preferences, which are only set there; onViewCreated then loads the list.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && view != null) {
            reportList()
        }
    }

    //Calling api for getting saved reportlist
    fun reportList() {
        // Every path through both callbacks dismisses this dialog first.
        progressDialog.show()
        val apiService: ApiClient = Servicegenerator.createService(ApiClient::class.java)
        val call: Call<GenericClass> = apiService.previousReport(getToken(), preferences.getString("user_fk", ""))
        // Retrofit runs the request off the main thread and delivers these callbacks on it, so
        // they may touch views directly.
        call.enqueue(object : Callback<GenericClass?> {
            override fun onFailure(call: Call<GenericClass?>?, t: Throwable?) {
                progressDialog.dismiss()
                t!!.printStackTrace()
                // Nothing is shown once the user has left the page.
                if (activity == null) return
                // When offline, an indefinite snackbar offers Retry, which runs reportList again
                // and shows the dialog again.
                if (!isOnline(activity!!.applicationContext)) {
                    snackBar = Snackbar.make(relParent, "Network Not Available !! ", Snackbar.LENGTH_INDEFINITE)
                    snackBar.setAction("Retry") { reportList() }
                    snackBar.show()
                } else {
                    // The isInitialized check is needed because reading an unassigned lateinit
                    // property throws.
                    if (this@SuccessData::snackBar.isInitialized && snackBar.isShown) snackBar.dismiss()
                }
            }

            override fun onResponse(call: Call<GenericClass?>?, response: Response<GenericClass?>?) {
                progressDialog.dismiss()
                // A non-2xx reply shows a toast, prints the error body and ends here without
                // touching the list.
                if (!response!!.isSuccessful) {
                    try {
                        Toast.makeText(activity, "Server Error. Try Again Later !!", Toast.LENGTH_SHORT).show()
                        val out: String = response.errorBody().string()
                        println(out)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }
                if (response.body() != null) {
                    try {
                        // Any status other than "0" is taken as success; "0" shows the server's
                        // error_msg instead.
                        if (!response.body()!!.status.equals("0")) {
                            val data = response.body()!!.data!!
                            // A new adapter is built on each successful load, which also reruns
                            // its empty-list check.
                            recyclerView.layoutManager = LinearLayoutManager(activity)
                            recyclerView.adapter = RecycleViewAdapter(data)
                            // Adding the divider only when none exists stops repeated loads, such
                            // as Retry or revisiting the page, from stacking dividers.
                            if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
                        } else {
                            showSnackbar(relParent, response.body()!!.error_msg!!)
                        }
                    } catch (e: Exception) {
                        // A null data or error_msg throws on the !! above and ends up here, so the
                        // screen is left unchanged.
                        e.printStackTrace()
                    }
                    return
                }
            }
        })
    }

    ///adapter class for recyclerview
    inner class RecycleViewAdapter(val list: List<Map<*, *>>) : RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {

        /**
         * Runs once per load: an empty list hides the RecyclerView and shows the no-data text,
         * otherwise the reverse.
         */
        init {

            if (list.isEmpty()) {
                recyclerView.visibility = View.GONE
                txtNodataSuccess.visibility = View.VISIBLE

            } else {
                recyclerView.visibility = View.VISIBLE
                txtNodataSuccess.visibility = View.GONE

            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            return MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_reportlist, parent, false))

        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtReportType: TextView = itemView.findViewById(R.id.txtReportType)
            var txtCreatedDate: TextView = itemView.findViewById(R.id.txtCreatedDate)
            var txtCreatedTime: TextView = itemView.findViewById(R.id.txtCreatedTime)

        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // Each row is a map keyed by field name; a missing key is printed as "null" by the
            // string concatenation.
            holder.txtReportType.text = "Report-Type : " + list[position]["report_type"]
            // The same created_date value is split into its date part here and its time part on
            // the next line.
            holder.txtCreatedDate.text = "Date : " + DateTimetoDate(list[position]["created_date"].toString())
            holder.txtCreatedTime.text = "Time : " + DateTimetoTime(list[position]["created_date"].toString())
            lateinit var dataModelObj: DataModel


            //Data when user clicked on a report row
            holder.itemView.setOnClickListener {
                //list of causes in a particular report
                causesList.clear()
                // The cast is unchecked; each cause entry keeps only its "causes" value, marked
                // true in the CheckListModel.
                val causes = list[position]["causes"] as List<Map<*, *>>
                for (i in causes.indices) {
                    causesList.add(CheckListModel(causes[i]["causes"].toString(), true))
                }


                //list of image in a particular report
                imglist.clear()
                val pics = list[position]["pic"] as List<Map<*, *>>
                for (i in pics.indices) {
                    // Each picture becomes a ModelImage with an empty first argument and the
                    // entry's full_pic value.
                    imglist.add(ModelImage("", pics[i]["full_pic"].toString()))
                }

                Log.e(TAG, "img list : "+Gson().toJson(imglist))

                //building the DataModel for the selected report
                dataModelObj = DataModel(System.currentTimeMillis().toString(),
                        preferences.getString("user_fk", ""),
                        list[position]["date_of_event"].toString(),
                        list[position]["location"].toString(),
                        list[position]["report_type"].toString(),
                        list[position]["what_risk"].toString(),
                        list[position]["time_of_event"].toString(),
                        list[position]["event_describe"].toString(),
                        list[position]["witnesses_name"].toString(),Gson().toJson(causesList),
                        list[position]["immediate_action"].toString(),
                        list[position]["other_reason"].toString(),
                        imglist, causesList)


                Log.e(TAG, "data list in success list" + Gson().toJson(dataModelObj))
                val intent = Intent(activity, TabActivity::class.java)
                // The model travels as the "dataModelObj" extra, which compiles only if DataModel
                // is Parcelable or Serializable.
                startActivity(intent.putExtra("dataModelObj", dataModelObj))
            }
        }
    }
}
