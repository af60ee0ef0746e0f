package br.com.ralrilia.reader.ui.fragment.mainFragment.library

/**
 * Titles match the "Livros" and "Favoritos" tab labels.
 */
sealed class TabItem(val title: String) {
    data object Books: TabItem("Livros")
    data object Favorites: TabItem("Favoritos")
}
