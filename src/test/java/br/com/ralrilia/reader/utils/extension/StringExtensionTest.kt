/*
 * Checks the String extensions for name and email rules, accent removal and JSON cleanup against
 * fixed inputs, including the empty string for both rules.
 */
package br.com.ralrilia.reader.utils.extension

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringExtensionTest {

    @Test
    fun nameRuleTakesAccentedLettersAndSpacesOnly() {
        assertTrue("José Conceição".isNameValid())
        assertFalse("Ana2".isNameValid())
        assertFalse("".isNameValid())
    }

    @Test
    fun emailRuleRejectsEmptyAndMalformed() {
        assertTrue("leitor@escola.com.br".isEmailValid())
        assertFalse("".isEmailValid())
        assertFalse("leitor@".isEmailValid())
    }

    @Test
    fun unaccentDropsMarksAndCleanupJsonStripsQuotesSlashesAndBreaks() {
        assertEquals("acao e opcao", "ação e opção".unaccent())
        // The quoted a/b followed by CR LF and two spaces gives ab c: the quotes and slash go, and
        // the break with its indent becomes one space.
        assertEquals("ab c", "\"a/b\r\n  c\"".cleanupJson())
    }
}
