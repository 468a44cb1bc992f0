/*
 * Collects the details of a past event (near-miss, incident or accident, with date, time, location
 * and risk) and passes them on to the next form. When the view is created, findViews reads an
 * optional DataModel from the arguments, prefills the fields from it, and then wires the adapter,
 * listeners and pickers. Next checks that no field is blank and builds a PreviousInceptionModel.
 * It then opens ProfileInformation with that model and the DataModel, if one exists. The date and
 * time pickers write into the text fields, and choosing Accident shows a notice dialog.
 */
package com.app.myequipmentchecker.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.CustomButton
import com.app.myequipmentchecker.extras.CustomEditText
import com.app.myequipmentchecker.extras.CustomTextView
import com.app.myequipmentchecker.extras.PlaceAutoCompleteAdapter
import com.app.myequipmentchecker.extras.HMToHM
import com.app.myequipmentchecker.extras.YMDToDMY
import com.app.myequipmentchecker.extras.calToDMY
import com.app.myequipmentchecker.extras.showSnackbar
import com.app.myequipmentchecker.extras.validateEmpty
import com.app.myequipmentchecker.model.DataModel
import com.app.myequipmentchecker.model.PreviousInceptionModel
import com.google.gson.Gson

import java.util.Calendar

class PreviousInspections : Fragment() {
    var TAG: String = "PreviousInspections"
    /**
     * The mYear to mMinute fields hold the starting point of the last picker that was opened,
     * which is the current clock time. They are not the chosen value, which goes straight into the
     * text field.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private var mMinute: Int = 0
    /**
     * Holds the model read from the "dataModelObj" argument. It stays null when there are no
     * arguments or no model, and it is forwarded unchanged by the Next handler.
     */
    private var dataModel: DataModel? = null
    lateinit var mAdapter: PlaceAutoCompleteAdapter


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_previous_inspections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
    }

    fun getMYear(): Int {
        return mYear
    }

    fun setMYear(mYear: Int) {
        this.mYear = mYear
    }

    fun getMMonth(): Int {
        return mMonth
    }

    fun setMMonth(mMonth: Int) {
        this.mMonth = mMonth
    }

    fun getMDay(): Int {
        return mDay
    }

    fun setMDay(mDay: Int) {
        this.mDay = mDay
    }

    fun getMHour(): Int {
        return mHour
    }

    fun setMHour(mHour: Int) {
        this.mHour = mHour
    }

    fun getMMinute(): Int {
        return mMinute
    }

    fun setMMinute(mMinute: Int) {
        this.mMinute = mMinute
    }


    private fun findViews(view: View) {
        try {
            // If arguments are missing, the !! throws inside the try, so dataModel stays null and
            // the form opens empty instead of crashing.
            dataModel = arguments!!.getParcelable<DataModel>("dataModelObj")
            Log.e(TAG,"DataModel In Previous inspection"+Gson().toJson(dataModel))
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        if (dataModel != null){
            // "Near-Miss" must match exactly, while incident is matched in any case, such as
            // "INCIDENT". Any other type checks Accident.
            if (dataModel!!.report_type == "Near-Miss")
                requireView().findViewById<RadioButton>(R.id.rbNearmiss)!!.setChecked(true)
            else if (dataModel!!.report_type!!.toLowerCase()=="incident")
                requireView().findViewById<RadioButton>(R.id.rbIncident)!!.setChecked(true)
            else
                requireView().findViewById<RadioButton>(R.id.rbAccident)!!.setChecked(true)
            // The stored values are shown through YMDToDMY and HMToHM. Next reads the field text
            // back as it is displayed, so the outgoing model carries this display form.
            requireView().findViewById<CustomEditText>(R.id.edtDate)!!.setText(YMDToDMY(dataModel!!.date_of_event))
            requireView().findViewById<CustomEditText>(R.id.edtTime)!!.setText(HMToHM(dataModel!!.time_of_event))
            requireView().findViewById<AutoCompleteTextView>(R.id.edtLocation)!!.setText(dataModel!!.location)
            requireView().findViewById<CustomEditText>(R.id.edtRisk)!!.setText(dataModel!!.what_risk)



        }
        mAdapter = PlaceAutoCompleteAdapter(
            activity,
            R.layout.row_autocomplete_list
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.edtLocation).setAdapter(mAdapter)
        requireView().findViewById<CustomButton>(R.id.btnNext).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Fields are checked in the order date, time, location, risk, and only the first
                // blank one gets a snackbar. For example, with both date and risk empty, only the
                // date message appears.
                if (requireView().findViewById<CustomEditText>(R.id.edtDate).validateEmpty()) {
                    showSnackbar(
                        requireView().findViewById<RelativeLayout>(R.id.relParent),
                        "Date Can't Be Blank !!"
                    )
                } else if (requireView().findViewById<CustomEditText>(R.id.edtTime).validateEmpty()) {
                    showSnackbar(
                        requireView().findViewById<RelativeLayout>(R.id.relParent),
                        "Time Can't Be Blank !!"
                    )
                } else if (requireView().findViewById<AutoCompleteTextView>(R.id.edtLocation).validateEmpty()) {
                    showSnackbar(
                        requireView().findViewById<RelativeLayout>(R.id.relParent),
                        "Location Can't Be Blank !!"
                    )
                } else if (requireView().findViewById<CustomEditText>(R.id.edtRisk).validateEmpty()) {
                    showSnackbar(
                        requireView().findViewById<RelativeLayout>(R.id.relParent),
                        "Risk Can't Be Blank !!"
                    )
                } else {

                    // The labels match the prefill checks, so a report typed here selects the same
                    // button when it comes back in a DataModel.
                    var type = ""
                    if (requireView().findViewById<RadioButton>(R.id.rbNearmiss)!!.isChecked()) {
                        type = "Near-Miss"
                    } else if (requireView().findViewById<RadioButton>(R.id.rbIncident)!!.isChecked()) {
                        type = "Incident"
                    } else
                        type = "Accident"
                    val date = requireView().findViewById<CustomEditText>(R.id.edtDate)!!.text.toString()
                    val time = requireView().findViewById<CustomEditText>(R.id.edtTime)!!.text.toString()
                    val location =
                        requireView().findViewById<AutoCompleteTextView>(R.id.edtLocation)!!.text.toString()
                    val risk = requireView().findViewById<CustomEditText>(R.id.edtRisk)!!.text.toString()
                    val previousinceptionModel =
                        PreviousInceptionModel(type, date, time, location, risk)
                    Log.e(TAG, Gson().toJson(previousinceptionModel))

                    val profileInformation = ProfileInformation()
                    val bundle = Bundle()
                    bundle.putParcelable("PreviousInceptionModel", previousinceptionModel)
                    // The DataModel is passed on only when one arrived. Without it,
                    // ProfileInformation receives only the new model.
                    if (getDataModel()!=null)
                       bundle.putParcelable("dataModelObj",getDataModel());
                    profileInformation.setArguments(bundle)
                    loadFragment(profileInformation)
                }
            }

        })

        // This listener is set after the prefill, so checking Accident from a loaded model does
        // not show the dialog. It fires only when the user changes the selection to Accident.
        requireView().findViewById<RadioGroup>(R.id.radioGroup)!!
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    if (checkedId == R.id.rbAccident) {
                        acceptDialog()
                    }


                }

            })

        requireView().findViewById<CustomEditText>(R.id.edtDate)!!.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                datePicker()

            }

        })
        requireView().findViewById<CustomEditText>(R.id.edtTime)!!.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                timePicker()

            }

        })
    }

    // The support library's Fragment has no requireView().
    private fun requireView(): View = view!!

    fun getDataModel(): DataModel? {
        return dataModel
    }

    fun setDataModel(dataModel: DataModel?) {
      this.dataModel = dataModel
    }

    /**
     * Each opening resets mHour and mMinute to now, so the dialog starts at the current time
     * rather than at the time already in the field. The last argument, true, selects 24-hour mode.
     */
    private fun timePicker() {
        // Get Current Time
        val c = Calendar.getInstance()
        mHour = c.get(Calendar.HOUR_OF_DAY)
        mMinute = c.get(Calendar.MINUTE)

        val timePickerDialog = TimePickerDialog(
            context,
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                requireView().findViewById<CustomEditText>(R.id.edtTime)!!.setText(
                    HMToHM(hourOfDay.toString() + ":" + minute)
                )
            }, mHour, mMinute, true
        )
        timePickerDialog.show()
    }


    /**
     * The dialog opens on today's date. Its month is the zero-based Calendar.MONTH, so 3 March
     * arrives as monthOfYear 2, and the same index is written back into c before formatting.
     */
    private fun datePicker() {
        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                c.set(Calendar.YEAR, year)
                c.set(Calendar.MONTH, monthOfYear)
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                requireView().findViewById<CustomEditText>(R.id.edtDate)!!
                    .setText(calToDMY(c))
            }, mYear, mMonth, mDay
        )

        val datePicker = datePickerDialog.getDatePicker()
        // c still holds the current moment here, so dates after today cannot be picked. The
        // listener changes c only later, after the limit is already set.
        datePicker.maxDate = c.getTimeInMillis()
        datePickerDialog.show()
    }


    /**
     * The dialog cannot be cancelled, so the back key and outside taps do not close it. Only
     * txtAccept or btnClose dismiss it, and neither one changes the selected radio button.
     */
    private fun acceptDialog() {
        val dialog = Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // The transparent window background lets the dialog layout's own background show.
        // setLayout after setContentView stretches the dialog to the full screen width.
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_previous_inspection);
        dialog.getWindow()!!
            .setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        dialog.show();

        //handling clicks
        dialog.findViewById<CustomTextView>(R.id.txtAccept)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })
        dialog.findViewById<ImageView>(R.id.btnClose)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

            }

        })
    }

    /**
     * This only delegates to the superclass and adds no behaviour.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

    }




    /**
     * The new fragment replaces whatever is in frame_container. Because the transaction is added
     * to the back stack, pressing back returns to this form, and findViews runs again when its
     * view is recreated.
     */
    fun loadFragment(fragment: Fragment) {
        val transaction = activity!!.getSupportFragmentManager().beginTransaction()
        transaction.replace(R.id.frame_container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
