/*
 * Records the signed-in user's favourite flag on a book by writing a "favorities" map keyed by
 * user ID through the repository. It then reports the change on the view model's scope, either as
 * a newly created favourite or as an update.
 */
package br.com.ralrilia.reader.ui.product

import androidx.lifecycle.viewModelScope
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import kotlinx.coroutines.launch

suspend fun ProductViewModel.setFavorite(mBook: Book2, state: Boolean) {
        if(!UserManager.isSignedIn())return

        val updates = HashMap<String, Any>()
        val uid: String = UserManager.getUID() ?: return

        // With no map yet, a one-entry map is built; otherwise the user's entry is set in the
        // book's own map, which is then sent whole.
        if (mBook.favorities == null) {
            updates["favorities"] = hashMapOf(uid to state)
            repository.setFavorites(mBook, updates, state)
            viewModelScope.launch {
                favoriteViewCreated(state)
            }
        } else {
            mBook.favorities?.put(uid, state)
            updates["favorities"] = mBook.favorities!!
            repository.setFavorites(mBook, updates, state)
            viewModelScope.launch {
                favoriteViewUpdated(state)
            }
        }
    }
