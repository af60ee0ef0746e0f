package br.com.ralrilia.reader.ui.product

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import br.com.ralrilia.reader.utils.FUtils

class ProductActivity3 : ComponentActivity() {

    var book: Book2? = null
    var category: Category2? = null
    lateinit var productViewModel: ProductViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        if(intent != null && intent.extras != null){
            // Category is optional; without it the screen below falls back to an empty
            // Category2().
            category = intent.extras?.getSerializable("CATEGORIES") as Category2?
            book = intent.extras?.getSerializable("PRODUCT") as Book2
            FUtils.instance().sendEventViewItem(book?: return)
            val pv = ViewModelProvider(this, ProductViewModel.Factory(
                this, this, book?: return
            ))
            // The provider keeps one ProductViewModel per activity across configuration changes;
            // the factory builds it only the first time.
            productViewModel = pv[ProductViewModel::class.java]
        }
        setContent {
            CPBBooksTheme {
                val context = LocalContext.current
                val modifier = Modifier.fillMaxSize()
                // book is non-null only when the extras branch above also set productViewModel, so
                // the lateinit is never read before it is initialised.
                book?.let { saach ->
                    category?.let {
                        ProductScreen(
                            modifier = modifier,
                            finish = { finish() },
                            book = saach,
                            category = it,
                            context = context,
                            productViewModel = productViewModel
                        )
                    }?: ProductScreen(
                        modifier = modifier,
                        finish = { finish() },
                        book = saach,
                        category = Category2(),
                        context = context,
                        productViewModel = productViewModel
                    )
                }
            }
        }
    }

}
