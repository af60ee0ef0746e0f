package br.com.ralrilia.reader.ui.main

import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.ui.fragment.mainFragment.library.LibraryFragment3
import br.com.ralrilia.reader.ui.fragment.mainFragment.store.StoreFragment4
import br.com.ralrilia.reader.ui.fragment.mainFragment.support.SettingsFragment2
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.waitText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
        signInReader()
    }

    @After fun tearDown() = StubServer.stop()

    @Test fun opensOnTheStoreAndTheBottomBarSwitchesToLibraryAndSettings() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitText("Sua Estante")
            scenario.onActivity { assertTrue(it.supportFragmentManager.findFragmentByTag("STORE") is StoreFragment4) }

            scenario.onActivity { it.findViewById<View>(R.id.bnav_library).performClick() }
            rule.waitText("Livros Baixados")
            scenario.onActivity { assertTrue(it.supportFragmentManager.findFragmentByTag("LIBRARY") is LibraryFragment3) }

            scenario.onActivity { it.findViewById<View>(R.id.bnav_support).performClick() }
            rule.waitForIdle()
            scenario.onActivity {
                assertTrue(it.supportFragmentManager.findFragmentByTag("SETTINGS") is SettingsFragment2)
                assertEquals("Maria", it.findViewById<TextView>(R.id.textNameSetting).text.toString())
            }

            scenario.onActivity { it.findViewById<View>(R.id.bnav_store).performClick() }
            rule.waitText("Sua Estante")
        }
    }
}
