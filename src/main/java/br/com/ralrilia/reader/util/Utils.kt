/*
 * Gathers app-wide helpers in one singleton object: preference storage in a single private file,
 * paths and deletion for downloaded books, Firestore queries and writes, accent stripping for
 * search, cached and rounded image loading, and sharing or opening books through dynamic links.
 * Two pieces of state are shared by every caller. One is an in-memory bitmap cache sized once,
 * when the object is first used. The other is a character map for accent removal, built on first
 * use. Image loading checks the cache before starting a background thread, and the thread hands
 * its result back to the view through the view's main-thread queue. Shared links carry a book id,
 * which the receiving side matches against loaded book and category lists to open the product
 * screen.
 */
package br.com.ralrilia.reader.util

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.LruCache
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.lifecycle.LifecycleCoroutineScope
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.SearchItem
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.ui.product.ProductActivity2
import br.com.ralrilia.reader.ui.product.ProductActivity3
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.ktx.Firebase
import java.io.File
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL

object Utils {

    //TAGS
    const val ISLOGGED = "IS_USER_LOGGED"
    /**
     * Preference keys and the single file name used by every saveToPreference and
     * readFromPreferences overload; values stored under one file name are not seen if SP_FILE_NAME
     * changes.
     */
    const val LASTEMAILLOGGED = "LASTEMAILLOGGED"
    const val SP_FILE_NAME = "br.com.ralrilia.reader3"

    //POLITICS
    const val POLITIC_USE_TERMS = "http://link.bookstore.example/181b02"
    const val POLITIC_PRIVACY_POLITCS = "http://link.bookstore.example/f3dbb2"

    /**
     * Bitmaps keyed by their download URL; entry sizes are counted in kilobytes, so the limit set
     * in init is a memory budget rather than an entry count.
     */
    private val memoryCache: LruCache<String, Bitmap>
    /**
     * Stays null until the first removeAccents call, which fills it; later calls reuse the same
     * map.
     */
    private var MAP_NORM: MutableMap<Char, Char>? = null

    init {
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes, and an eighth of that
        // becomes the budget: a 256 MB heap gives 262144 KB and a 32768 KB cache.
        val maxMemory: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        val cacheSize = maxMemory / 8
        memoryCache = object : LruCache<String, Bitmap>(cacheSize) {
            override fun sizeOf(key: String, bitmap: Bitmap): Int {
                // Must use the same unit as cacheSize; a 1000x1000 ARGB_8888 bitmap holds
                // 4,000,000 bytes and counts as 3906 KB.
                return bitmap.byteCount / 1024
            }
        }
    }

