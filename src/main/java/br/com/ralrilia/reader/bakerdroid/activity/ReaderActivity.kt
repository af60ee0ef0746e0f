/*
 * Opens a downloaded EPUB in a paged web view, restores the last page and scroll offset for that
 * book, and turns the reader's selection and menu actions into JavaScript calls on the current
 * page's WebView. The companion prepares a book off the calling thread: it unzips the EPUB once,
 * reads its spine into a BookDecompressed that holds the base URL and one resource path per spine
 * item, and stores it under "key-book" before starting the activity. onCreate must read that
 * stored object in init before BakerEpubView.loadData receives it. Highlights are kept in
 * Firestore, one document per document id and user uid, with one field per page index. They are
 * uploaded after each highlight change and read back whenever a page finishes loading.
 */
package br.com.ralrilia.reader.bakerdroid.activity

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.ui.fragment.IndexFragment
import br.com.ralrilia.reader.bakerdroid.ui.fragment.ReaderMenuBottomSheetDialogFragment
import br.com.ralrilia.reader.bakerdroid.ui.fragment.SliderFragmentMenu
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener
import br.com.ralrilia.reader.bakerdroid.model.HighlightNew
import br.com.ralrilia.reader.bakerdroid.ui.activity.BaseActivity
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderHighlightActivityNew
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderIndexActivity
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.bakerdroid.util.Utils
import br.com.ralrilia.reader.bakerdroid.widget.slidinglayer.SlidingLayer
import br.com.ralrilia.reader.folioreader.model.BookDecompressed
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import nl.komponents.kovenant.task
import nl.siegmann.epublib.domain.Book
import nl.siegmann.epublib.domain.Spine
import nl.siegmann.epublib.domain.SpineReference
import nl.siegmann.epublib.epub.EpubReader
import nl.siegmann.epublib.util.StringUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import timber.log.Timber

/**
 * Receives callbacks from several sources: BakerEpubView page events, SlidingLayer interaction,
 * the font slider menu, and the CustomCenterListener singleton. onCreate registers this activity
 * with that singleton for index, highlight, color, bottom-sheet, font and dismiss events. Almost
 * every handler dereferences mBaker with !!, so none of them may run before onCreate has assigned
 * it.
 */
