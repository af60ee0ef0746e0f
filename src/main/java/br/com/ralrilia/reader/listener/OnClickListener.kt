/*
 * Groups two list-item callbacks. Each one receives the tapped view, its position, the book and
 * the category list, and the long-press callback also returns a Boolean.
 */
package br.com.ralrilia.reader.listener

import android.view.View
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2

// Toque e toque longo num livro de lista (FavoritesAdapter -> FavoritesFragment).
interface OnClickListener {
    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int, book2: Book2, category: List<Category2>)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(v: View?, position: Int, book2: Book2, category: List<Category2>): Boolean
    }
}
