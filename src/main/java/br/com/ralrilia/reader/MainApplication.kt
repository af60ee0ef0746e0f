/*
 * Hilt application entry point that, on creation, stores itself for the static accessor,
 * initialises UserManager with this context and takes the Firebase Analytics handle. It then
 * plants the Timber tree. getInstance returns null until onCreate has run.
 */
package br.com.ralrilia.reader

import android.app.Application
import br.com.ralrilia.reader.manager.user.UserManager

import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

import dagger.hilt.android.HiltAndroidApp

import java.util.HashMap

import timber.log.Timber

@HiltAndroidApp(Application::class)
class MainApplication : Hilt_MainApplication() {

    companion object {
        private var mInstance: MainApplication? = null

        @Synchronized
        fun getInstance(): MainApplication? {
            return mInstance
        }
    }

    enum class TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    internal var mTrackers = HashMap<TrackerName, Tracker>()
    private val PROPERTY_ID = "UA-00000000-0"
    private var mAuth: FirebaseAuth? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate() {
        // Set before UserManager.instance, so code reached from that call can already get this
        // object through getInstance.
        mInstance = this
        // init UserManager
        UserManager.instance(this)

        firebaseAnalytics = Firebase.analytics

        super.onCreate()

        // From here on, Timber calls reach CrashReportingTree, whose log drops them.
        Timber.plant(CrashReportingTree())

    }

}
