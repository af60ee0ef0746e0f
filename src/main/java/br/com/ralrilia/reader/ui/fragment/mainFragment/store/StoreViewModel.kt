/*
 * Loads store content for a screen and publishes it through three nullable state flows: books with
 * categories, banners, and reading progress. Each loader runs in viewModelScope and writes one
 * result object, so collectors see null until the first load finishes and then only the latest
 * value. The dynamic-link methods check an incoming link against book and category lists the
 * caller has already loaded, and open a product screen only when both match. Every navigation
 * method starts activities from the stored context, so that context must be current when they run.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import br.com.ralrilia.reader.data.StoreDataSource
import br.com.ralrilia.reader.data.StoreRepository
import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Banner
import br.com.ralrilia.reader.model.BannerResult
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.Progress
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.model.StoreResult
import br.com.ralrilia.reader.service.callback.APIListener
import br.com.ralrilia.reader.ui.product.ProductActivity2
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.util.Utils

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The context is used to start activities, so it must be able to launch them. The fragment sets
 * it again to its current Activity on creation, so a recreated Activity replaces the destroyed one.
 * The factory passes the application context to the data source.
 */
class StoreViewModel(
    /// context
    var context: Context,
    /// repository
    private val repository: StoreRepository
) : ViewModel() {
    /// state
    private val _eventStore = MutableStateFlow<StoreResult?>(null)
    /**
     * Read-only view of the book-and-category result, which only getAllBooks sets.
     */
    val eventStore: StateFlow<StoreResult?> = _eventStore
    /// state
    private val _eventBanner = MutableStateFlow<BannerResult?>(null)
    /**
     * Holds either a banner payload or an error message, set from the repository listener
     * callbacks in getBanners.
     */
    val eventBanner: StateFlow<BannerResult?> = _eventBanner
    /// state
    private val _eventProgress = MutableStateFlow<Progress?>(null)
    /**
     * Stays null when no user is signed in, because getProgressBook3 returns before writing.
     */
    val eventProgress: StateFlow<Progress?> = _eventProgress

    /// getAllBooks
    fun getAllBooks() {
        // The categories are fetched only after the books arrive. Both go out in one StoreResult,
        // so collectors never see books without categories.
        viewModelScope.launch {
            /// obtendo todos os livros
           val itemsBooks = repository.getAllBooks(mBooksQuery = Utils.query())
            /// obtendo todas as categorias
            val itemsCategory = repository.getCategory()
            /// get
            _eventStore.value = StoreResult(bookAll = itemsBooks, category2 = itemsCategory)
        }
    }

    /// get banners
    fun getBanners() {
        // The value is set inside the listener and not after the call returns, so the banner state
        // changes whenever the repository calls back.
        viewModelScope.launch {
            // This only catches exceptions thrown while getBanners is being called. Failures
            // reported through onFailure arrive as the error result.
            try {
                /// obtendo os banners
                repository.getBanners(
                    mJson = JsonHelper.getBanner(),
                    listener = object : APIListener<Banner> {
                        // The status code is ignored. Any success wraps the banner unchanged.
                        override fun onSuccess(result: Banner, statusCode: Int) {
                            /// success
                            _eventBanner.value = BannerResult(result)
                        }

                        // The repository's message is dropped, and the UI gets a fixed error text.
                        override fun onFailure(message: String) {
                            /// error
                            _eventBanner.value = BannerResult(error = "Falha ao obter banners")
                        }
                    })
            } catch (e: Exception) {
                /// logger
                Log.d("exception", e.message.toString())
            }
        }
    }

    /// get progress
    fun getProgressBook3() {
        // A caught exception, including a failed cast, writes its message into Progress.error, so
        // the UI gets a result instead of silence.
        viewModelScope.launch {
            /// try catch
            try {
                /// validando user
                if (!UserManager.isSignedIn()) {
                    /// return
                    return@launch
                }
                /// get progress; a non-success result fails the cast and is reported as an error
                val result = repository.getProgressBook2() as Result.Success<*>
                /// result
                val listProgress: List<com.google.firebase.firestore.DocumentSnapshot>? =
                    result.data as List<com.google.firebase.firestore.DocumentSnapshot>?
                /// get data
                _eventProgress.value = Progress(listProgress = listProgress)
            } catch (e: Exception) {
                /// logger
                Log.d("exception", e.message.toString())
                /// error
                _eventProgress.value = Progress(error = e.message.toString())
            }
        }
    }

    /// dinamic link
    fun getDynamicLink(bookList: List<Book2>, categoryList: List<Category2>) {
        // The ProductActivity3 intent is only handed to the repository to resolve the link. The
        // screen that actually opens is ProductActivity2.
        viewModelScope.launch {
            /// intent product
            val intent = Intent(context, ProductActivity3::class.java)
            /// repository data
            when (val result = repository.getDynamicLink(intent = intent)) {
                is Result.Success -> {
                    /// link
                    val deepLink: Uri? = result.data.link
                    /// validation
                    if (deepLink != null) {
                        /// key id
                        val id = deepLink.getQueryParameter("id") ?: ""
                        /// validation product
                        val book = bookList.find { s -> s.id == id }
                        // The book is matched by the link's "id" parameter against the caller's
                        // list. If nothing matches, nothing opens. Its category is then matched by
                        // text, so a categoryId of 5 must equal a documentId of "5".
                        if (book != null) {
                            /// validation category
                            val category = categoryList.find {
                                /// compare
                                s -> s.documentId == book.categoryId.toString()
                            }
                            /// validation category
                            if (category != null) {
                                /// intent product activity
                                context.startActivity(Intent(context, ProductActivity2::class.java)
                                    .putExtra("PRODUCT", book)
                                    .putExtra("CATEGORIES", category.descricao)
                                )
                            }
                        }
                    }
                }
                is Result.Error -> {
                    // A failed link lookup is only logged, and no screen opens.
                    Log.w(TAG, "getDynamicLink:onFailure")
                }
            }
        }
    }

    /// check app
    fun checkApp(appId: String) {
        //Check app is install
        val manager = context.packageManager
        /// get
        val appIntent = manager.getLaunchIntentForPackage(appId)
        /// validation
        if (appIntent != null) {
            //if app installed open activity
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_ACTIVITY_NEW_TASK lets this start work even when the context is not an
            // Activity.
            ContextCompat.startActivity(context, appIntent, null)
            // The return stops the Play Store fallback from also opening once the installed app
            // has launched.
            return
        }
        //if apps not exist open play store page of the app
        val intent = Intent(Intent.ACTION_VIEW).apply {
            /// add flag
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            /// add data
            data = Uri.parse("https://play.google.com/store/apps/details?id=$appId")
        }
        /// start
        ContextCompat.startActivity(context, intent, null)
    }

    /// dinamic link
    fun getDynamicLinkFromFirebase(bookList: List<Book2>, categoryList: List<Category2>) {
        /// intent product
        val intent = Intent(this.context, ProductActivity3::class.java)
        /// get dinamic link
        FirebaseDynamicLinks.getInstance()
            				.getDynamicLink(intent)
            				.addOnSuccessListener(this.context as AppCompatActivity) {
            // Registering the listener against the Activity ties it to that Activity's lifecycle.
            // The cast throws if the context is not an AppCompatActivity.
            pendingDynamicLinkData ->
             /// link
            val deepLink: Uri? = pendingDynamicLinkData?.link
                /// validation
                if (deepLink != null) {
                    /// key id
                    val id = deepLink.getQueryParameter("id") ?: ""
                    /// key image
                    val image = deepLink.getQueryParameter("image")
                    /// validation product
                    val book = bookList.find { s -> s.id == id }
                    // The matching rules are the same as in getDynamicLink. Here, though, the
                    // target is ProductActivity3, and CATEGORIES carries the whole category object
                    // instead of its description.
                    if (book != null) {
                        /// validation category
                        val category = categoryList.find {
                            /// compare
                            s -> s.documentId == book.categoryId.toString()
                        }
                        /// validation category
                        if (category != null) {
                            /// intent product activity
                            this.context.startActivity(
                                Intent(this.context, ProductActivity3::class.java)
                                    .putExtra("PRODUCT", book)
                                    .putExtra("CATEGORIES", category)
                            )
                        }
                    }
                }
        }.addOnFailureListener { e -> Timber.tag(TAG).w(e, "getDynamicLink:onFailure") }
    }

    /// factory class
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        /// create
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom accepts StoreViewModel itself or any supertype requested from this
            // factory.
            if (modelClass.isAssignableFrom(StoreViewModel::class.java)) {
                // The cast is unchecked, but the check above makes sure T can hold a
                // StoreViewModel.
                @Suppress("UNCHECKED_CAST")
                /// viewmodel
                return StoreViewModel(context, StoreRepository(StoreDataSource(context.applicationContext))) as T
            }
            // Any other class the provider asks for fails straight away, so the factory serves
            // only this view model.
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
