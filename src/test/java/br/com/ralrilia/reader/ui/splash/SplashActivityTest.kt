/*
 * Checks which activity SplashActivity starts as flags in two preference files change within one
 * test. A fresh install goes to the intro, HAS_OPENNED set goes to the main screen, and HAS_LOGGED
 * set with no signed-in session goes to login. Each step builds a new splash over the flags
 * written before it, so the steps only work in this order.
 */
package br.com.ralrilia.reader.ui.splash

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import br.com.ralrilia.reader.MainApplication
import br.com.ralrilia.reader.ui.intro.IntroPagerActivity
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    private fun route(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        // The routing must be done by create() alone: the splash is already finishing, and its
        // started intent is read right after.
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun routesFreshInstallToIntroOpenedToMainAndLostSessionToLogin() {
        assertSame(app, MainApplication.getInstance())
        assertEquals(IntroPagerActivity::class.java.name, route())

        val prefs = app.getSharedPreferences(Utils.SP_FILE_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean("HAS_OPENNED", true).commit()
        assertEquals(MainActivity::class.java.name, route())

        prefs.edit().putBoolean("HAS_LOGGED", true).commit()
        // No session stored is no signed-in reader.
        assertEquals(LoginActivity2::class.java.name, route())
        app.getSharedPreferences("br.com.ralrilia.reader.session", Context.MODE_PRIVATE)
            .edit().putBoolean("USER_ANONYMOUS", true).commit()
        assertEquals(LoginActivity2::class.java.name, route())
    }
}
