/*
 * Launches CategoriesActivity2 with the extras the store passes, waits for the category's books,
 * and clicks one to check the product intent. A second launch with no extras only waits until no
 * progress indicator is left in the semantics tree.
 */
package br.com.ralrilia.reader.ui.categories

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.assertOpensProduct
import br.com.ralrilia.reader.ui.waitText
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
            // A title from outside this category must not be listed.
            rule.onNodeWithText("Manhãs de Esperança").assertDoesNotExist()

            rule.onNodeWithText("Coração Grato").performClick()
            rule.waitForIdle()
            // The product screen receives both the book and the category it was listed under.
            scenario.onActivity { assertOpensProduct(shadowOf(it).nextStartedActivity, "105", "Infantil") }
        }
        // Opened with no category, the spinner goes once the categories have loaded.
        ActivityScenario.launch(CategoriesActivity2::class.java).use {
            // Any node with ProgressBarRangeInfo is a Compose progress indicator, so none left
            // means the spinner is gone.
            rule.waitUntil(5_000) { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        }
    }
}
