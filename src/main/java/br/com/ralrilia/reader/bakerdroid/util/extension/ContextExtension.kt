/*
 * Small Context helpers: one shows a short toast, the other reports whether the system currently
 * has an active network that is connected.
 */
package br.com.ralrilia.reader.bakerdroid.util.extension

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.isNetworkConnected(): Boolean {
    val mConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mNetworkInfo = mConnectivityManager.activeNetworkInfo
    // When there is no active network, the info is null and counts as disconnected.
    if (mNetworkInfo != null) {
        return mNetworkInfo.isConnected
    } else {
        return false
    }
}
