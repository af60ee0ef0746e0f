/*
 * Builds IntroPagerActivity with Firebase signed out, steps through its three pages with Next,
 * then presses Finish. Each page's fragment is found by the FragmentPagerAdapter tag,
 * android:switcher:<pager id>:<position>. Its title is then compared with the expected string
 * resource.
 */
package br.com.ralrilia.reader.ui.intro

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.util.Utils
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroPagerActivityTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    /**
     * Signed out first, so the anonymous-session flag checked below comes from opening the intro.
     */
    @Before fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun showsThreePagesThenFinishOpensLoginAndMarksOpened() {
        val intro = Robolectric.buildActivity(IntroPagerActivity::class.java).setup().get()
        val pager = intro.findViewById<ViewPager>(R.id.viewPager)
        val titles = listOf(R.string.first_intro_title, R.string.second_intro_title, R.string.third_intro_title)
        titles.forEachIndexed { page, title ->
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(page, pager.currentItem)
            val fragment = intro.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$page")!!
            assertEquals(app.getString(title), fragment.requireView().findViewById<TextView>(R.id.txtTitle).text.toString())
            // Next is clicked only on pages 0 and 1; on the last page the button is hidden.
            if (page < 2) intro.findViewById<View>(R.id.introButtonNext).performClick()
        }
        assertEquals(View.GONE, intro.findViewById<View>(R.id.introButtonNext).visibility)
        // A fresh install gets the anonymous session that guest use relies on.
        assertTrue(app.getSharedPreferences("br.com.ralrilia.reader.session", Context.MODE_PRIVATE)
            .getBoolean("USER_ANONYMOUS", false))

        intro.findViewById<View>(R.id.introButtonFinish).performClick()
        assertEquals(LoginActivity2::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
        // Finish also records that the app has been opened, in the Utils.SP_FILE_NAME prefs.
        assertTrue(app.getSharedPreferences(Utils.SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean("HAS_OPENNED", false))
    }
}
