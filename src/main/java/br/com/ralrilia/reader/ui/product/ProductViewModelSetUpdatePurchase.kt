/*
 * Marks a book as bought by the current user and turns the outcome into voucher and button states.
 * It sends the repository a "purchase" map that includes this user's ID, then maps the result to
 * view states. A missing user or book, or any exception thrown on the way, ends in a voucher
 * error.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.listener.APIResult
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.ui.ButtonAction
import br.com.ralrilia.reader.ui.ButtonState
import br.com.ralrilia.reader.ui.VoucherState

suspend fun ProductViewModel.setUpdatePurchase(book: Book2?) {
        try {
            val uid: String = UserManager.getUID()
                ?: throw Exception("Usuário não encontrado")

            if (book == null) throw Exception("Livro não encontrado")

            val updates: Map<String, Any> = HashMap()

            // An existing map is changed in place on the book, so other users' entries are kept
            // and sent along.
            if (book.purchase != null) {
                book.purchase!![uid] = true
                (updates as HashMap<String, Any>)["purchase"] = book.purchase!!
            } else {
                (updates as HashMap<String, Any>)["purchase"] = hashMapOf(uid to true)
            }

            val result = repository.updatePurchases2(book, updates)

            // Only Success switches the button to download; Failure shows its message, and any
            // other result shows a generic error.
            if (result is APIResult.Success) {
                _voucherState.value = VoucherState.Success("Livro adicionado à sua biblioteca!")
                _buttonState.value = ButtonState.Ready("BAIXAR", ButtonAction.Download)
            }else if (result is APIResult.Failure) {
                _voucherState.value = VoucherState.Error(result.message)
            } else {
                _voucherState.value = VoucherState.Error("Erro desconhecido")
            }

        } catch (e: Exception) {
            _voucherState.value = VoucherState.Error(e.message ?: "Erro ao atualizar compra")
        }
    }
