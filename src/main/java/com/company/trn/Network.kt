/*
 * True only when the active network reports connected; no manager or no active network gives
 * false.
 */
package com.company.trn

import android.content.Context
import android.net.ConnectivityManager

fun isOnline(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return cm?.activeNetworkInfo?.isConnected == true
}
