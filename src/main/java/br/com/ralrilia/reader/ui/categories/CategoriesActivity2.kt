package br.com.ralrilia.reader.ui.categories

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.EdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme

class CategoriesActivity2 : ComponentActivity() {

    lateinit var categoriesViewModel: CategoriesViewModel

    /**
     * Handed to the screen so back navigation inside Compose closes this activity.
     */
    val onBackPressed: () -> Unit = {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var categoriesTitle: String? = null
        var categoryId: String? = null

        EdgeToEdge.enable(this)
        if (intent != null) {
            // as? gives null when the extra is absent or not a String, so the screen must accept a
            // null id and title.
            categoryId = intent.extras?.getSerializable("ALLCATEGORIESTEXT") as? String
            categoriesTitle = intent.extras?.getSerializable("ALLCATEGORIESTITLE") as? String
        }

        // The provider returns the same view model across configuration changes of this activity.
        categoriesViewModel = ViewModelProvider(
            this, CategoriesViewModel.Factory(this)
        )[CategoriesViewModel::class.java]

        setContent {
            CPBBooksTheme {
                CategoriesScreen(
                    categoryId = categoryId,
                    title = categoriesTitle,
                    model = categoriesViewModel,
                    onBackPressed = onBackPressed,
                    context = LocalContext.current
                )
            }
        }
    }
}
