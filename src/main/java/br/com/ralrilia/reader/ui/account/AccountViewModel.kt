/*
 * Deletes the signed-in user's account and reports the outcome through one LiveData event. delete
 * checks sign-in and connectivity at once, then in viewModelScope asks the repository for a
 * server-side delete. Only when the server answers code 200 does it delete the user held by
 * UserManager. Each failure posts a DeleteResultObserver with an error string, and success posts
 * one carrying a DeleteView. Factory wires in the repository.
 */
package br.com.ralrilia.reader.ui.account

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.data.AccountDataSource
import br.com.ralrilia.reader.data.AccountRepository
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.DeleteResult
import br.com.ralrilia.reader.model.DeleteResultObserver
import br.com.ralrilia.reader.model.DeleteView
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.utils.extension.isNetworkConnected
import kotlinx.coroutines.launch
import timber.log.Timber

class AccountViewModel(private val context: Context,
                       private val repository: AccountRepository) : ViewModel() {
    /**
     * Written only inside this class, and each call to delete posts at most one event; observers
     * read it through eventDelete.
     */
    private val _eventDelete = MutableLiveData<DeleteResultObserver>()
    val eventDelete: LiveData<DeleteResultObserver> = _eventDelete


    fun delete() {
       if (UserManager.isSignedIn()) {
            if (context.isNetworkConnected()) {
                viewModelScope.launch {
                    val result = try {
                        // A null idUser makes the !! below throw inside this try, so it ends in
                        // the catch and becomes a delete_failed event, just like a failed request.
                        val idUser = Prefs(context).getUser("idUser")
                        repository.deleteRequest(idUser!!)
                    } catch (e: Exception) {
                        // Any exception from the lookup or the request becomes a Result.Error,
                        // which the outer else below turns into the generic delete_failed text,
                        // not the no_internet text.
                        Result.Error(Exception("Falha de rede"))
                    }
                    if (result is Result.Success<*>) {
                        val verify: DeleteResult = result.data as DeleteResult
                        // The server delete counts as done only on code 200; any other code, e.g.
                        // 404, posts delete_failed and leaves the local user untouched.
                        if (verify.code == 200) {
                            val user = UserManager.getUser()
                            // The local user is deleted only after the server confirms; if getUser
                            // returns null no event is posted, so the observer hears nothing.
                            user?.delete()?.continueWith {
                                if (!it.isSuccessful)
                                {
                                    Timber.tag("delete").d("failed.")
                                    _eventDelete.value = DeleteResultObserver(
                                            error = context.getString(R.string.delete_failed)
                                    )
                                }
                                if (it.isSuccessful) {
                                    Timber.tag("delete").d("successfully.")
                                    _eventDelete.value = DeleteResultObserver(
                                            success = DeleteView(context.getString(
                                                    R.string.delete_successful))
                                    )
                                }
                            }
                        } else {
                            _eventDelete.value = DeleteResultObserver(
                                    error = context.getString(R.string.delete_failed)
                            )
                        }
                    } else {
                        _eventDelete.value = DeleteResultObserver(
                                error = context.getString(R.string.delete_failed)
                        )
                    }
                }
            } else {
               // When offline no coroutine is launched and no_internet is posted at once.
               _eventDelete.value = DeleteResultObserver(
                       error = context.getString(R.string.no_internet)
                       )
           }
        } else {
           // Calling delete while signed out posts delete_failed straight away without any
           // request.
           _eventDelete.value = DeleteResultObserver(
                   error = context.getString(R.string.delete_failed)
                   )

       }
    }

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only AccountViewModel or a supertype of it can be built, each time over a new
            // AccountDataSource; any other class reaches the throw below.
            if (modelClass.isAssignableFrom(AccountViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return AccountViewModel(context, AccountRepository(AccountDataSource())) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
