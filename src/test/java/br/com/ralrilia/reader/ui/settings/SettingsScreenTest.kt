/*
 * Drives the settings tab of MainActivity and checks where each row leads. setUp puts the port
 * returned by StubServer.start(0) into the reader.stub.server property before any activity
 * launches, resets BillingStandIn and signs a reader in. tearDown stops the server and resets
 * BillingStandIn again. The settings helper launches MainActivity, waits for the shelf title and
 * taps the support tab; only then does it run the test's block, and it closes the activity when
 * the block ends.
 */
package br.com.ralrilia.reader.ui.settings

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.ui.about.AppAboutActivity2
import br.com.ralrilia.reader.ui.account.AccountActivity3
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.ui.policies.PrivacyPolicies2
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.signOutReader
import br.com.ralrilia.reader.ui.storedBook
import br.com.ralrilia.reader.ui.terms.UserTermsActivity2
import br.com.ralrilia.reader.ui.waitText
import br.com.ralrilia.reader.ui.waitToast
import com.android.billingclient.api.BillingStandIn
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
        BillingStandIn.reset()
        signInReader()
    }

    @After fun tearDown() {
        StubServer.stop()
        BillingStandIn.reset()
    }

    private fun settings(block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitText("Sua Estante")
            // The tab is found as a View by id rather than as a Compose node, so it is clicked on
            // the main thread through onActivity. waitForIdle lets the tab's content settle before
            // block runs.
            scenario.onActivity { it.findViewById<View>(R.id.bnav_support).performClick() }
            rule.waitForIdle()
            block(scenario)
        }

    @Test fun rowsOpenTermsPrivacyAboutAndAccount() {
        val opened = mutableListOf<Intent>()
        settings { scenario ->
            listOf(R.id.constraintLayout_information_terms_setting, R.id.constraintLayout_information_policy_setting,
                R.id.constraintLayout_information_about_setting, R.id.constraintLayout_account_data_setting).forEach { row ->
                scenario.onActivity { it.findViewById<View>(row).performClick(); opened += shadowOf(it).nextStartedActivity }
            }
        }
        // Kept in the same order as the rows above, since zip pairs intents and screens by
        // position. Each second value is text the opened screen must show.
        val screens = listOf(UserTermsActivity2::class.java to "Termos de Uso", PrivacyPolicies2::class.java to "Política de Privacidade",
            AppAboutActivity2::class.java to "Editora Exemplo", AccountActivity3::class.java to "Minha conta")
        opened.zip(screens).forEach { (intent, screen) ->
            assertEquals(screen.first.name, intent.component?.className)
            ActivityScenario.launch<android.app.Activity>(intent).use { rule.waitText(screen.second) }
        }
        // The about screen scrolls to its last entry.
        ActivityScenario.launch(AppAboutActivity2::class.java).use { rule.onNodeWithText("Desenvolvedor Web").performScrollTo() }
    }

    @Test fun restorePurchasesGivesThisReaderWhatThePlayAccountBought() {
        // Another reader on this device bought the book through Play.
        val book = storedBook("106")
        ActivityScenario.launch<ProductActivity3>(Intent(appContext, ProductActivity3::class.java).putExtra("PRODUCT", book)).use {
            rule.waitText("E-Book \$14.9")
            // Queued before the price is tapped, because launchBillingFlow takes the approval when
            // the flow starts. Without it the flow ends as USER_CANCELED and nothing is bought.
            BillingStandIn.approveNextPurchase("livro_106")
            rule.onNodeWithText("E-Book \$14.9").performClick()
            rule.waitText("BAIXAR")
        }
        val uid = signInReader()
        settings { scenario ->
            scenario.onActivity { it.findViewById<View>(R.id.constraintLayout_account_device_setting).performClick() }
            rule.waitToast("Compras restauradas")
        }
        // A true value under the new uid shows that the restore credited the earlier Play purchase
        // on this device to this reader.
        assertEquals(true, storedBook("106").purchase?.get(uid))
    }

    @Test fun supportMoreAppsAndSignInWhenSignedOut() {
        signOutReader()
        // Granted first, since the phone row is expected to start ACTION_CALL, which needs this
        // permission.
        shadowOf(appContext as android.app.Application).grantPermissions(Manifest.permission.CALL_PHONE)
        val loja = ComponentName("br.com.ralrilia.ecommerce", "br.com.ralrilia.ecommerce.Inicio")
        // Registers a launcher activity for loja, so the package manager reports that app as
        // present and its row starts it directly. The row for the app that is not registered opens
        // a Play listing instead.
        shadowOf(appContext.packageManager).apply {
            addActivityIfNotPresent(loja)
            addIntentFilterForActivity(loja, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val opened = mutableListOf<Intent>()
        settings { scenario ->
            listOf(R.id.constraintLayout_support_whatsApp_setting, R.id.constraintLayout_support_phone_setting,
                R.id.constraintLayout_more_app_cpbLoja_setting, R.id.constraintLayout_more_novoHinario_setting).forEach { row ->
                scenario.onActivity { it.findViewById<View>(row).performClick(); opened += shadowOf(it).nextStartedActivity }
            }
            scenario.onActivity {
                // Signed out, the account row must be visible. Its click shows a dialog whose
                // positive button leads to the login screen.
                assertEquals(View.VISIBLE, it.findViewById<View>(R.id.constraintLayout_account_setting).visibility)
                it.findViewById<View>(R.id.constraintLayout_account_setting).performClick()
            }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            scenario.onActivity { opened += shadowOf(it).nextStartedActivity }
        }
        // The store row's intent has ACTION_MAIN and no data, because it starts the registered
        // launcher activity rather than a URI.
        assertEquals(listOf(Intent.ACTION_VIEW to Uri.parse("https://api.whatsapp.com/send?phone=+55 15900000000"),
            Intent.ACTION_CALL to Uri.parse("tel:08000000000"), Intent.ACTION_MAIN to null,
            Intent.ACTION_VIEW to Uri.parse("https://play.google.com/store/apps/details?id=br.com.ralrilia.newhymnal")),
            opened.take(4).map { it.action to it.data })
        assertEquals(loja, opened[2].component)
        assertEquals(LoginActivity2::class.java.name, opened[4].component?.className)
    }
}
