// Stand-in for FirebaseApp: initializeApp records the default app and its application context.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(private val context: Context) {

    companion object {
        private var default: FirebaseApp? = null

        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp? {
            // Never null here, while Firebase returns null when no options can be loaded from the
            // app's resources.
            return default ?: FirebaseApp(context.applicationContext ?: context).also { default = it }
        }
    }
}
