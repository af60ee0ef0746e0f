package br.com.ralrilia.reader.ui.search

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import com.google.firebase.firestore.FirebaseFirestore

class SearchActivity2 : ComponentActivity() {

    private val viewModel: SearchViewModel by viewModels { SearchViewModel.Factory(this) }

    private val db = FirebaseFirestore.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // These loads run on every onCreate, including recreation after rotation, while the
        // ViewModel from viewModels() is kept across it.
        viewModel.loadBooks()
        viewModel.getSearchHistory_2();
        viewModel.getCategory();
        setContent {
            CPBBooksTheme {

                // Back goes through the dispatcher so registered callbacks run first.
                SearchScreen(viewModel = viewModel, onBack = { onBackPressedDispatcher.onBackPressed() }, onSearch = { query -> viewModel.doSearch(query) })
            }
        }
    }
}
