/*
 * Button is either loading, or ready with a label, optional action and enabled flag.
 */
package br.com.ralrilia.reader.ui

sealed class ButtonState {
    data object Loading : ButtonState()

    data class Ready(
        val text: String,
        val action: ButtonAction? = null,
        val isEnabled: Boolean = true
    ) : ButtonState()
}