class ReaderActivity : BaseActivity(), BakerEpubView.HPubListener, SlidingLayer.OnInteractListener,
    SliderFragmentMenu.FragmentMenuCallBack,
    CustomCenterListener.IndexSelectedListener, MenuItem.OnMenuItemClickListener,
    CustomCenterListener.HighlightItemSelectedListenerNew, CustomCenterListener.ColorSelectedListener, CustomCenterListener.UpperBottomSheetReaderListener,
    CustomCenterListener.FontOnclickListener, CustomCenterListener.OnDismissBottomSheetListener {

    private var mMenuOpenned: Boolean = false

    /**
     * Bottom-anchored layer that hosts the font menu fragment. The font menu item opens and closes
     * it, and a single tap, page load, night-mode change or back press also closes it.
     */
    private var mSlidingLayer: SlidingLayer? = null

    private var mDrawerLayout: DrawerLayout? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var mAnimationIn: Animation? = null
    private var mAnimationOut: Animation? = null

    private var mSyncronization: AsyncTask<Any, Any, String>? = null

    /**
     * Paged EPUB view. Every script in this class goes to its currentPageWebView, so each call
     * affects only the page shown at that moment.
     */
    private var mBaker: BakerEpubView? = null
    private var mWrapper: RelativeLayout? = null

    private var mView: WebView? = null
    private var path: String? = null
    private var mPrefs: Prefs? = null
    private var mIsNewLessonVersion: Boolean? = null
    private var mSubIssueID: String? = null
    private var mName: String? = null
    private var docID: String? = null
    private var mIssueID: String? = null
    private var mJavascriptContent: String? = null

    private var mActionModeWebview: ActionMode? = null
    private var mActionModeWebviewSupport: ActionMode? = null
    var mActionModeMarch: ActionMode? = null
    var mActionMode: ActionMode? = null

    private var mButtonHighlight: Button? = null

    private var mHighlightedPages: SparseArray<Boolean>? = null
    private var mLocalStorageContent: String? = null
    /**
     * Page index of the visible page. It is also the name of the Firestore field that holds that
     * page's highlights, so it must be current before highlights are read or uploaded. It starts
     * at -1 and onCreate replaces it with the saved value, which defaults to 0.
     */
    private var mCurrentPage: Int = -1
    /**
     * Scroll offset restored for the saved page. It stays -1 when no value was ever stored for
     * this book.
     */
    private var mScrollPosition: Int = 0
    private var mCurrentFont: String? = null
    private var mHasChangeHtml: Boolean = false

    /**
     * Time of the last single tap, in milliseconds. -1 means no tap is pending, so the next tap
     * cannot complete a double tap.
     */
    private var mLastTouchTime: Long = -1
    private var mLastCurrentPage: Int = -1
    /**
     * Set after the share chooser is launched. The next action mode to start reads it and resets
     * it instead of reopening the selection sheet.
     */
    private var sharing: Boolean = false

    var mKeyboardWasOpenned: Boolean = false

    private var mFragment: IndexFragment? = null

    private var mOnHighlightSelected: Boolean = false


    private var actionBar: ActionBar? = null

    private var toolbar: Toolbar? = null

    var mHighlightMenuWasOpenned: Boolean = false

    /**
     * Selection menu sheet. A new one is created each time a non-empty selection starts an action
     * mode, and the field is cleared on back press.
     */
    var bottomSheetDialogFragment: ReaderMenuBottomSheetDialogFragment? = null

    private var behavior: BottomSheetBehavior<*>? = null

    private var navgationView: NavigationView? = null

    /**
     * Book data handed over by openBook through Utils.getData. It stays null if nothing was
     * stored, and onIndexSelected and getPositionFromPage dereference it without a check.
     */
    private var bookDecompressed: BookDecompressed? = null

    /**
     * Options menu captured when it is inflated. setNightMode replaces the icons of items 0, 1 and
     * 2, so the menu must exist and hold at least three items before night mode is applied.
     */
    private var menu: Menu? = null

    /**
     * Uid of the signed-in user. It forms the second half of every Firestore document id used
     * here.
     */
    var userUID: String? = null

    val DOCUMENT_PATH = "documentPath"
    val DOCUMENT_NAME = "documentName"
    val DOCUMENT_ID = "documentID"

    /**
     * Text of the most recent non-empty selection, with line breaks restored. An empty value makes
     * the share action show a hint instead of sharing.
     */
    private var textToShare: String = ""

    /**
     * Runs inside the page with jQuery. It pauses the first element with class main-video and
     * walks the source elements, keeping their src values in page variables. Nothing is returned
     * to Kotlin.
     */
    private val SCRIPT_GET_VIDEO_URLS = "javascript: var v = $(\".main-video\")[0]; v.pause(); var elems = $('source'), count = elems.length, src, source_sd, source_mobile;  elems.each(function (i) {     var src = $(this).attr(\"src\");    switch(i) {         case 0: source_sd = src;         case 1: source_mobile = src;     } });"
    /**
     * Passes the page's answers and annotations, together with the page's hasChanges flag, to the
     * PersistHTML object in the page. Whatever is stored is stored on that object's side.
     */
    private val SCRIPT_GET_AND_PERSIST_RESPONSES = "javascript: PersistHTML.persistHTMLResponses(getAllResponsesAndAnnotations(),hasChanges);".trim()
    /**
     * Always sends the full page HTML to PersistHTML. SCRIPT_HAS_CHANGES_HIGHLIGHT below does the
     * same only when the page's hasChanges is truthy.
     */
    private val SCRIPT_GET_AND_PERSIST_HIGHLIGHTS = "javascript: PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);".trim()
    private val SCRIPT_HAS_CHANGES_HIGHLIGHT = "javascript: if (hasChanges) {    PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);}"

    companion object {
        const val DOCUMENT_PATH = "documentPath"
        const val DOCUMENT_NAME = "documentName"
        const val DOCUMENT_ID = "documentID"

        /**
         * Book2 shared between openBook and the activity it starts. onCreate passes it to
         * loadData. It is assigned only when openBook gets through the whole try block, and it
         * keeps the last value across openings.
         */
        private var book: Book2? = null

        /**
         * Shows a progress dialog, then does the slow work inside a kovenant task. Anything thrown
         * in the task that is not caught inside it reaches the fail block, which only dismisses
         * the dialog.
         */
        fun openBook(activity: AppCompatActivity, mBook: Book2){

            val progressDialog = ProgressDialog(activity)
            progressDialog.setTitle("Carregando...")
            progressDialog.setMessage("Por favor, espere enquanto o seu livro carrega.")
            progressDialog.show()


            var fileInputStream: FileInputStream? = null
            var bookProfile: Book? = null
            var bookDecompressed: BookDecompressed? = null
            var mEpubPath: String? = null

            task {

                try{

                    bookDecompressed = BookDecompressed()
                    // Location of the book's EPUB on disk, the same one downloadBook writes to.
                    // For example, id 42 gives filesDir + "/books/42.epub".
                    val path: String = activity.filesDir.toString() + "/books/"+ mBook.id + ".epub"

                    fileInputStream = FileInputStream(br.com.ralrilia.reader.util.Utils.getPath(activity, mBook.id))

                    // Folder the EPUB is extracted into: the decompressed root, then the name
                    // Utils.getFilename derives from the EPUB path, then a trailing slash.
                    mEpubPath = Utils.getPathePubDec(activity) + Utils.getFilename(path) + "/"
                    // The book is unzipped only on its first opening. Later openings reuse the
                    // folder that is already extracted.
                    if (!Utils.isDecompressed(activity, path)) {
                        br.com.ralrilia.reader.bakerdroid.util.Utils.unzipEPub(path, mEpubPath!!)
                    }

                    // Folder of the OPF package inside the extracted tree. Every spine href is
                    // relative to it.
                    val mPathOPF: String = Utils.getPathOPF(mEpubPath!!)
                    bookProfile = EpubReader().readEpub(fileInputStream)
                    // A book without a spine throws a NullPointerException here. That is not an
                    // IOException, so finally closes the stream and the fail block runs.
                    val spine: Spine = bookProfile?.spine!!
                    val spines: List<SpineReference> = spine.spineReferences

                    bookDecompressed?.book = bookProfile

                    bookDecompressed?.bookId = mBook.id

                    bookDecompressed?.book2 = mBook

                    if (spines.isNotEmpty()) {

                        val HREF = mEpubPath + mPathOPF + "/" + spines[0].resource.href

                        val baseURL: String = StringUtil.substringBeforeLast(HREF, '/')


                        bookDecompressed?.baseURL = "file://$baseURL/"

                    } else {
                        bookDecompressed?.baseURL = null
                    }

                    // Adds one path per spine item, in reading order. getPositionFromPage depends
                    // on urlResources[i] matching spine position i.
                    for (spine in spines) {


                            val HREF = mEpubPath + mPathOPF + "/" + spine.resource.href


                            bookDecompressed?.setUrlResources(HREF)

                    }

                    // Reached only when every step above succeeded.
                    book = mBook

                }catch (ioException: IOException){
                    ioException.printStackTrace()
                } finally {
                    fileInputStream?.close()
                }

                // Hands the book data to the next activity through the shared store.
                // ReaderActivity.init reads it back under the same key.
                Utils.setData("key-book", bookDecompressed)

                val intent = Intent(activity, ReaderActivity::class.java)
                    .apply {
                        // Needed because the activity is started from the task's thread through a
                        // plain Context call, not from a running activity's own startActivity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra(DOCUMENT_PATH, br.com.ralrilia.reader.util.Utils.getPath(
                            activity,
                            mBook.id
                        ))
                        putExtra(DOCUMENT_NAME, bookDecompressed!!.book.title)
                        putExtra(DOCUMENT_ID, mBook.documentID)
                }
                ContextCompat.startActivity(activity, intent, null)
                progressDialog.dismiss()
            } fail {
                progressDialog.dismiss()
            }


        }

        /**
         * Downloads epub/<uid>.epub from Firebase Storage into filesDir/books/<id>.epub, the path
         * openBook later reads. The callback gets false before the download starts, and true only
         * when the download succeeds and the file exists. On failure only a toast appears and the
         * callback is not called again.
         */
        fun downloadBook(activity: AppCompatActivity, mBook: Book2?, view: View, position: Int, isProductActivity: Boolean, downloading: (Boolean) -> Unit){

            val snackbar = Snackbar.make(view, "Instalando...", Snackbar.LENGTH_SHORT)
            snackbar.show()

            downloading(false)

            val storageRef = FirebaseStorage.getInstance().reference
            val islandRef = storageRef.child("epub/${mBook!!.uid}.epub")

            val localFile = File(activity.filesDir, "/books/${mBook.id}.epub")
            // getFile needs the books folder to exist, so it is created on the first download.
            if (!localFile.parentFile!!.exists()) {
                localFile.parentFile!!.mkdirs()
            }

            islandRef.getFile(localFile).addOnSuccessListener {
                if(localFile.exists()){
                     snackbar.dismiss()
                    Toast.makeText(activity, "Download Concluído", Toast.LENGTH_LONG).show()

                    downloading(true)
                }

                // After every successful download, whether or not the file is found, the library,
                // favorites and request lists are told to refresh. The product screen is also
                // refreshed when the download came from there.
                CentralCustomListener.onUpdateLibrary2(position, mBook)
                CentralCustomListener.onUpdateFavorites(mBook)
                if(isProductActivity)
                    CentralCustomListener.onUpdateRequestedProduct()
                CentralCustomListener.onUpdateRequested()

            }.addOnFailureListener {
                Toast.makeText(activity, "Falha ao baixar.", Toast.LENGTH_LONG).show()
            }

        }

        /**
         * Deletes the downloaded EPUB for the book. Listeners are notified whether the deletion
         * succeeded or failed, but not when the file was never there.
         */
        fun removeBook(activity: AppCompatActivity, mBook: Book2?, view: View, isProductActivity: Boolean, layoutPosition: Int){

            val snackbar = Snackbar.make(view, "Removendo...", Snackbar.LENGTH_SHORT)
            snackbar.show()

            val file = File(activity.filesDir, "/books/${mBook!!.id}.epub")

            if(file.exists()) {
                if (file.delete()) {
                    Toast.makeText(activity, "Livro Removido.", Toast.LENGTH_SHORT).show()

                    CentralCustomListener.onUpdateLibrary2(layoutPosition, mBook)
                    CentralCustomListener.onUpdateFavorites(mBook)
                    CentralCustomListener.onProgressReader(mBook)

                } else {
                    Toast.makeText(activity, "Falha para remover.", Toast.LENGTH_SHORT).show()
                    CentralCustomListener.onUpdateLibrary2(layoutPosition, mBook)
                    CentralCustomListener.onUpdateFavorites(mBook)
                    CentralCustomListener.onProgressReader(mBook)
                }
            }else{
                Toast.makeText(activity, "O livro não foi encontrado.", Toast.LENGTH_SHORT ).show()
            }

        }
        /**
         * Deletes each direct entry of the books folder. File.delete removes a folder only when it
         * is empty, so a non-empty subfolder is logged as a failure. listFiles returns null on an
         * I/O error, and then nothing is deleted.
         */
        fun removeAll(activity: AppCompatActivity){


            val dir = File(activity.filesDir, "/books/")
            if(dir.exists()) {
                val listdir = dir.listFiles()
                if (listdir != null) {
                    for (file in listdir) {
                        if (file.delete()) {
                            Timber.tag("remove").d("Livros Removidos")
                        } else {
                            Timber.tag("remove").d("Falha para remover.")
                        }
                    }
                }
            }else{
                Timber.tag("remove").d("Nenhum livro encontrado.")
            }

        }
    }

    /**
     * Order matters here. init fills bookDecompressed before loadData, the toolbar is installed
     * before any night-mode change recolors it, and the listener must be set before loadDocument
     * so the page callbacks reach this activity. There must be a signed-in Firebase user and a
     * DOCUMENT_NAME extra, or the !! calls throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reader)

        init()
        setToolBar()
        setConfigActionBar()

        userUID = FirebaseAuth.getInstance().currentUser!!.uid

        path = intent.getStringExtra(DOCUMENT_PATH)
        mName = intent.getStringExtra(DOCUMENT_NAME)
        docID = intent.getStringExtra(DOCUMENT_ID)

        mPrefs = Prefs(this)
        // Position keys are the book name with spaces removed. For example, "My Book" is stored
        // under "currentScrollingMyBook" and "currentPageMyBook". setSaveCurrentPage must build
        // the keys the same way.
        mScrollPosition = mPrefs!!.preferences.getInt("currentScrolling" + mName!!.replace(" ", ""), -1)
        mCurrentPage = mPrefs!!.preferences.getInt("currentPage" + mName!!.replace(" ", ""), 0)
        mCurrentFont = mPrefs!!.preferences.getString("currentFont", "Default")

        mBaker = findViewById<View>(R.id.baker) as BakerEpubView
        val params = mBaker!!.layoutParams as ViewGroup.MarginLayoutParams
        // Pushes the pages below the toolbar by the theme's action bar height.
        params.topMargin = getHeightActionBar()
        mBaker!!.setHpubListener(this)
        loadSlideLayer()
        mBaker!!.loadData(bookDecompressed, book)
        mBaker!!.loadDocument(path, mCurrentPage, mScrollPosition, mName)

        mHighlightedPages = SparseArray()
        // The singleton holds this activity as the receiver for each kind of event from the index,
        // highlight list, color picker and selection sheet.
        CustomCenterListener.getInstance().setIndexSelected(this)
        CustomCenterListener.getInstance().setHighlightSelectedNew(this)
        CustomCenterListener.getInstance().setColorSelected(this)
        CustomCenterListener.getInstance().setUpperBottomSheetReaderSelected(this)
        CustomCenterListener.getInstance().setSelectedFont(this)
        CustomCenterListener.getInstance().setDismissBottomSheetListener(this)

    }

    private fun setConfigActionBar() {
        val tv = TypedValue()
        var actionBarHeight = 0
        if (this.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
    }

    /**
     * Takes the book stored by openBook. A missing entry leaves bookDecompressed null.
     */
    private fun init(){
        val data: Any? = Utils.getData("key-book")

        if(data != null){
            bookDecompressed = data as BookDecompressed?
        }
    }

    /**
     * Handles only the first action mode while none is tracked. Its menu is cleared so the system
     * selection bar stays empty and the custom bottom sheet is used in its place. The selection
     * comes back JSON-encoded. For example, the text `"a\nb"` loses its outer quotes to become
     * `a\nb`, and the escaped \n then becomes the platform line separator. An empty selection
     * comes back as `""` and opens no sheet.
     */
    override fun onActionModeStarted(mode: ActionMode) {

        closeKeyboard()
        if (mActionModeWebview == null) {
            mActionModeWebview = mode
            mActionModeWebview!!.menu.clear()

            if (!sharing) {

                val SELECTED_HIGHLIGHT_TEXT2 = String.format("javascript:window.getSelection().toString()")


                val activity = this@ReaderActivity

                mBaker!!.currentPageWebView.evaluateJavascript(SELECTED_HIGHLIGHT_TEXT2) {
                        s ->
                    if (s != null) {
                        val start = 1
                        val end = s.length - 1
                        val textWithAspas = s.substring(start, end)
                        if(textWithAspas != ""){
                            val textWithRestSlash =
                                textWithAspas.replace("\\n", System.lineSeparator().toString())
                            textToShare = textWithRestSlash
                            bottomSheetDialogFragment = ReaderMenuBottomSheetDialogFragment.newInstance(true)
                            bottomSheetDialogFragment!!.show(activity.supportFragmentManager, bottomSheetDialogFragment!!.tag)
                        }
                    }

                }

            } else {
                sharing = false
            }
        }

        super.onActionModeStarted(mode)
    }

    /**
     * Clearing the tracked mode lets the next selection be handled by onActionModeStarted. Paging
     * is turned back on in case it was switched off while text was selected.
     */
    override fun onActionModeFinished(mode: ActionMode?) {
        mActionModeWebview = null
        super.onActionModeFinished(mode)
        if (!mBaker!!.isPagingEnabled)
            mBaker!!.setPagingEnabled(true)
    }

    private fun setMarginToolbar(state: Boolean) {
        if (!Utils.isLollipopOrUpper()) {
            if (state) {
                val params = mBaker!!.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = currentSizeActionBar
                mBaker!!.layoutParams = params
            } else {
                val params = mBaker!!.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = 0
                mBaker!!.layoutParams = params
            }
        }
    }

    private val currentSizeActionBar: Int
        get() {
            val tv = TypedValue()
            var actionBarHeight = 0
            if (this.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

            }
            return actionBarHeight
        }

    /**
     * Pins the layer to the bottom, full width, with the height taken from the layer_size
     * dimension.
     */
    private fun loadSlideLayer() {
        mSlidingLayer = findViewById<View>(R.id.slidingLayer) as SlidingLayer
        mSlidingLayer!!.setOnInteractListener(this)
        mSlidingLayer!!.setStickTo(SlidingLayer.STICK_TO_BOTTOM)

        val params = mSlidingLayer!!.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = resources.getDimensionPixelSize(R.dimen.layer_size)
        mSlidingLayer!!.layoutParams = params
    }

    /**
     * The actual hiding and showing happen in the animation end callbacks: the out animation hides
     * the toolbar and action bar when it finishes, and the in animation shows them again.
     */
    private fun setToolBar() {
        toolbar = findViewById<View>(R.id.toolbar_reader) as Toolbar
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setDisplayShowTitleEnabled(true)
            actionBar!!.setDisplayShowHomeEnabled(true)
        }

        mAnimationOut = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_left)
        mAnimationOut!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                toolbar!!.visibility = View.GONE
                actionBar!!.hide()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })


        mAnimationIn = AnimationUtils.loadAnimation(applicationContext, R.anim.in_to_top)
        mAnimationIn!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {

                toolbar!!.visibility = View.VISIBLE
                actionBar!!.show()


            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * True while the system bars are visible; a double tap flips it. The index, highlight, dismiss
     * and resume handlers reapply fullscreen while it is false, because the system can bring the
     * bars back after other screens or sheets.
     */
    private var fullscreenToggle: Boolean = true

    override fun onResume() {
        if(!fullscreenToggle){
            applyFullscreen()
        }
        super.onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Uses the same name-derived keys that onCreate reads. commit writes synchronously, so the
     * position is on disk before the caller goes on to finish.
     */
    private fun setSaveCurrentPage() {
        val editor = mPrefs!!.preferences.edit()
        editor.putInt("currentScrolling" + mName!!.replace(" ", ""), mBaker!!.getCurrentItemScrolling())
        editor.putInt("currentPage" + mName!!.replace(" ", ""), mBaker!!.getCurrentItem())

        editor.commit()
    }

    /**
     * Stops loading, detaches the pages and then destroys the current WebView, so it is destroyed
     * only after it has been removed from the view tree.
     */
    override fun onDestroy() {
        Log.i("Debugando....:", "Destruindo..OnDestroy....")
        if (mBaker != null) {
            val view = mBaker!!.currentPageWebView
            view?.stopLoading()
            mBaker!!.removeAllViews()
            view?.destroy()
        }
        super.onDestroy()
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return super.onWindowStartingActionMode(callback)
    }


    /**
     * The font item toggles the sliding layer, adding a new SliderFragmentMenu each time it opens.
     * The highlight list first asks the page to persist any changes. On KitKat and later the list
     * is built in the script's completion callback. Earlier versions have no callback for loadUrl,
     * so they wait 1.5 seconds instead. The index item opens ReaderIndexActivity with the chapter
     * titles.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menu_changefont -> {
                if (mSlidingLayer!!.isOpened) {
                    mSlidingLayer!!.closeLayer(true)
                } else {
                    fragmentManager
                        .beginTransaction()
                        .add(R.id.container_slider, SliderFragmentMenu())
                        .commit()
                    mSlidingLayer!!.openLayer(true)
                }
                return true
            }

            R.id.menu_highlightlist -> {
                disableMenu()
                if (mBaker!!.bookDecompressed != null) {
                    if (Utils.isKikat()) {
                        mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT) { showHiglightListNew() }
                    } else {
                        mBaker!!.currentPageWebView.loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT)

                        Handler().postDelayed({ showHiglightListNew() }, 1500)
                    }
                }

                return true
            }
            R.id.menu_indice -> {
                disableMenu()
                if (mBaker!!.bookDecompressed != null) {
                    val index = mBaker!!.indexesTitles
                    ReaderIndexActivity.show(this, index)
                }
                return true
            }

            else -> return true
        }

        return true
    }

    private fun showHiglightListNew() {

        val activity = this@ReaderActivity

        // The summary comes back as one JSON-encoded string. It is decoded to the bare array text
        // that JSONArray parses; line breaks in a highlight's text are shown as spaces.
        mBaker!!.currentPageWebView.evaluateJavascript("javascript:readerJS.summaryHighlights()") { s ->

            var jsonString = (JSONTokener(s!!).nextValue() as? String ?: "")
                    .replace("\n", " ")
                    .replace("\r", " ")
                    .trim()


// Collapses runs of spaces into one
            jsonString = jsonString.replace(" +".toRegex(), " ")
            // Each entry needs the keys id, text, cor and pos. For example,
            // {"id":3,"text":"a\nb","cor":"yellow","pos":812.5} becomes page 3, content "a b",
            // type yellow and position 812.5. A missing key throws and stops the loop, but entries
            // parsed before it are kept and still shown after the error toast.
            val highlightAdapterArray: MutableList<HighlightNew> = ArrayList()

            try {
                val jsonArray = JSONArray(jsonString)
                val len = jsonArray.length()
                for (x in 0 until len) {
                    val item = jsonArray.getJSONObject(x)
                    val highlightNew = HighlightNew()

                    highlightNew.page = item.getInt("id")
                    // Any run of carriage returns, line feeds or spaces becomes a single space.
                    highlightNew.content = item.getString("text").replace("[\r\n ]+".toRegex(), " ")
                    highlightNew.typeHighlight = item.getString("cor")
                    highlightNew.position = item.getDouble("pos")

                    highlightAdapterArray.add(highlightNew)
                }
            } catch (e: JSONException) {
                Toast.makeText(activity.applicationContext, "Falha ao recuperar marcações.", Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
            if (!highlightAdapterArray.isEmpty()) {

                ReaderHighlightActivityNew.show(activity.applicationContext, highlightAdapterArray)

            } else {
                Toast.makeText(activity.applicationContext, "Não existem marcações neste capítulo!", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun openPersistentSheet() {
        behavior!!.peekHeight = 100
        behavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun disableMenu() {
        mSlidingLayer!!.closeLayer(true)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_reader, menu)
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onHPubLoaded() {
        Log.i("Debugando....:", "onHPubLoaded  ......")
    }

    /**
     * Each newly loaded page WebView starts without the reader's settings. It gets the page's
     * saved highlights from the cloud, the stored font and the stored night mode. The touch
     * listener returns false so scrolling and selection still reach the WebView. Only the second
     * tap of a double tap is consumed.
     */
    override fun onPageLoaded(page: Int) {
        mPrefs = Prefs(this)
        if (Utils.isJelybean())
            mSlidingLayer!!.closeLayer(true)
        mCurrentPage = mBaker!!.currentItem

        mView = mBaker!!.currentPageWebView
        if (mView != null) {
            retrieveHighlights()
            mCurrentFont = mPrefs!!.preferences.getString("currentFont", "Default")
            setCurrentFont(mCurrentFont)

            mView!!.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val thisTime = System.currentTimeMillis()
                    // Two taps count as a double tap when they land under 250 ms apart. For
                    // example, taps at 1000 and 1200 ms toggle fullscreen, while taps at 1000 and
                    // 1300 ms count as two single taps, and the second one becomes the new
                    // reference time.
                    if (thisTime - mLastTouchTime < 250) {
                        Log.i("Debugando....:", "double tap time .......")
                        if(fullscreenToggle){
                            applyFullscreen()
                        }else{
                            unapplyFullscreen()
                        }
                        fullscreenToggle = !fullscreenToggle
                        // The reset keeps a third quick tap from pairing with the second one.
                        mLastTouchTime = -1
                        return@setOnTouchListener true
                    } else {
                        Log.i("Debugando....:", "single tap time .......")
                        val activityView = findViewById<View>(android.R.id.content)
                        activityView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                activityView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                        mSlidingLayer!!.closeLayer(true)
                        mLastTouchTime = thisTime
                    }
                }
                false
            }
            setNightMode(mPrefs!!.preferences.getBoolean("fontsMenuNightMode", false))
        }
    }

    /**
     * Zero clears every system UI flag, which brings the status and navigation bars back.
     */
    private fun unapplyFullscreen() {
        val decorView = window.decorView
        val uiOptions = 0
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Sticky immersive mode hides both bars and lets an edge swipe show them only for a moment.
     * The layout flags keep the content from jumping when the bars appear.
     */
    private fun applyFullscreen() {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
    }

    override fun onPageSelected(position: Int) {
        Log.i("Debugando....:", "onPageSelected ....")
        mView = mBaker!!.currentPageWebView
        mCurrentPage = position
    }

    /**
     * Sends the answers of the WebView that is current at this moment, then saves the reading
     * position.
     */
    override fun onPageDestroyed(page: Int) {

        if (mBaker!!.currentPageWebView != null) {
            mLastCurrentPage = page
            mBaker!!.currentPageWebView.loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES)
        }
        setSaveCurrentPage()
    }

    private fun saveInternalDataReader() {
        if (mBaker != null && mBaker!!.currentPageWebView != null) {
            if (Utils.isKikat()) {
                mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, null)
                mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_GET_AND_PERSIST_RESPONSES, null)
            } else {
                mBaker!!.currentPageWebView.loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT)
                mBaker!!.currentPageWebView.loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES)
            }

            setSaveCurrentPage()
        }
    }

    /**
     * Persists the current page's highlights and responses (other pages' responses are persisted
     * as each page is destroyed, in onPageDestroyed). The page index is refreshed first so the
     * saved position matches what is on screen.
     */
    private fun saveDataSettingsReader() {
        if (mBaker != null && mBaker!!.currentPageWebView != null) {
            mCurrentPage = mBaker!!.currentItem
            mLastCurrentPage = mCurrentPage
            if (Utils.isKikat()) {
                mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, null)
                mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_GET_AND_PERSIST_RESPONSES, null)
            } else {
                mBaker!!.currentPageWebView.loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT)
                mBaker!!.currentPageWebView.loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES)
            }

            setSaveCurrentPage()
        }
    }

    /**
     * Persists the full page HTML before the page is torn down, whether or not it has changes.
     */
    override fun onPageBeforeDestroy(page: Int) {
        Log.i("onPageDestroyed:", "Page: $page")

        if (mBaker!!.currentPageWebView != null) {
            mLastCurrentPage = page
            if (Utils.isKikat())
                mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_GET_AND_PERSIST_HIGHLIGHTS, null)
            else
                mBaker!!.currentPageWebView.loadUrl(SCRIPT_GET_AND_PERSIST_HIGHLIGHTS)
        }
    }


    /**
     * Runs the video script and at once reports the custom view as hidden, so the WebView never
     * switches to its fullscreen video view.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback) {
        mBaker!!.currentPageWebView.loadUrl(SCRIPT_GET_VIDEO_URLS)
        callback.onCustomViewHidden()
    }

    override fun onPreviewShowed() {}

    override fun onOpen() {}

    override fun onOpened() {}

    override fun onClose() {}

    override fun onClosed() {}

    override fun onShowPreview() {}

    override fun onHideCustomView() {}

    /**
     * Returning false leaves the click to the default handling.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return false
    }

    override fun onIndexSelected(hreference: String) {
        val index = getPositionFromPage(bookDecompressed!!.baseURL + hreference.replace("Text/",""))
        if (index != -1)
            mBaker!!.setCurrentItem(index, true)

        if(!fullscreenToggle)
            applyFullscreen()
    }

    /**
     * Exact string comparison over the spine count. It needs urlResources to hold one path per
     * spine item, as openBook adds them. An href with a #fragment never matches.
     */
    private fun getPositionFromPage(pageName: String): Int {
        val urlResources = bookDecompressed!!.urlResources
        for (i in 0 until bookDecompressed!!.book.spine.spineReferences.size) {
            if ("file://" + urlResources[i] == pageName) {
                return i
            }
        }

        return -1
    }


    /**
     * Every branch saves the highlights, answers and position before leaving. When the menu flag
     * is set, the activity finishes directly, after closing the layer if it is open.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

        if (mMenuOpenned) {
            if (mSlidingLayer!!.isOpened) {
                mSlidingLayer!!.closeLayer(true)
                mMenuOpenned = false
                saveDataSettingsReader()
                finish()
            } else {
                mMenuOpenned = false
                saveDataSettingsReader()
                finish()
            }
        } else {
            saveDataSettingsReader()
            super.onBackPressed()
        }
        bottomSheetDialogFragment = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * Math.round gives a Long, which is converted to Int. The 300 px offset leaves the highlight
     * below the top edge. For example, position 812.6 rounds to 813 and scrolls to y 513.
     */
    override fun onHighlightItemSelectNew(highLight: HighlightNew) {

        if (mBaker != null) {

            mBaker!!.currentPageWebView.evaluateJavascript("scrollTo(0, ${Math.round(highLight.position).toInt() - 300});", null)

        }
        if(!fullscreenToggle)
            applyFullscreen()
    }

    /**
     * Each color handler marks the current selection, then reads all of the page's highlights and
     * uploads them. The other five follow the same pattern with their own color name.
     */
    override fun onBlueColorSelect() {
        colorText("blue")
        saveHighlights()
    }

    override fun onGreenColorSelect() {
        colorText("green")
        saveHighlights()
    }

    override fun onPinkColorSelect() {
        colorText("pink")
        saveHighlights()
    }

    override fun onRedColorSelect() {
        colorText("red")
        saveHighlights()
    }

    override fun onYellowColorSelect() {
        colorText("yellow")
        saveHighlights()
    }

    override fun onOrangeColorSelect() {
        colorText("orange")
        saveHighlights()
    }

    /**
     * On Lollipop and later the selection text is decoded as in onActionModeStarted and put on the
     * clipboard. Earlier versions leave the copy to the page's readerJS.
     */
    override fun onCopySelect() {
        if (Utils.isLollipopOrUpper()) {

            val SELECTED_HIGHLIGHT_TEXT2 = String.format("javascript:window.getSelection().toString()")

            mBaker!!.currentPageWebView.evaluateJavascript(SELECTED_HIGHLIGHT_TEXT2) { s ->
                if (s != null) {
                    val start = 1
                    val end = s.length - 1

                    val textWithAspas = s.substring(start, end)
                    val textWithRestSlash = textWithAspas.replace("\\n", System.lineSeparator().toString())

                    val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("COPY", textWithRestSlash)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(applicationContext, "Copiado para a área de transferência", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            val SELECTED_HIGHLIGHT_TEXT = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.copy();}")
            mBaker!!.currentPageWebView.loadUrl(SELECTED_HIGHLIGHT_TEXT)
        }
    }

    /**
     * Only the first clip item is used. Plain text is pasted as given, and HTML is converted to
     * plain text first. Empty plain text shows a failure toast, empty HTML text is silently
     * ignored, and any other type shows a format toast.
     */
    override fun onPasteSelect() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var clipData: ClipData? = null
        if (!clipboard.hasPrimaryClip()) {
            Toast.makeText(applicationContext, "Não há conteúdo na área de transferência", Toast.LENGTH_LONG).show()
        } else if (clipboard.primaryClipDescription!!.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            clipData = clipboard.primaryClip
            val text = clipData!!.getItemAt(0).text.toString()
            if (text.length == 0) {
                Toast.makeText(applicationContext, "Falha ao colar.", Toast.LENGTH_SHORT).show()
            } else {
                // The pasted text is quoted as a JavaScript string literal
                val SELECTED_HIGHLIGHT_TEXT = String.format("javascript:pasteText(%s)", JSONObject.quote(text))
                Toast.makeText(applicationContext, "Colando", Toast.LENGTH_SHORT).show()
                mBaker!!.currentPageWebView.evaluateJavascript(SELECTED_HIGHLIGHT_TEXT, null)
            }
        } else if (clipboard.primaryClipDescription!!.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
            // Html.fromHtml strips the markup, so only the visible text reaches pasteText, quoted
            // the same way as plain text.
            val item = clipboard.primaryClip
            val text = Html.fromHtml(item!!.getItemAt(0).text.toString()).toString()
            if (text.length != 0) {
                val SELECTED_HIGHLIGHT_TEXT = String.format("javascript:pasteText(%s)", JSONObject.quote(text))
                mBaker!!.currentPageWebView.evaluateJavascript(SELECTED_HIGHLIGHT_TEXT, null)
            }
        } else {
            Toast.makeText(applicationContext, "Formato incorreto de texto", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shares the last selection through a chooser with no title. The sharing flag keeps the
     * returning action mode from reopening the sheet.
     */
    override fun onShareSelect() {
        if (textToShare != "") {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare)
            startActivity(Intent.createChooser(sendIntent, null))
            sharing = true
        } else {
            Toast.makeText(applicationContext, "Selecione um texto primeiro para compartilhá-lo.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the soft keyboard only when some view has focus. Otherwise there is no window token to
     * use.
     */
    private fun closeKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * On Lollipop and later the "dashed" mark is applied and the highlights are uploaded.
     * onUnderlineSelect below does the same with "under".
     */
    override fun onStrikethroughSelect() {
        if (Utils.isLollipopOrUpper()) {
            colorText("dashed")
            saveHighlights()
        } else {
            val SELECTED_HIGHLIGHT_TEXT = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "dashed")
            mBaker!!.currentPageWebView.loadUrl(SELECTED_HIGHLIGHT_TEXT)
        }
    }

    override fun onUnderlineSelect() {
        if (Utils.isLollipopOrUpper()) {
            colorText("under")
            saveHighlights()
        } else {
            val SELECTED_HIGHLIGHT_TEXT = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "under")
            mBaker!!.currentPageWebView.loadUrl(SELECTED_HIGHLIGHT_TEXT)
        }
    }

    /**
     * Marks the selection with the "annotation" style.
     */
    override fun onAnnotationSelect() {
        if (Utils.isLollipopOrUpper()) {
            val SELECTED_HIGHLIGHT_TEXT = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "annotation")
            mBaker!!.currentPageWebView.evaluateJavascript(SELECTED_HIGHLIGHT_TEXT, null)
        } else {
            val SELECTED_HIGHLIGHT_TEXT = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "annotation")
            mBaker!!.currentPageWebView.loadUrl(SELECTED_HIGHLIGHT_TEXT)
        }
    }


    /**
     * Strips the JSON quotes, turns real and escaped line breaks into spaces, and opens a web
     * search for the result. FLAG_ACTIVITY_NEW_TASK is needed because the search is started from
     * the application context. Any failure is only printed.
     */
    override fun onSearchSelect() {

        val SELECTED_HIGHLIGHT_TEXT2 = String.format("javascript:window.getSelection().toString()")

        val activity = this@ReaderActivity

        mBaker!!.currentPageWebView.evaluateJavascript(SELECTED_HIGHLIGHT_TEXT2) { s ->
            if (s != null) {
                try {
                    val start = 1
                    val end = s.length - 1

                    var result = s.substring(start, end)
                    result = result.replace("\n", " ")
                            .replace("\r", " ")
                            .replace("\\r", " ")
                            .replace("\\n", " ")
                            .replace("\\r\\n", " ")
                            .replace("\\r\\n|\\r|\\n|\n|\r", " ")

                    val uri = String.format("https://www.google.com/search?q=%s", result)

                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.applicationContext.startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * On Lollipop and later the marks are removed from the selection and the updated highlights
     * are uploaded.
     */
    override fun onRemoveSelect() {

        if (Utils.isLollipopOrUpper()) {
            mBaker!!.currentPageWebView.evaluateJavascript("readerJS.unHighlightSelection()", null)
            saveHighlights()
        } else {
            val SELECTED_HIGHLIGHT_TEXT = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "blue")
            mBaker!!.currentPageWebView.loadUrl(SELECTED_HIGHLIGHT_TEXT)
        }
    }


    /**
     * Sets the font family inline on every element, and "Default" clears it. Only the current page
     * changes, and the choice is not stored here. onPageLoaded applies whatever font is stored
     * under "currentFont".
     */
    override fun onFontSelect(font: String) {
        var script = "javascript:(function(){  var cols = document.getElementsByTagName('*');for(i = 0; i < cols.length; i++) {cols[i].style[\"font-family\"]=\"$font\";}})();"
        if (font == "Default") {
            script = "javascript:(function(){  var cols = document.getElementsByTagName('*');for(i = 0; i < cols.length; i++) {cols[i].style[\"font-family\"]=\"\";}})();"
        }
        if(Utils.isLollipopOrUpper() && mBaker != null && mBaker!!.currentPageWebView != null) {
            mBaker!!.currentPageWebView.evaluateJavascript(script, null)
        }else{
            mBaker!!.currentPageWebView.loadUrl(script)
        }
    }

    override fun onDismissBottomSheet() {
        if(!fullscreenToggle)
            applyFullscreen()
    }

    private fun saveHighlights() {
        getHighlights()
    }

    /**
     * On Lollipop and later the page's highlight data is read and handed to checkReceivedValue for
     * upload.
     */
    private fun getHighlights() {
        if (Utils.isLollipopOrUpper()) {
            val SCRIPT_GET_HIGHLIGHTS = getHighlightTextCommand()

            if (SCRIPT_GET_HIGHLIGHTS != null)
                mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_GET_HIGHLIGHTS) { s -> checkReceivedValue(s!!) }
        } else {

            val SCRIPT_GET_HIGHLIGHTS = getHighlightTextCommand()

            if (SCRIPT_GET_HIGHLIGHTS != null)
                mBaker!!.currentPageWebView.loadUrl(SCRIPT_GET_HIGHLIGHTS)
            val SCRIPT_GET_HIGHLIGHTS2 = getHighlightTextCommand()

            if (SCRIPT_GET_HIGHLIGHTS2 != null)
                mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_GET_HIGHLIGHTS2) { s -> checkReceivedValue(s!!) }


        }
    }


    //Retrieve data from Firebase.
    private fun retrieveHighlights() {
        // The document id is the document id, a pipe, then the user uid, for example "abc|u1". The
        // field named after the current page index holds that page's highlight string. Failures
        // are ignored, and a missing document or field leaves the page unmarked.
        if (userUID!!.isNotEmpty() && userUID != "-1") {

            val db = FirebaseFirestore.getInstance()

            db.collection("highlights").document(docID+"|"+userUID)
                    .get()
                    .addOnSuccessListener { document ->
                        if (document != null && document.data != null && document.data!!.containsKey(mCurrentPage.toString())) {
                            val currentPageHighlights = document.data!![mCurrentPage.toString()] as String?
                            if (currentPageHighlights != null) {
                                setHighlightsData(currentPageHighlights)
                            }

                        }
                    }
                    .addOnFailureListener {  }
        }
    }


    //Set highlights
    private fun setHighlightsData(currentPageHighlights: String) {
        // The stored string is turned into a JavaScript string literal before it is passed to
        // readerJS.setHighlights.
        Log.i("Highlight Content", currentPageHighlights)

        val SCRIPT_SET_HIGHLIGHT = "readerJS.setHighlights(${toJsStringLiteral(currentPageHighlights)})"
        Log.i("highlight command", SCRIPT_SET_HIGHLIGHT)
        mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_SET_HIGHLIGHT, null)
    }

    /**
     * The stored value still has JSON escapes, because checkReceivedValue removes only the outer
     * quotes. Parsing it inside ["..."] undoes the escapes, and quote escapes it again for
     * JavaScript. For example, stored a\"b decodes to a"b and becomes "a\"b". If parsing fails,
     * the raw text is quoted.
     */
    private fun toJsStringLiteral(body: String): String {
        val decoded = try {
            JSONArray("[\"$body\"]").getString(0)
        } catch (e: JSONException) {
            body
        }
        return JSONObject.quote(decoded)
    }

    /**
     * evaluateJavascript returns "null" when the script gives nothing, and nothing is uploaded
     * then. Otherwise one leading and one trailing quote are removed and the inner escapes are
     * kept. For example, "x\"y" becomes x\"y.
     */
    private fun checkReceivedValue(value: String) {
        if (value != "null") {
            val value2 = value.replace("^\"|\"$".toRegex(), "")
            saveHighlightsInCloud(value2)
        }
    }

    private fun saveHighlightsInCloud(value: String) {
        val firebaseParameter: HashMap<String, String> = setFirebaseParameters(value, true, false)
        saveDataInFirebase(firebaseParameter, "highlights")
    }

    /**
     * A merge write replaces only the fields in the map. The other pages' highlight fields in the
     * same document are kept. Nothing is written without a uid, or when the uid is "-1" or docID
     * is empty.
     */
    private fun saveDataInFirebase(firebaseParameter: HashMap<String, String>, pathSaveFirebase: String) {

        if (userUID!!.isNotEmpty() && userUID != "-1" && docID != "") {

            FirebaseFirestore.getInstance().collection(pathSaveFirebase)
                    .document(docID+"|"+userUID)
                    .set(firebaseParameter, SetOptions.merge())
                    .addOnSuccessListener { Log.d("SaveFirebase", "Dados guardados com sucesso na nuvem.") }
                    .addOnFailureListener { Toast.makeText(applicationContext, "Falha ao salvar dados na nuvem.", Toast.LENGTH_LONG).show() }
        } else {
            Log.d("SaveFirebase", "userUID vazio!")
        }
    }

    /**
     * Builds a single-entry map keyed by the current page index. For example, page 7 gives {"7":
     * value}.
     */
    private fun setFirebaseParameters(firebaseParameter: String, hasHighlightsBoolean: Boolean, isHighlightMode: Boolean): HashMap<String, String> {

        val firebaseStringParameter: HashMap<String, String> = HashMap()
        firebaseStringParameter[mCurrentPage.toString()] = firebaseParameter

        return firebaseStringParameter
    }

    private val uid: String
        get() = UserManager.getUID().orEmpty()

    private fun getHighlightTextCommand(): String {
        return String.format("javascript:readerJS.getHighlights()")
    }

    /**
     * The option is placed inside single quotes in the readerJS call. The typeof guard makes the
     * script do nothing on pages without readerJS.
     */
    private fun colorText(option: String) {
        val SELECTED_HIGHLIGHT_PARTICLE = getColorTextCommand(option)
        doColorText(SELECTED_HIGHLIGHT_PARTICLE)
    }

    private fun doColorText(command: String) {
        mBaker!!.currentPageWebView.evaluateJavascript(command, null)
    }

    private fun getColorTextCommand(option: String): String {
        return String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", option)
    }


    /**
     * Applies the mode at once and closes the font layer. The setting itself is not stored here;
     * onPageLoaded reads it from "fontsMenuNightMode".
     */
    override fun onFontMenuHasChangeNightMode(nightmode: Boolean) {
        if (mBaker != null && mBaker!!.currentPageWebView != null) {
            setNightMode(nightmode)

            if (mSlidingLayer!!.isOpened) {
                mSlidingLayer!!.closeLayer(true)
            }

        }
    }

    /**
     * Passes the size string on unchanged, for example "large" becomes setFontSize("large").
     */
    override fun onFontMenuHasChange(fontsize: String?) {
        if (mBaker != null && mBaker!!.currentPageWebView != null) {
            setFontSizeToWebView(fontsize)
        }
    }

    fun getUrlWithFormatedBuildVersion(url: String): String {
        val SLASH_STRING = "file:///"
        return url.replaceFirst(SLASH_STRING.toRegex(), "file:////")
    }

    fun setNightModeToWebView(nightmode: Boolean) {
        if (Utils.isKikat()) {
            val SCRIPT_NIGHT_MODE = String.format("nightModeView(%s)", nightmode)
            mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_NIGHT_MODE, null)
        } else {
            val SCRIPT_NIGHT_MODE = String.format("javascript:nightModeWebView(%s)", nightmode)
            mBaker!!.currentPageWebView.loadUrl(SCRIPT_NIGHT_MODE)

        }
    }

    /**
     * Switches the page's colors, then recolors the status bar, navigation bar, toolbar, title, up
     * arrow and the first three menu icons. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the
     * bar colors to take effect, and the translucent status flag is cleared so the color is drawn
     * solid. It needs the menu and the toolbar's navigation icon to be present.
     */
    fun setNightMode(nightmode: Boolean) {
        if (Utils.isKikat()) {
            val SCRIPT_NIGHT_MODE = String.format("nightMode(%s)", nightmode)
            mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_NIGHT_MODE, null)
        } else {
            val SCRIPT_NIGHT_MODE = String.format("javascript:nightMode(%s)", nightmode)
            mBaker!!.currentPageWebView.loadUrl(SCRIPT_NIGHT_MODE)

        }

        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (nightmode) {
                statusBarColor = ContextCompat.getColor(this@ReaderActivity, R.color.nightmode_color)
                navigationBarColor = ContextCompat.getColor(this@ReaderActivity, R.color.nightmode_color)
                toolbar!!.setBackgroundColor(ContextCompat.getColor(this@ReaderActivity, R.color.nightmode_color))

                menu!!.getItem(0).icon = ContextCompat.getDrawable(this@ReaderActivity, R.drawable.font2x_night)
                menu!!.getItem(1).icon = ContextCompat.getDrawable(this@ReaderActivity, R.drawable.highlight_icon_2x_night)
                menu!!.getItem(2).icon = ContextCompat.getDrawable(this@ReaderActivity, R.drawable.ic_action_close_night)

                val upArrow = toolbar!!.navigationIcon
                upArrow!!.setColorFilter(ContextCompat.getColor(this@ReaderActivity, R.color.defaultmode_navigation_bar_color), PorterDuff.Mode.SRC_ATOP)

                toolbar!!.setTitleTextColor(ContextCompat.getColor(this@ReaderActivity, R.color.defaultmode_navigation_bar_color))
            } else {
                statusBarColor = ContextCompat.getColor(this@ReaderActivity, R.color.default_toolbar_icon_color)
                navigationBarColor = ContextCompat.getColor(this@ReaderActivity, R.color.default_toolbar_icon_color)
                toolbar!!.setBackgroundColor(ContextCompat.getColor(this@ReaderActivity, R.color.white))

                menu!!.getItem(0).icon = ContextCompat.getDrawable(this@ReaderActivity, R.drawable.font2x)
                menu!!.getItem(1).icon = ContextCompat.getDrawable(this@ReaderActivity, R.drawable.highlight_icon_2x)
                menu!!.getItem(2).icon = ContextCompat.getDrawable(this@ReaderActivity, R.drawable.ic_action_close)

                val upArrow = toolbar!!.navigationIcon
                upArrow!!.setColorFilter(ContextCompat.getColor(this@ReaderActivity, R.color.default_toolbar_icon_color), PorterDuff.Mode.SRC_ATOP)

                toolbar!!.setTitleTextColor(ContextCompat.getColor(this@ReaderActivity, R.color.nightmode_color))
            }
        }
    }


    /**
     * The size is passed as a quoted string. KitKat and later evaluate it directly, and earlier
     * versions load it as a javascript: URL.
     */
    fun setFontSizeToWebView(fontsize: String?) {
        val SCRIPT_SMALLER_TEXT = String.format("setFontSize(\"%s\")", fontsize)

        if (Utils.isKikat()) {
            mBaker!!.currentPageWebView.evaluateJavascript(SCRIPT_SMALLER_TEXT, null)
        } else {
            val SCRIPT_SMALLER_TEXT = String.format("javascript:setFontSize(\"%s\")", fontsize)

            mBaker!!.currentPageWebView.loadUrl(SCRIPT_SMALLER_TEXT)

        }
    }

    /**
     * "defaultFont" leaves the page untouched, "Default" clears any inline family, and any other
     * value is applied to every element. Afterwards mCurrentFont is reloaded from preferences, so
     * it follows the stored choice rather than the argument.
     */
    fun setCurrentFont(font: String?) {
        if (font != "defaultFont") {
            var script = "javascript:(function(){  var cols = document.getElementsByTagName('*');for(i = 0; i < cols.length; i++) {cols[i].style[\"font-family\"]=\"$font\";}})();"
            if (font == "Default") {
                script = "javascript:(function(){  var cols = document.getElementsByTagName('*');for(i = 0; i < cols.length; i++) {cols[i].style[\"font-family\"]=\"\";}})();"
            }
            if (mBaker != null && mBaker!!.currentPageWebView != null) {

                if (Utils.isLollipopOrUpper()) {
                    mBaker!!.currentPageWebView.evaluateJavascript(script, null)
                    mCurrentFont = mPrefs!!.preferences.getString("currentFont", "Default")
                } else {
                    mBaker!!.currentPageWebView.loadUrl(script)
                    mCurrentFont = mPrefs!!.preferences.getString("currentFont", "Default")



                }

            }

        }
    }

    private fun setNestedScroll() {

    }

    /**
     * Converts the theme's actionBarSize to pixels and returns 0 when the theme does not define
     * it. For example, 56 dp at density 3.0 gives 168 px.
     */
    private fun getHeightActionBar(): Int {
        val tv = TypedValue()
        var actionBarHeight = 0

        if (this.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

        }
        return actionBarHeight
    }

    /**
     * Shows the error message from the EPUB view as a short toast.
     */
    override fun onError(s: String?) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    }


}
