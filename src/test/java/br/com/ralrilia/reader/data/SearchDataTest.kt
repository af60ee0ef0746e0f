/*
 * Loads the whole books collection through SearchRepository and filters it with getData. Ids are
 * sorted before comparing, so the order Firestore returns has no effect. Each search call reloads
 * the collection, so the tests share no loaded state.
 */
package br.com.ralrilia.reader.data

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search over the books as SearchViewModel.loadBooks loads them, matched as doSearch asks. */
@RunWith(RobolectricTestRunner::class)
class SearchDataTest {

    private val repository = SearchRepository(SearchDataSource())

    private fun search(query: String): List<String> = runBlocking {
        val books = repository.getAll(FirebaseFirestore.getInstance().collection("books"))
        // Sorting makes the expected lists independent of the order getData returns.
        repository.getData(books, query).map { it.id }.sorted()
    }

    @Test
    fun titleSubstringMatchesWhateverTheAccentsAndCase() {
        assertEquals(listOf("103"), search("HISTORIAS"))
        assertEquals(listOf("105"), search("coracao grato"))
        assertEquals(listOf("104"), search("Família"))
    }

    @Test
    fun oneCharacterMatchesAnyTitleHoldingIt() {
        // A single character must match every title that contains it; here that is ids 101 and
        // 105.
        assertEquals(listOf("101", "105"), search("ç"))
    }

    @Test
    fun fuzzyMatchNeedsTheLettersInTitleOrder() {
        // The letters j, d, p appear in that order in one title; reversed, as pdj below, nothing
        // matches.
        assertEquals(listOf("102"), search("jdp"))
        assertEquals(listOf("104"), search("hrm"))
        assertEquals(emptyList<String>(), search("pdj"))
    }

    @Test
    fun inactiveBooksAreSkipped() {
        // "Caminhos do Saber" (106) is the only title holding "do saber", and it is inactive.
        assertEquals(emptyList<String>(), search("do saber"))
        // cmh fits the letters of the inactive title in order, yet that book still stays out.
        assertEquals(emptyList<String>(), search("cmh"))
    }
}
