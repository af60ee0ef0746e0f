/*
 * Activity that shows the privacy policy through the Compose WebPageScreen, under the app theme.
 */
package br.com.ralrilia.reader.ui.policies

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.ralrilia.reader.ui.terms.WebPageScreen
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import br.com.ralrilia.reader.util.Utils

class PrivacyPolicies2 : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            CPBBooksTheme {
                // The trailing lambda calls finish(), so leaving the page closes this activity and
                // returns to the previous screen.
                WebPageScreen("Política de Privacidade", Utils.POLITIC_PRIVACY_POLITCS) { finish() }
            }
        }
    }
}
