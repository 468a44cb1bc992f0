/*
 * Declares a callback type with one method taking no arguments and returning nothing.
 */
package com.app.myequipmentchecker.extras

interface PermissionListener {
    fun onPermissionGranted()
}
