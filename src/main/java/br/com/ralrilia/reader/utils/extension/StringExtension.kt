/*
 * String checks and cleanup: strips accents, validates email addresses and plain-letter names, and
 * flattens a quoted JSON-like string onto one line.
 */
package br.com.ralrilia.reader.utils.extension

import android.util.Patterns
import br.com.ralrilia.reader.util.Constants
import java.text.Normalizer

fun CharSequence.unaccent(): String {
    // NFD splits a letter such as "é" into "e" plus a combining mark, so REGEX_UNACCENT can remove
    // the mark.
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
    return Constants.REGEX_UNACCENT.replace(temp, "")
}

fun CharSequence.isEmailValid() = isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Accents are removed first, so "José" is tested as "Jose"; empty text, digits, hyphens and
 * apostrophes all fail the match.
 */
fun CharSequence.isNameValid(): Boolean {
    val textWithoutAccents = this.unaccent()
    // \p{Alpha} don't accept (ç,ã,õ,é,í,ó,ú,â,ê,ô)
    return Regex("[a-zA-Z ]+").matches(textWithoutAccents)
}

/**
 * Strips one surrounding quote pair, turns line breaks into spaces, removes every backslash and
 * slash, then trims and collapses runs of spaces.
 */
fun String.cleanupJson(): String {
    return this
        .replace("^\"|\"$".toRegex(), "")
        // Remover quebras de linha, \ e /
        .replace(Regex("\\r\\n|\\r|\\n|\n|\r"), " ")
        .replace("\\","").replace("/","")
        .trim()
        // Substituir múltiplos espaços por um único espaço
        .replace(Regex(" +"), " ")
}
