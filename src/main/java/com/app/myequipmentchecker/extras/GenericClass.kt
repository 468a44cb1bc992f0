/*
 * Gson target for every ApiClient reply: status, rows, error message.
 */
package com.app.myequipmentchecker.extras

class GenericClass {

    var status: String? = null

    var data: List<Map<*, *>>? = null

    var error_msg: String? = null

}
