package br.com.ralrilia.reader.ui.categories

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.ui.waitText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CategoryScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun listsTheBooksOfTheCategoryAndOpensOne() {
        // As the store's "Ver mais" arrow starts it.
        val intent = Intent(appContext, CategoriesActivity2::class.java)
            .putExtra("ALLCATEGORIESTEXT", "2").putExtra("ALLCATEGORIESTITLE", "Infantil")
        ActivityScenario.launch<CategoriesActivity2>(intent).use { scenario ->
            rule.waitText("Histórias à Beira do Rio")
            rule.onNodeWithText("Infantil").assertExists()
            rule.onNodeWithText("Coração Grato").assertExists()
            rule.onNodeWithText("Manhãs de Esperança").assertDoesNotExist()

            rule.onNodeWithText("Coração Grato").performClick()
            rule.waitForIdle()
            scenario.onActivity {
                val product = shadowOf(it).nextStartedActivity
                assertEquals(ProductActivity3::class.java.name, product.component?.className)
                assertEquals("105", (product.getSerializableExtra("PRODUCT") as Book2).id)
                assertEquals("Infantil", (product.getSerializableExtra("CATEGORIES") as Category2).descricao)
            }
        }
    }
}
