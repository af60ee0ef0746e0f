/*
 * Hosts the Compose TermsScreen inside the app theme with edge-to-edge drawing. It passes
 * TermsScreen a callback that finishes this activity when the screen asks to go back.
 */
package br.com.ralrilia.reader.ui.terms

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme

class UserTermsActivity2: ComponentActivity() {

    val onBackPressed: () -> Unit = {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            CPBBooksTheme {
                TermsScreen(onBackPressed)
            }
        }
    }

}
