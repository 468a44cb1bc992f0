/*
 * Shared helpers for an Android app: user-facing message texts, key strings, date patterns, the
 * backend address, checks on EditText input, short Snackbar and Toast notices, action bar setup,
 * date and time reformatting, and a connectivity check. All the EditText checks follow one rule:
 * each returns true when the input fails, and then moves focus to that field. Each date converter
 * parses with one of the pattern variables and formats with another. It reads those variables on
 * every call. Apart from the top-level values, nothing here keeps state between calls.
 */
package com.app.myequipmentchecker.extras

import android.content.Context
import android.net.ConnectivityManager
import android.support.design.widget.Snackbar
import android.support.v7.app.ActionBar
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.app.myequipmentchecker.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

const val cantBeEmpty = "Can't Be Empty !"
const val invalidPhoneNoValidation = "Invalid Phone Number!"
const val phoneNo13DigitValidation = "Phone Number Must Be 10 or 13 Digits Long !"
const val phoneNoEmptyValidation = "Phone No Can't Be Empty !"
const val nameEmptyValidation = "Name Can't Be Empty !"
const val emailEmptyValidation = "Email Address Can't Be Empty !"
const val passwordEmptyValidation = "Password Can't Be Empty !"
const val oldPasswordEmptyValidation = "Old Password Can't Be Empty !"
const val newPasswordEmptyValidation = "New Password Can't Be Empty !"
const val confirmPasswordEmptyValidation = "Confirm Password Can't Be Empty !"
const val selectAnotherImage = "Select Another Image !"
const val inValidEmailValidation = "Invalid Email Address !"
const val bothPasswordValidation = "Both Password Must Be Same !"
const val selectServiceValidation = "Select Service First !"
const val networkError = "Network Error !!"
const val serverError = "Server Error. Try Again Later !!"
const val passwordChangeSuccessfully = "Password Changed Successfully !"
const val passwordSentSuccessfully = "Password Sent on Your Registered Email Address !"
const val dataSuccessfullyUpdated = "Data Successfully Updated !"
const val prefName = "MyEquipmentChecker"
const val loginPref = "loginPref"
const val companyLogo = "companyLogo"
const val previousinceptionmodelobj = "previousInceptionModelObj"
const val profileinformationmodelobj = "profileInformationModelObj"
const val userEmail = "userEmail"
const val userName = "userName"
const val userId = "user_fk"
const val videourl = "https://app-backend.example/EQUIPMENT_CHECKER/upload/Miss-HapApp.mp4"
const val dbkey = "dbkey"
const val parentmodel = "parentmodel"


/*DATE FORMAT */
public var DateTime: String = "yyyy-MM-dd HH:mm:ss"
/**
 * Like DateTime above, these patterns are var, so reassigning one changes the output of every
 * converter that reads it from its next call on.
 */
public var ymd: String = "yyyy-MM-dd"
public var newdate: String = "dd-MM-yyyy"
public var hm: String = "HH:mm"
public var ampm: String = "hh:mm aa"
public var hms: String = "HH:mm:ss"
public var newtime: String = "HH:mm"
public const val baseUrl = "https://app-backend.example/EQUIPMENT_CHECKER/service/service_v1/"

const val token="YOUR_API_TOKEN"

fun getToken(): String = token

/**
 * The backend's address: the system property baseUrl when it is set (a run or test points the app
 * at this machine with it), else baseUrl.
 */
fun getBaseUrl(): String = System.getProperty("baseUrl") ?: baseUrl


/**
 * getBaseUrl() ends with "/", so the endpoint name is appended directly.
 */
public var PAYMENT_URL: String = "${getBaseUrl()}config_payment"

/**
 * Returns true when the text is empty or only whitespace, so a caller treats true as a failed
 * check.
 */
fun EditText.validateEmpty(): Boolean {
    val validate = TextUtils.isEmpty(text.toString().trim())
    if (validate) requestFocus()
    return validate
}

fun EditText.validateEmailAddress(): Boolean {
    val notValidate = !Patterns.EMAIL_ADDRESS.matcher(text.toString().trim())
        .matches()
    if (notValidate) requestFocus()
    return notValidate
}

/**
 * True when the trimmed text has fewer than 10 characters: "12345" fails, and any input of 10 or
 * more characters passes this check.
 */
fun EditText.validate10Digit(): Boolean {
    val notValidate = text.toString().trim()
        .length < 10
    if (notValidate) requestFocus()
    return notValidate
}

fun EditText.validate13Digit(): Boolean {

    // With 11 characters, 11 > 10 and 11 != 13, so the result is true; exactly 10 stops at the
    // first test and gives false. The second test counts the untrimmed text.
    val notValidate = text.toString()
        .trim().length > 10 &&
            this.text.length != 13

    if (notValidate) requestFocus()
    return notValidate
}

