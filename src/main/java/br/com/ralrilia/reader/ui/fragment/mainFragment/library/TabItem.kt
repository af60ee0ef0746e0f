package br.com.ralrilia.reader.ui.fragment.mainFragment.library

// Fora do build: outra versão de TabItem; a LibraryScreen usa a do LibraryFragment3.kt.

/**
 * Titles match the "Livros" and "Favoritos" tab labels.
 */
sealed class TabItem(val title: String) {
    data object Books: TabItem("Livros")
    data object Favorites: TabItem("Favoritos")
}
