/*
 * Routes app launch to one of three screens based on two stored flags and the current sign-in
 * state, then finishes itself so the splash does not stay on the back stack. onCreate reads the
 * flags, writes NEW_USER as false, and picks a target. Each go*View helper starts its activity
 * with a right-to-left slide and then calls finish.
 */
package br.com.ralrilia.reader.ui.splash

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.ui.intro.IntroPagerActivity
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.util.Utils

class SplashActivity : AppCompatActivity() {
    var mHasOpened: Boolean = false
    var mHasLogged: Boolean = false
    val SPLASH_TIME_OUT: Int = 1000
    private var sharedData: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both flags default to false when their keys are absent, so a fresh install with neither
        // key set falls through to the intro screen.
        mHasLogged = Utils.readFromPreferences(applicationContext, "HAS_LOGGED", false)
        mHasOpened = Utils.readFromPreferences(applicationContext, "HAS_OPENNED", false)
        PreferenceHelper.saveCustomData(applicationContext, "NEW_USER", false)

        // Example: HAS_LOGGED true with no signed-in user goes to login, and true with a session
        // goes to main. HAS_LOGGED false with HAS_OPENNED true goes straight to main without
        // checking sign-in.
        if (mHasLogged) {
            if (!UserManager.isSignedIn()) {
                goLoginView()
            } else {
                goMainView()
            }
        } else if (mHasOpened) {
            goMainView()
        } else {
            goIntroView()
        }

    }

    override fun onStart() {
        super.onStart()
    }

    private fun openViews() {
        Handler().postDelayed({
            if (mHasOpened) {
                goMainView()
            } else {
                goIntroView()
            }
        }, SPLASH_TIME_OUT.toLong())
    }

    private fun goIntroView() {
        // is the first open
        val mainIntent: Intent = Intent(applicationContext, IntroPagerActivity::class.java)
        startActivity(mainIntent)
        // The transition is set right after startActivity so it applies to this launch. finish
        // then removes the splash, so pressing back from the new screen does not return here.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish()
    }

    private fun goMainView() {
        val mainIntent: Intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(mainIntent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish()
    }

    private fun goLoginView() {
        val mainIntent: Intent = Intent(applicationContext, LoginActivity2::class.java)
        startActivity(mainIntent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish()
    }

}