fun EditText.valid16Char(): Boolean {
    // True unless the trimmed text is exactly 16 characters long, so both 15 and 17 characters
    // fail.
    val validate = !this.text.trim().length.equals(16)
    if (validate) requestFocus()
    return validate
}

/**
 * True when the two strings differ, which keeps the true-means-failure rule of the checks above;
 * the comparison is case-sensitive.
 */
fun validateBothPassword(password: String, confirmPassword: String) =
    !password.equals(confirmPassword)

fun showSnackbar(view: View, message: String) {
    Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        .show()
}

fun showToast(context: Context, str: String) {
    Toast.makeText(context, str, Toast.LENGTH_SHORT)
        .show()
}

/**
 * Needs a non-null action bar. It shows the up arrow with the backsmall drawable and clears the
 * title text.
 */
fun backArrow(supportActionBar: ActionBar?) {
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    supportActionBar!!.setDisplayShowHomeEnabled(true)

    supportActionBar!!.setHomeAsUpIndicator(R.drawable.backsmall)
    supportActionBar.setTitle("")
}

fun calToDMY(calendar: Calendar): String {
    // Writes slashes, unlike the dashes of newdate, using the device's default locale and time
    // zone.
    val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
    return simpleDateFormat.format(calendar.timeInMillis)
}

/**
 * Parses a full DateTime string and keeps only the day part, in newdate order. On a ParseException
 * the input comes back unchanged, so a caller may get the original format back.
 */
fun DateTimetoDate(date: String): String {

    var parsedDate: Date? = null
    var simpleDateFormat: SimpleDateFormat? = null
    var output: String = date
    try {
        simpleDateFormat = SimpleDateFormat(DateTime)
        parsedDate = simpleDateFormat.parse(date)
        simpleDateFormat = SimpleDateFormat(newdate)
        output = simpleDateFormat.format(parsedDate)

    } catch (ex: ParseException) {
        ex.printStackTrace()
    }
    return output
}

/**
 * Uses the same parse-then-format steps, from ymd to newdate; input that can't be parsed is
 * returned as given.
 */
fun YMDToDMY(dateYMD: String): String {

    var date: Date? = null
    var simpleDateFormat: SimpleDateFormat? = null
    var output: String = dateYMD
    try {
        simpleDateFormat = SimpleDateFormat(ymd)
        date = simpleDateFormat.parse(dateYMD)
        simpleDateFormat = SimpleDateFormat(newdate)
        output = simpleDateFormat.format(date)

    } catch (ex: ParseException) {
        ex.printStackTrace()
    }
    return output
}

/**
 * Drops the seconds by reformatting hms input with newtime, so "09:30:15" becomes "09:30".
 */
fun HMSToHM(dateYMD: String): String {

    var date: Date? = null
    var simpleDateFormat: SimpleDateFormat? = null
    var output: String = dateYMD
    try {
        simpleDateFormat = SimpleDateFormat(hms)
        date = simpleDateFormat.parse(dateYMD)
        simpleDateFormat = SimpleDateFormat(newtime)
        output = simpleDateFormat.format(date)

    } catch (ex: ParseException) {
        ex.printStackTrace()
    }
    return output
}


/**
 * Turns 24-hour hm text into 12-hour ampm text: "14:05" becomes "02:05 PM", and the marker text
 * follows the default locale.
 */
fun HMToHM(dateYMD: String): String {

    var date: Date? = null
    var simpleDateFormat: SimpleDateFormat? = null
    var output: String = dateYMD
    try {
        simpleDateFormat = SimpleDateFormat(hm)
        date = simpleDateFormat.parse(dateYMD)
        simpleDateFormat = SimpleDateFormat(ampm)
        output = simpleDateFormat.format(date)

    } catch (ex: ParseException) {
        ex.printStackTrace()
    }
    return output
}

/**
 * Keeps only the hour and minute of a full DateTime string, so "…12:45:30" gives "12:45".
 */
fun DateTimetoTime(date: String): String {

    var parsedDate: Date? = null
    var simpleDateFormat: SimpleDateFormat? = null
    var output: String = date
    try {
        simpleDateFormat = SimpleDateFormat(DateTime)
        parsedDate = simpleDateFormat.parse(date)

        simpleDateFormat = SimpleDateFormat(newtime)
        output = simpleDateFormat.format(parsedDate)

    } catch (ex: ParseException) {
        ex.printStackTrace()
    }
    return output
}


/**
 * Returns false when there is no active network, since activeNetworkInfo is then null. Otherwise
 * it reports whether that network is connected.
 */
fun isOnline(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}
