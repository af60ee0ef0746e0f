/*
 * Small Context helpers: one shows a short toast, and the other reports whether the device has an
 * active, connected network.
 */
package br.com.ralrilia.reader.utils.extension

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

fun Context.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Returns false both when there is no active network and when one exists but is not connected.
    return (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected)
}
