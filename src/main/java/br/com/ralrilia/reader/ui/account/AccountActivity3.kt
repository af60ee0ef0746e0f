package br.com.ralrilia.reader.ui.account

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme

/**
 * Compose account screen that uses the same view model and factory as the view-based screen.
 */
class AccountActivity3 : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val viewModel =
            ViewModelProvider(this, AccountViewModel.Factory(this))[AccountViewModel::class.java]
        setContent {
            CPBBooksTheme {
                // Back just finishes this activity.
                AccountScreen(onNavigateUp = { finish() }, model = viewModel)
            }
        }
    }
}