    fun tintMyDrawable(drawable: Drawable, color: Int): Drawable {
        // The tint is set on the object returned by wrap, which may be a wrapper rather than the
        // drawable passed in, so callers must use the returned drawable.
        var wrappedDrawable: Drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, color)
        // SRC_IN paints the tint color only where the drawable has alpha, keeping its shape but
        // replacing its colors.
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
        return wrappedDrawable
    }

    /**
     * Each check compares the running SDK level with a fixed platform version code, so the result
     * stays the same for the life of the process.
     */
    fun isKikat() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    fun isLollipopOrUpper() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    fun isNougatOrHigher() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    fun isNetworkingConnected(context: Context): Boolean {
        val cm: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network; otherwise the active network must be both
        // available and connected.
        return cm.activeNetworkInfo != null &&
                cm.activeNetworkInfo!!.isAvailable &&
                cm.activeNetworkInfo!!.isConnected
    }

    /*
    **    PARA SALVAR CONFIGURAÇÕES COM O SHARED PREFERENCES
     */
    fun saveToPreference(context: Context, key: String, value: String) {
        // apply() persists in the background, so the call returns before the disk write finishes,
        // while later reads in this process already see the new value.
        val sharedPreference = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Uses the same file and apply() behaviour as the String overload; reading this key back
     * through an overload of another type throws ClassCastException.
     */
    fun saveToPreference(context: Context, key: String, value: Int) {
        val sharedPreference = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun saveToPreference(context: Context, key: String, value: Boolean) {
        val sharedPreference = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * The context parameter is nullable but is dereferenced with !!, so a null context throws
     * NullPointerException; the default is returned only when the key is absent.
     */
    fun readFromPreferences(context: Context?, key: String, defaultValue: String): String? {
        val sharedPreference: SharedPreferences =
            context!!.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        return sharedPreference.getString(key, defaultValue)
    }

    fun readFromPreferences(context: Context?, key: String, defaultValue: Boolean): Boolean {
        val sharedPreference: SharedPreferences =
            context!!.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        return sharedPreference.getBoolean(key, defaultValue)
    }

    fun readFromPreferences(context: Context?, key: String, defaultValue: Int): Int {
        val sharedPreference: SharedPreferences =
            context!!.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        return sharedPreference.getInt(key, defaultValue)
    }

    /**
     * Builds the book location under the app's private files directory: bookId 42 gives
     * <filesDir>/books/42.epub.
     */
    fun getPath(context: Context, bookId: String): String {
        return context.filesDir.toString() + "/books/" + bookId + ".epub"
    }

    fun fileExists(filePath: String): Boolean {
        val file = File(filePath)
        return file.exists()
    }

    /**
     * Returns false when the path has no parent, such as a bare file name.
     */
    fun parentDirExists(filePath: String): Boolean {
        val file = File(filePath).parentFile
        return file != null && file.exists()
    }

    /**
     * Deletes depth-first so each directory is already empty when its own delete runs; a missing
     * dir does nothing, and the results of individual deletes are ignored.
     */
    fun deleteDir(dir: File) {
        if (dir.exists()) {
            val children = dir.listFiles()
            for (i in children.indices) {
                if (children[i].isDirectory) {
                    deleteDir(children[i])
                } else {
                    children[i].delete()
                }
            }
            dir.delete()
        }
    }

    /**
     * Returns true whenever the file existed, regardless of what delete reports, and returns false
     * only when the file was absent.
     */
    fun deleteFile(dir: File): Boolean {
        val path = dir.absolutePath
        if (fileExists(path)) {
            dir.delete()
            return true
        }
        return false
    }

    /**
     * Merges purchase.<uid> = true into each book document in MainActivity.bookList, one write per
     * book, and leaves other entries in each purchase map untouched; without a user id it does
     * nothing.
     */
    fun giveAllBooks() {
        val user = UserManager.getUID()
        if (user != null) {
            val map: MutableMap<String, Any> = HashMap()
            val map2: MutableMap<String, Boolean> = HashMap()
            for (i in MainActivity.bookList.indices) {
                map2[user] = true
                map["purchase"] = map2
                // Writes are asynchronous and independent of each other; the listeners only log,
                // so a book whose write fails is not retried.
                FirebaseFirestore.getInstance().collection("books")
                    .document(MainActivity.bookList.get(i).documentID)
                    .set(map, SetOptions.merge())
                    .addOnSuccessListener {
                        Log.e(
                            "giveAllBooks",
                            "DocumentoSnapshot escrito com sucesso!"
                        )
                    }
                    .addOnFailureListener { e ->
                        Log.e(
                            "giveAllBooks",
                            "Erro ao escrever no documento"
                        )
                    }
            }
        }
    }

    /**
     * Asks only when the permission is not already held; the answer arrives later in the
     * activity's permission-result callback with request code 1.
     */
    fun requestStoragePermissionGranted(activity: AppCompatActivity) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            Log.v("Permission", "Permission is granted")
        } else {
            Log.v("Permission", "Permission is revoked")
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
            )
        }
    }

    fun query(): Query {
        //Habilita o off-line
        val settings = FirebaseFirestoreSettings.Builder()
            .setPersistenceEnabled(true)
            .setHost("firestore.googleapis.com")
            .setSslEnabled(true)
            .build()
        // Turns on the local cache so the query below can serve earlier results while offline.
        FirebaseFirestore.getInstance().firestoreSettings = settings

        //Filtra a coleção de livros para que apenas os livros que estão em modo "active" apareçam na tela
        val query: Query = FirebaseFirestore.getInstance().collection("books")
            .whereEqualTo("active", true)
            .orderBy("order", Query.Direction.DESCENDING)
        return query
    }

    fun removeAccents(value: String?): String {
        // Fills the map on the first call only; later calls skip this block because the map is
        // then non-null and non-empty.
        if (MAP_NORM == null || MAP_NORM!!.isEmpty()) {
            MAP_NORM = HashMap()
            MAP_NORM!!['À'] = 'A'
            MAP_NORM!!['Á'] = 'A'
            MAP_NORM!!['Â'] = 'A'
            MAP_NORM!!['Ã'] = 'A'
            MAP_NORM!!['Ä'] = 'A'
            MAP_NORM!!['È'] = 'E'
            MAP_NORM!!['É'] = 'E'
            MAP_NORM!!['Ê'] = 'E'
            MAP_NORM!!['Ë'] = 'E'
            MAP_NORM!!['Í'] = 'I'
            MAP_NORM!!['Ì'] = 'I'
            MAP_NORM!!['Î'] = 'I'
            MAP_NORM!!['Ï'] = 'I'
            MAP_NORM!!['Ù'] = 'U'
            MAP_NORM!!['Ú'] = 'U'
            MAP_NORM!!['Û'] = 'U'
            MAP_NORM!!['Ü'] = 'U'
            MAP_NORM!!['Ò'] = 'O'
            MAP_NORM!!['Ó'] = 'O'
            MAP_NORM!!['Ô'] = 'O'
            MAP_NORM!!['Õ'] = 'O'
            MAP_NORM!!['Ö'] = 'O'
            MAP_NORM!!['Ñ'] = 'N'
            MAP_NORM!!['Ç'] = 'C'
            // Apart from accents, ordinal indicators, the section sign and superscript digits are
            // also folded to plain characters.
            MAP_NORM!!['ª'] = 'A'
            MAP_NORM!!['º'] = 'O'
            MAP_NORM!!['§'] = 'S'
            MAP_NORM!!['³'] = '3'
            MAP_NORM!!['²'] = '2'
            MAP_NORM!!['¹'] = '1'
            MAP_NORM!!['à'] = 'a'
            MAP_NORM!!['á'] = 'a'
            MAP_NORM!!['â'] = 'a'
            MAP_NORM!!['ã'] = 'a'
            MAP_NORM!!['ä'] = 'a'
            MAP_NORM!!['è'] = 'e'
            MAP_NORM!!['é'] = 'e'
            MAP_NORM!!['ê'] = 'e'
            MAP_NORM!!['ë'] = 'e'
            MAP_NORM!!['í'] = 'i'
            MAP_NORM!!['ì'] = 'i'
            MAP_NORM!!['î'] = 'i'
            MAP_NORM!!['ï'] = 'i'
            MAP_NORM!!['ù'] = 'u'
            MAP_NORM!!['ú'] = 'u'
            MAP_NORM!!['û'] = 'u'
            MAP_NORM!!['ü'] = 'u'
            MAP_NORM!!['ò'] = 'o'
            MAP_NORM!!['ó'] = 'o'
            MAP_NORM!!['ô'] = 'o'
            MAP_NORM!!['õ'] = 'o'
            MAP_NORM!!['ö'] = 'o'
            MAP_NORM!!['ñ'] = 'n'
            MAP_NORM!!['ç'] = 'c'
        }
        // Null input yields an empty string rather than null.
        if (value == null) {
            return ""
        } else {
            val sb = StringBuilder(value)
            // Each mapped character is replaced in place one for one, so the length never changes:
            // "Ação" becomes "Acao".
            for (i in sb.indices) {
                val c = MAP_NORM!![sb[i]]
                if (c != null) {
                    sb.setCharAt(i, c)
                }
            }
            return sb.toString()
        }
    }

    /**
     * A cached bitmap is shown at once; otherwise the download runs on a new thread, so this
     * method returns immediately and the image appears later.
     */
    fun download(imageView: ImageView, url: String, cornerScale: Int) {
        val bitmapFromMemCache = getBitmapFromMemCache(url)
        if (bitmapFromMemCache != null) {
            imageView.setImageDrawable(getRounderBitmap(imageView, bitmapFromMemCache, cornerScale))
            return
        }
        val thread = Thread {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // Only HTTP 200 is used; any other code or exception leaves the view unchanged and
                // caches nothing.
                if (connection.responseCode == 200) {
                    val bitmap = BitmapFactory.decodeStream(connection.inputStream)
                    val drawable = getRounderBitmap(imageView, bitmap!!, cornerScale)
                    // views may only be changed on the main thread
                    imageView.post { imageView.setImageDrawable(drawable) }
                    // The cache is filled only after the post, so a second request for the same
                    // URL made before this line runs starts its own download.
                    memoryCache.put(url, bitmap)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        thread.start()
    }

    private fun getRounderBitmap(
        imageView: ImageView,
        bitmap: Bitmap,
        diff: Int
    ): RoundedBitmapDrawable {
        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(imageView.resources, bitmap)
        // Integer division of the width by diff: a 300 px wide bitmap with diff 10 gets a 30 px
        // radius, diff 2 turns a square bitmap into a circle, and diff 0 throws
        // ArithmeticException.
        circularBitmapDrawable.cornerRadius = (bitmap.width / diff).toFloat()
        return circularBitmapDrawable
    }

    private fun getBitmapFromMemCache(imageKey: String): Bitmap? {
        return memoryCache[imageKey]
    }

    /**
     * context must be an Activity, because the OK handler casts it to start login, finish the
     * current screen and then call CentralCustomListener.onCloseApplication.
     */
    fun showUserNotSignedDialog(context: Context) {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(
            context,
            R.style.Base_Theme_AppCompat_Light_Dialog_Alert
        )
        dialog.setTitle("Acesso")
        dialog.setMessage("Você precisa estar logado para isso. Deseja fazer login?")
        dialog.setPositiveButton("OK") { dialog, which ->
            context.startActivity(Intent(context, LoginActivity2::class.java))
            (context as Activity).overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            (context).finish()
            CentralCustomListener.onCloseApplication()
        }
        dialog.setNegativeButton("Cancelar", null)
        dialog.show()
    }

    /*
    *   The link carries the id and the cover image of the book, so the app can open the
    * details of that book
     */
    fun putDynamicLink(context: Context, book: Book2) {

        // creating a dynamic link
        val dynamicLink : DynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()

            .setLink(Uri.parse("https://www.bookstore.example/?id=${book.id}&image=${book.coverImage}"))
            .setDomainUriPrefix("https://links.bookstore.example")
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").build())
            .buildDynamicLink()

        // The long link built above is sent to the shortening service, and only the short link is
        // shared, so sharing depends on that network call succeeding.
        val dynamicLinkUri = dynamicLink.uri
        Firebase.dynamicLinks.shortLinkAsync {
            // Set link manually
            longLink = Uri.parse(dynamicLinkUri.toString())
        }.addOnSuccessListener { shortDynamicLink ->

        // preparing dialog for intent
        val shareIntent = Intent().also { intent ->
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shortDynamicLink.shortLink.toString())
            intent.type = "text/plain"
        }
        // The chooser opens only if some app can handle plain-text sends; otherwise nothing
        // happens and no message is shown.
        if (shareIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    "Compartilhar link com:"
                )
            )
        }
    }.addOnFailureListener {
        // Any shortening failure shows a single short message.
        Toast.makeText(context, "Houve um erro, tente mais tarde!", Toast.LENGTH_SHORT).show()
    }
    }

    fun getDynamicLinkFromFirebase(
        context: Context,
        bookList: MutableList<Book2>,
        categoryList: MutableList<Category2>,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        // Reads pending link data using an intent aimed at ProductActivity3; because the listeners
        // are bound to the activity, they are removed when it stops, and a context that is not an
        // AppCompatActivity throws on the cast.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(Intent(context, ProductActivity3::class.java))
            .addOnSuccessListener(context as AppCompatActivity) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                var deepLink: Uri? = null
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                }
                // When there is no link there is nothing to open, so the listener returns quietly.
                if (deepLink == null) return@addOnSuccessListener
                // Missing query parameters become empty strings, so a link without an id matches
                // only a book whose id is empty.
                val id = deepLink.getQueryParameter("id") ?: ""
                val image = deepLink.getQueryParameter("image") ?: ""

                // The product screen opens only when both the book and its category are found in
                // the lists passed in, so both lists must already be loaded when the link data
                // arrives.
                val filteredBook = bookList.filter { b -> b.id == id }
                val book: Book2? = filteredBook.firstOrNull()
                book?.let { b ->
                    val category = categoryList.find { c -> c.documentId == b.categoryId.toString() }
                    category?.let {
                        val intent: Intent =
                            Intent(context, ProductActivity2::class.java)
                                .putExtra(
                                    "PRODUCT",
                                    b as Serializable
                                )
                                .putExtra("CATEGORIES", category as Serializable)
                        context.startActivity(intent)
                        return@let

                    }
                }
            }
            .addOnFailureListener(context) { e ->
                Log.w(
                    ContentValues.TAG,
                    "getDynamicLink:onFailure",
                    e
                )
            }
    }

    /**
     * Keeps the first occurrence of each item, as judged by SearchItem's equals and hashCode, and
     * removes later copies from the same list in place.
     */
    fun removeDuplicatesSearch(list: MutableList<SearchItem>){
        val uniquePair: MutableSet<SearchItem> = HashSet()
        val indexToDelete: MutableList<Int> = ArrayList()

        //Adding the indexes that should be deleted to the array
        for((index, item) in list.withIndex())
            if(!uniquePair.add(element = item))
                indexToDelete.add(index)

        //Deleting the data from the list
        for((index, item) in indexToDelete.reversed().withIndex())
            list.removeAt(item)
    }

    /**
     * Uses the same first-occurrence rule and reverse removal for books, with duplicates decided
     * by Book2's equals and hashCode.
     */
    fun removeDuplicatesBooks(list: MutableList<Book2>){
        val uniquePair: MutableSet<Book2> = HashSet()
        val indexToDelete: MutableList<Int> = ArrayList()

        //Adding the indexes that should be deleted to the array
        for((index, item) in list.withIndex())
            if(!uniquePair.add(element = item))
                indexToDelete.add(index)

        //Deleting the data from the list
        for((index, item) in indexToDelete.reversed().withIndex())
            list.removeAt(item)
    }

}
