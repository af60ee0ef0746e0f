/*
 * Runs SearchActivity2 under Robolectric through two visits in one test. A query must list only
 * its matching title, be saved to the history, and open the product screen when that title is
 * tapped. A second launch must then show the saved query and suggest its book, so the two launches
 * have to keep this order.
 */
package br.com.ralrilia.reader.ui.search

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.bakerdroid.util.Prefs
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
class SearchScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    /** Types the query once the catalogue has loaded (its progress bar is gone) and presses the search key. */
    private fun search(query: String) {
        // waitUntil throws if a node with ProgressBarRangeInfo is still present after 5,000 ms.
        rule.waitUntil(5_000) { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput(query)
        rule.onNode(hasSetTextAction()).performImeAction()
    }

    @Test fun queryFindsTheBookKeepsTheHistoryAndOpensTheProduct() {
        ActivityScenario.launch(SearchActivity2::class.java).use { scenario ->
            search("jardim")
            rule.waitText("Resultados")
            rule.onNodeWithText("O Jardim das Promessas").assertExists()
            rule.onNodeWithText("Manhãs de Esperança").assertDoesNotExist()
            // The history is polled rather than read once, so the test waits up to 5,000 ms for
            // the query to reach the stored entries.
            rule.waitUntil(5_000) { Prefs(appContext).getHistory("SEARCHHISTORYKEY").any { it.query == "jardim" } }

            rule.onNodeWithText("O Jardim das Promessas").performClick()
            rule.waitForIdle()
            // nextStartedActivity is the intent the click started, checked against book 102 in
            // Devocionais.
            scenario.onActivity { assertOpensProduct(shadowOf(it).nextStartedActivity, "102", "Devocionais") }
        }
        // A new visit lists the saved search and suggests its book.
        ActivityScenario.launch(SearchActivity2::class.java).use {
            rule.waitText("Buscas recentes")
            rule.onNodeWithText("jardim").assertExists()
            rule.waitText("Sugestões")
            rule.onNodeWithText("O Jardim das Promessas").assertExists()
        }
    }
}
