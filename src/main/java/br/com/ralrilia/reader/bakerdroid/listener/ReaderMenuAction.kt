package br.com.ralrilia.reader.bakerdroid.listener

/**
 * Represents possible menu actions that can be performed
 * inside the ePub reader UI.
 */
sealed class ReaderMenuAction {
    /** Index menu action. */
    data object Index : ReaderMenuAction()

    /** Font menu action. */
    data object Font : ReaderMenuAction()

    /** Highlights menu action. */
    data object Highlights : ReaderMenuAction()
}
