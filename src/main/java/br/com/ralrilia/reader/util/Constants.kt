package br.com.ralrilia.reader.util

/**
 * Constants shared by the utils extensions.
 */
object Constants {
    /** Combining diacritical marks left by Normalizer NFD, so removing them drops the accents. */
    val REGEX_UNACCENT = "\\p{InCombiningDiacriticalMarks}+".toRegex()
}
