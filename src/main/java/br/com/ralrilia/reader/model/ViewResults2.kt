/*
 * Groups four boolean flags, each false unless passed in.
 */
package br.com.ralrilia.reader.model

data class ViewResults2(
    val viewRemoved: Boolean = false,
    val viewDownloader: Boolean = false,
    val file: Boolean = false,
    val bought: Boolean = false
)
