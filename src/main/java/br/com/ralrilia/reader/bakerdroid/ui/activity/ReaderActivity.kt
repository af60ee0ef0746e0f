/*
 * Runs the EPUB reader screen. A BakerEpubView pages through the book's spine and shows each page
 * in a WebView, and the activity drives the current page by sending it JavaScript for fonts, night
 * mode, highlights, copy and paste, and search. The companion's openBook decompresses the book on
 * a background task, stores the BookDecompressed in Utils under "key-book", and starts this
 * activity with path, name and document id extras. onCreate reads those back, restores the saved
 * page and scroll from Prefs, and registers with CustomCenterListener so menu fragments call back
 * here. Highlights are uploaded to a Firestore document named docID|userUID, with one field per
 * page index, and each onPageLoaded pushes them back into the page.
 */
package br.com.ralrilia.reader.bakerdroid.ui.activity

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
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener
import br.com.ralrilia.reader.bakerdroid.model.HighlightNew
import br.com.ralrilia.reader.bakerdroid.ui.fragment.IndexFragment
import br.com.ralrilia.reader.bakerdroid.ui.fragment.ReaderMenuBottomSheetDialogFragment
import br.com.ralrilia.reader.bakerdroid.ui.fragment.SliderFragmentMenu
import br.com.ralrilia.reader.bakerdroid.util.EpubUtils
import br.com.ralrilia.reader.bakerdroid.util.OptimizedBookManager
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.bakerdroid.util.Utils
import br.com.ralrilia.reader.bakerdroid.util.unescapeStoredHighlights
import br.com.ralrilia.reader.bakerdroid.widget.slidinglayer.SlidingLayer
import br.com.ralrilia.reader.folioreader.model.BookDecompressed
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import nl.komponents.kovenant.task
import nl.siegmann.epublib.util.StringUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import timber.log.Timber

class ReaderActivity : BaseActivity(), BakerEpubView.HPubListener, SlidingLayer.OnInteractListener,
        SliderFragmentMenu.FragmentMenuCallBack, CustomCenterListener.IndexSelectedListener, MenuItem.OnMenuItemClickListener,
        CustomCenterListener.HighlightItemSelectedListenerNew,
        CustomCenterListener.ColorSelectedListener, CustomCenterListener.UpperBottomSheetReaderListener, CustomCenterListener.FontOnclickListener, CustomCenterListener.OnDismissBottomSheetListener {

    /**
     * These hold the same strings as the companion constants that openBook uses to fill the
     * intent, so either name reads the same extras back.
     */
    val DOCUMENT_PATH = "documentPath"
    val DOCUMENT_NAME = "documentName"
    val DOCUMENT_ID = "documentID"

    private lateinit var toolbar: Toolbar
    private var navgationView: NavigationView? = null
    private var mDrawerLayout: DrawerLayout? = null
    var bottomSheetDialogFragment: ReaderMenuBottomSheetDialogFragment? = null
    var mHighlightMenuWasOpenned = false
    /**
     * Holds the text of the last non-empty selection, filled by onActionModeStarted with escaped
     * newlines turned into line separators. onShareSelect refuses to share while it is empty.
     */
    private var textToShare = ""
    var userUID: String? = null
    private var path: String? = null
    private var mSyncronization: AsyncTask<Any, Any, String>? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var mHasChangeHtml: Boolean = false
    /**
     * Index of the spine item on screen. It is restored from preferences in onCreate and updated
     * by onPageLoaded and onPageSelected. Its decimal string is also the Firestore field name for
     * that page's highlights, e.g. "3".
     */
    private var mCurrentPage: Int = -1
    /**
     * Page index recorded just before a page's data is persisted on destroy or on leaving the
     * reader.
     */
    private  var mLastCurrentPage: Int = -1
    /**
     * True while the system bars are shown, and a double tap flips it. While it is false,
     * onResume, index and highlight navigation, and sheet dismissal all reapply immersive mode so
     * the bars stay hidden after those events.
     */
    private var fullscreenToggle = true
    /**
     * Taken from Utils in init. onIndexSelected and getPositionFromPage assert that it is
     * non-null.
     */
    private  var bookDecompressed: BookDecompressed? = null
    private var mIsNewLessonVersion: Boolean? = null

    var mKeyboardWasOpenned: Boolean = false
    private var mView: WebView? = null
    /**
     * Non-null while a text-selection action mode is running. Only the first start per selection
     * replaces the system menu, and onActionModeFinished clears it again.
     */
    private var mActionModeWebview: ActionMode? = null
    private lateinit var mActionModeWebviewSupport: ActionMode
    var mActionModeMarch: ActionMode? = null
    private lateinit var mButtonHighlight: Button
    var mActionMode: ActionMode? = null

    private var mHighlightedPages: SparseArray<Boolean>? = null
    private var mOnHighlightSelected: Boolean = false

    /**
     * Pauses the first element with class main-video and reads the src attribute of each source
     * element into page-local variables. onShowCustomView runs it.
     */
    private val SCRIPT_GET_VIDEO_URLS = "javascript: " +
        "var v = \$(\".main-video\")[0]; " +
        "v.pause(); " +
        "var elems = \$('source'), " +
        "count = elems.length, " +
        "src, " +
        "source_sd, " +
        "source_mobile; " +
        " elems.each(function (i) { " +
        "    var src = \$(this).attr(\"src\");" +
        "    switch(i) { " +
        "        case 0: source_sd = src; " +
        "        case 1: source_mobile = src; " +
        "    } " +
        "});"

    /**
     * Calls getAllResponsesAndAnnotations in the page and passes the result, with the page's
     * hasChanges flag, to PersistHTML.persistHTMLResponses. The page must define all three names.
     */
    private val SCRIPT_GET_AND_PERSIST_RESPONSES = "javascript: PersistHTML.persistHTMLResponses(getAllResponsesAndAnnotations(),hasChanges);".trim ()
    /**
     * Same pattern as the responses script, but it sends the page's getHTML() output to
     * persistHTMLHighlights.
     */
    private  val SCRIPT_GET_AND_PERSIST_HIGHLIGHTS = "javascript: PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);".trim ()
    /**
     * Persists highlights only when the page's hasChanges is truthy, so an unchanged page is not
     * sent again.
     */
    private val SCRIPT_HAS_CHANGES_HIGHLIGHT = "javascript: if (hasChanges) {" +
        "    PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);" +
        "}"

    /**
     * Saved scroll offset for this book, or -1 when none is stored. It goes to loadDocument
     * together with the page index.
     */
    private var mScrollPosition: Int = 0
    private lateinit var mAnimationIn: Animation
    private lateinit var mAnimationOut: Animation
    private var mMenuOpenned: Boolean = false
    private var mJavascriptContent: String? = null
    private var mLocalStorageContent: String? = null
    private var mPrefs: Prefs? = null

    private lateinit var mWrapper: RelativeLayout
    private var mSubIssueID: String? = null
    /**
     * Time in ms of the previous ACTION_DOWN on the page. It is reset to -1 after a double tap, so
     * a third tap cannot pair with the second.
     */
    private var mLastTouchTime = -1L
    private var mName: String? = null
    private var mIssueID: String? = null

    private lateinit var mSlidingLayer: SlidingLayer
    private var mCurrentFont: String? = null
    private var mFragment: IndexFragment? = null

    /**
     * Pager of page WebViews. Every script in this class goes to its currentPageWebView, which is
     * the page on screen at the time of the call.
     */
    private lateinit var mBaker: BakerEpubView
    private var docID: String? = null
    private var sharing: Boolean = false
    private  var behavior: BottomSheetBehavior<*>? = null
    private var actionBar: ActionBar?  = null
    private var menu: Menu? = null

    /**
     * Builds the reader. It loads the decompressed book, restores the position saved under this
     * book's name, opens the document at that page, and subscribes to the shared listener hub.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reader)

        // init must run before mBaker.loadData below, because it fills bookDecompressed.
        init()
        setToolBar()
        setConfigActionBar()

        // Needs a signed-in Firebase user. The uid forms half of the Firestore document name used
        // for highlights.
        userUID = FirebaseAuth.getInstance().currentUser!!.uid

        // Get Extras
        path = intent.getStringExtra(DOCUMENT_PATH)
        mName = intent.getStringExtra(DOCUMENT_NAME)
        docID = intent.getStringExtra(DOCUMENT_ID)
        // Get position of scroll and page current
        mPrefs = Prefs(this)

        // Preference keys append the book name with spaces removed, e.g. "My Book" gives
        // currentPageMyBook. setSaveCurrentPage writes under the same keys.
        mScrollPosition = mPrefs!!.getPreferences().getInt("currentScrolling" + mName!!.replace (" ",""), -1)
        mCurrentPage = mPrefs!!.getPreferences().getInt("currentPage" + mName!!.replace (" ",""), 0)
        mCurrentFont = mPrefs!!.getPreferences().getString("currentFont", "Default")
        //Set BakerEpubView
        mBaker = findViewById(R.id.baker)

        // Pushes the pager below the toolbar by the theme's action bar height, or by 0 when that
        // attribute does not resolve.
        val params: ViewGroup.MarginLayoutParams = mBaker.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = getHeightActionBar()

        mBaker.setHpubListener(this)
        loadSlideLayer()
        // book is the companion's Book2 that openBook set. loadData receives both books before
        // loadDocument opens the saved page and scroll offset.
        mBaker.loadData(bookDecompressed, book)
        mBaker.loadDocument(path, mCurrentPage, mScrollPosition, mName)

        mHighlightedPages = SparseArray()

        // Register this activity as listener in the CustomCenterListener
        CustomCenterListener.getInstance().setIndexSelected(this)
        CustomCenterListener.getInstance().setHighlightSelectedNew(this)
        CustomCenterListener.getInstance().setColorSelected(this)
        CustomCenterListener.getInstance().setUpperBottomSheetReaderSelected(this)
        CustomCenterListener.getInstance().setSelectedFont(this)
        CustomCenterListener.getInstance().setDismissBottomSheetListener(this)
    }



    private fun setConfigActionBar(){
        var actionBarHeight = 0
        val tv = TypedValue()
        if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

    }

    /**
     * Reads the object openBook stored under "key-book". Any non-null value of another type makes
     * the cast throw.
     */
    private fun init(){
        val book = Utils.getData("key-book")

        if (book !== null) {
            bookDecompressed = book as BookDecompressed
        }
    }

    /**
     * Called for each selection mode the WebView starts. It hides the keyboard and, on the first
     * mode of a selection, empties the system menu and opens the custom reader sheet instead.
     */
    override fun onActionModeStarted(mode: ActionMode) {
        closeKeyboard()

        if (mActionModeWebview == null) {
            mActionModeWebview = mode
            mode.menu.clear()


            // onShareSelect sets sharing. The first action mode started after a share only clears
            // the flag and opens no sheet.
            if (!sharing) {

                val selectedText = String.format(
                        "javascript:window.getSelection().toString()")

                // evaluateJavascript returns the selection as a JSON string literal, so the first
                // and last characters are the quotes, e.g. "\"abc\"" gives abc. Line breaks arrive
                // as the two characters backslash and n, and are replaced with the platform line
                // separator.
                mBaker.currentPageWebView.evaluateJavascript(selectedText) { result ->
                    if (result != null) {
                        val resultClean = result.substring(1, result.length - 1)
                        if (resultClean != "") {
                            textToShare =
                                    resultClean.replace ("\\n", System.getProperty ("line.separator")!!)
                            bottomSheetDialogFragment = ReaderMenuBottomSheetDialogFragment.newInstance(true)
                            bottomSheetDialogFragment!!.show(supportFragmentManager, bottomSheetDialogFragment!!.getTag())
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
     * Clearing the reference lets the next selection get the custom sheet again. Paging is
     * switched back on if it had been disabled while the selection was active.
     */
    override fun onActionModeFinished(mode: ActionMode) {
        mActionModeWebview = null
        super.onActionModeFinished(mode)

        if (!mBaker.isPagingEnabled) {
            mBaker.setPagingEnabled(true)
        }
    }

    /**
     * Acts only below Lollipop: true offsets the pager by the action bar height and false removes
     * the offset. On newer versions it does nothing.
     */
    private fun setMarginToolbar(option: Boolean) {
        if (!Utils.isLollipopOrUpper()) {
            if (option) {
                val params: ViewGroup.MarginLayoutParams = mBaker.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = getCurrentSizeActionBar()
                mBaker.layoutParams = params
            } else {
                val params: ViewGroup.MarginLayoutParams = mBaker.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = 0
                mBaker.layoutParams = params
            }
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels for the current display, returning 0
     * when the attribute is undefined.
     */
    private fun getCurrentSizeActionBar(): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            return actionBarHeight
        }
        return 0
    }

    /**
     * Sets up the bottom sliding panel that holds the font menu: full width, height taken from
     * layer_size, and this activity as interaction listener.
     */
    private fun loadSlideLayer() {

        mSlidingLayer = findViewById(R.id.slidingLayer)
        mSlidingLayer.setOnInteractListener(this)
        mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM)
        val rlp: ViewGroup.LayoutParams = mSlidingLayer.layoutParams

        rlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        rlp.height = resources.getDimensionPixelSize(R.dimen.layer_size)

        mSlidingLayer.layoutParams = rlp

    }

    /**
     * Installs the toolbar as the action bar with an up arrow and title. It also prepares two
     * animations whose end callbacks hide or show both the toolbar view and the action bar.
     */
    private fun setToolBar() {
        toolbar  = findViewById(R.id.toolbar_reader)
        setSupportActionBar(toolbar)

        actionBar = this.supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setDisplayShowTitleEnabled(true)
            actionBar!!.setDisplayShowHomeEnabled(true)
        }


        // Visibility changes only in onAnimationEnd, so the bar stays on screen until
        // slide_out_left has finished.
        mAnimationOut = AnimationUtils.loadAnimation (applicationContext, R.anim.slide_out_left)
        mAnimationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                toolbar.visibility = View.GONE
                actionBar!!.hide()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        mAnimationIn = AnimationUtils.loadAnimation(applicationContext, R.anim.in_to_top)
        mAnimationIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                toolbar.visibility = View.VISIBLE
                actionBar!!.show()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

    }

    /**
     * Reapplies immersive mode on return when the user had chosen fullscreen, meaning
     * fullscreenToggle is false.
     */
    override fun onResume() {
        if(!fullscreenToggle)
           applyFullscreen()
        super.onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause ()
    }

    /**
     * Stores the pager's scroll offset and page index under the book-name keys that onCreate
     * reads. commit writes synchronously, so the values are on disk before the next step.
     */
    private  fun setSaveCurrentPage() {
        val editor = mPrefs!!.getPreferences().edit()
        editor.putInt("currentScrolling" + mName!!.replace (" ",""), mBaker.getCurrentItemScrolling())
        editor.putInt("currentPage" + mName!!.replace (" ",""), mBaker.currentItem)
        editor.commit()
    }

    /**
     * Stops the current page's load, detaches all pages from the pager, and then destroys the
     * WebView that was current.
     */
    override fun onDestroy() {
        Log.i("Debugando....:", "Destruindo..OnDestroy....")

        mBaker?.let {
            val webview = mBaker.currentPageWebView
            if(webview != null) {
                webview.stopLoading()
            }
            mBaker.removeAllViews()
            if(webview != null) {
                webview.destroy()
            }
        }

        super.onDestroy()
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return super.onWindowStartingActionMode(callback)

    }

    /**
     * Every branch returns true, including ids that match no case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // Each time the layer opens from closed, a new SliderFragmentMenu is added into
            // container_slider through the platform fragment manager.
            R.id.menu_changefont -> {
                if (!mSlidingLayer.isOpened) {
                    fragmentManager.beginTransaction().add(R.id.container_slider, SliderFragmentMenu()).commit()
                    mSlidingLayer.openLayer(true)
                } else {
                    mSlidingLayer.closeLayer(true)
                }
                return true
            }
            // The page first persists pending highlight changes. On KitKat and up the list opens
            // in the evaluateJavascript callback, after the script has run. Older versions get no
            // callback from loadUrl, so the list opens after a fixed 1500 ms.
            R.id.menu_highlightlist -> {
                disableMenu()
                if (mBaker.bookDecompressed != null) {
                    if (Utils.isKikat()) {
                        mBaker.currentPageWebView.evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT) {
                            showHiglightListNew()
                        }
                    } else {
                        mBaker.currentPageWebView.loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT)
                        Handler().postDelayed({ showHiglightListNew() }, 1500)
                    }
                }
                return true
            }

            // Opens the index screen with the spine titles. The chosen entry comes back through
            // onIndexSelected.
            R.id.menu_indice -> {
                disableMenu()
                if (mBaker.bookDecompressed != null) {
                    val indexesTitles = mBaker.indexesTitles
                    ReaderIndexActivity.show(this, indexesTitles)
                }
                return true
            }
        }
        return true

    }


    /**
     * Calls readerJS.summaryHighlights and turns the returned array into HighlightNew objects: id
     * becomes the page, text the content, cor the type and pos the position. Parsing stops at the
     * first bad element, but items already read are still shown after the failure toast.
     */
    private fun showHiglightListNew() {

        mBaker.currentPageWebView.evaluateJavascript("javascript:readerJS.summaryHighlights()") { result ->
            val resultClean: String = JSONTokener(result!!).nextValue() as? String ?: ""
            val highlights: ArrayList<HighlightNew> = ArrayList()
            try {
                // evaluateJavascript hands back the JSON array as a JSON-encoded string, decoded
                // above to the array text, e.g. "[{\"id\":3}]" becomes [{"id":3}]. Each replace
                // here is a literal substring match; only the final " +" is a regex, collapsing
                // runs of spaces. Line breaks in a highlight's text are shown as spaces.
                val response = resultClean.replace("\n", " ").replace("\r", " ").trim().replace(" +".toRegex(), " ")
                val json = JSONArray(response)
                var i = 0
                val length = json.length()
                while (i < length) {
                    val content = json.getJSONObject(i)

                    val hl = HighlightNew()
                    hl.setPage(content.getInt("id"))
                    // Collapses any run of carriage returns, newlines and spaces inside a
                    // highlight's text to one space, e.g. "a\n  b" becomes "a b".
                    hl.setContent(content.getString("text").replace("[\r\n ]+".toRegex(), " "))
                    hl.setTypeHighlight(content.getString("cor"))
                    hl.setPosition(content.getDouble("pos"))

                    highlights.add(hl)
                    i++
                }
            } catch (e: JSONException) {
                Toast.makeText(applicationContext, "Falha ao recuperar marcações.", Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }

            // The list screen starts from the application context. Picking an item there calls
            // onHighlightItemSelectNew.
            if (highlights.isNotEmpty()) ReaderHighlightActivityNew.show(applicationContext, highlights) else Toast.makeText(applicationContext, "Não existem marcações neste capítulo!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Expands the sheet held in behavior with a 100 px peek height. behavior must be assigned
     * before this is called.
     */
    private fun openPersistentSheet() {

        behavior!!.peekHeight = 100
        behavior!!.state = BottomSheetBehavior.STATE_EXPANDED

    }

    private fun disableMenu() {
        mSlidingLayer.closeLayer(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_reader, menu)
        // The menu is kept so that setNightMode can swap the icons of items 0 to 2. setNightMode
        // therefore needs this method to have run first.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)

    }

    override fun onHPubLoaded() {
        Timber.tag("Debugando....:").i("onHPubLoaded  ......")
    }

    /**
     * Runs for every loaded page. It closes the sliding layer on Jelly Bean and up and records the
     * current index and WebView. It then restores that page's highlights from Firestore, reapplies
     * the stored font and night mode, and installs the tap handler.
     */
    override fun onPageLoaded(page: Int) {

        mPrefs = Prefs(this)

        if (Utils.isJelybean()) {
            mSlidingLayer.closeLayer(true)
        }

        mCurrentPage = mBaker.currentItem

        mView = mBaker.currentPageWebView

        if (mView != null) {

            retrieveHighlights()

            mCurrentFont = mPrefs!!.getPreferences().getString("currentFont", "Default")

            setCurrentFont(mCurrentFont)


            mView?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return false
                }
            })

            // Double tap toggles fullscreen, single tap closes the sliding layer
            mView!!.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val currentTime = System.currentTimeMillis ()
                    // Two ACTION_DOWN events less than 250 ms apart count as a double tap. Downs
                    // at 1000 and 1200 ms differ by 200 and toggle fullscreen, while downs at 1000
                    // and 1300 ms differ by 300 and the second is a single tap.
                    if (currentTime - mLastTouchTime < 250) {
                        Log.i("Debugando....:", "double tap time .......")
                        if(fullscreenToggle) {
                            applyFullscreen()
                        } else {
                            unapplyFullscreen()
                        }
                        fullscreenToggle = !fullscreenToggle
                        // Reset so the next tap starts a new pair. Returning true consumes this
                        // second down event.
                        mLastTouchTime = -1L
                        return@setOnTouchListener true
                    } else {
                        Log.i("Debugando....:", "single tap time .......")
                        val content = findViewById<View>(android.R.id.content)
                        content.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                content.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                        // A single tap closes the font layer whether or not it is open.
                        mSlidingLayer.closeLayer(true)
                    }

                    mLastTouchTime = currentTime
                }
                // Returning false leaves the event to the WebView, so scrolling and text selection
                // keep working.
                false
            }

            setNightMode(mPrefs!!.getPreferences().getBoolean("fontsMenuNightMode", false))

        }

    }

    /**
     * Clears every system UI flag, so the status and navigation bars show again.
     */
    private fun unapplyFullscreen() {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, with the layout kept stable
     * and drawn behind the bars.
     */
    private fun applyFullscreen() {
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Keeps mView and mCurrentPage pointing at the page the pager now shows.
     */
    override fun onPageSelected(position: Int) {
        Log.i("Debugando....:", "onPageSelected ....")
        mView = mBaker.currentPageWebView
        mCurrentPage = position
    }

    /**
     * Asks the still-current page to persist its responses, then saves the reading position.
     * loadUrl gives no result, so the position is saved without waiting for the script.
     */
    override fun onPageDestroyed(position: Int) {

        if (mBaker.currentPageWebView != null) {
            mLastCurrentPage = position

            mBaker.currentPageWebView.loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES)

        }

        setSaveCurrentPage()

    }

    /**
     * Persists highlights (only if changed) and responses from the current page and stores the
     * position. KitKat and up use evaluateJavascript, and older versions use loadUrl with the
     * javascript: prefix.
     */
    private fun saveInternalDataReader() {
        if(mBaker != null) {
            if (mBaker.currentPageWebView != null) {
                if (Utils.isKikat()) {
                    mBaker.currentPageWebView.evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, null)
                    mBaker.currentPageWebView.evaluateJavascript(SCRIPT_GET_AND_PERSIST_RESPONSES, null)
                } else {
                    mBaker.currentPageWebView.loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT)
                    mBaker.currentPageWebView.loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES)
                }
                setSaveCurrentPage()
            }
        }
    }

    /**
     * Same as saveInternalDataReader, but it first copies the pager's index into mCurrentPage and
     * mLastCurrentPage. onBackPressed runs it on every exit path.
     */
    private fun saveDataSettingsReader() {
        if(mBaker != null) {
            if (mBaker.currentPageWebView != null) {
                mCurrentPage = mBaker.currentItem
                mLastCurrentPage = mCurrentPage
                if (Utils.isKikat()) {
                    mBaker.currentPageWebView.evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, null)
                    mBaker.currentPageWebView.evaluateJavascript(SCRIPT_GET_AND_PERSIST_RESPONSES, null)
                } else {
                    mBaker.currentPageWebView.loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT)
                    mBaker.currentPageWebView.loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES)
                }
                setSaveCurrentPage()
            }
        }
    }

    /**
     * Before a page is torn down, sends its full highlight HTML to the PersistHTML bridge, without
     * the hasChanges check used elsewhere.
     */
    override fun onPageBeforeDestroy(position: Int) {
        Log.i("onPageDestroyed:", "Page: $position")

        if (mBaker.currentPageWebView != null) {
            mLastCurrentPage = position
            if (Utils.isKikat())
                mBaker.currentPageWebView.evaluateJavascript(SCRIPT_GET_AND_PERSIST_HIGHLIGHTS, null)
            else
                mBaker.currentPageWebView.loadUrl(SCRIPT_GET_AND_PERSIST_HIGHLIGHTS)
        }
    }


    /**
     * Runs the video script on the current page and at once reports the custom view as hidden to
     * WebChromeClient.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback) {
        mBaker.currentPageWebView.loadUrl(SCRIPT_GET_VIDEO_URLS)
        callback.onCustomViewHidden()
    }

    override fun onHideCustomView() {

    }

    override fun onIndexSelected(hreference: String) {
        val positionIndex = getPositionFromPage(bookDecompressed!!.baseURL + hreference.replace("Text/", ""))

        if (positionIndex != -1)
            mBaker.setCurrentItem(positionIndex, true)

        if(!fullscreenToggle)
            applyFullscreen()
    }

    private fun getPositionFromPage(pageName: String): Int {
        val urlResources = bookDecompressed!!.urlResources
        for (i in 0 until bookDecompressed!!.book.spine.spineReferences.size) {
            if ("file://" + urlResources[i] == pageName) return i
        }

        return -1
    }

    private fun setNestedScroll() {
    }

    /**
     * Every path saves the current page's data before leaving. When mMenuOpenned is set, the
     * activity closes the layer if needed and finishes directly; otherwise the default back
     * handling runs.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

        if (mMenuOpenned) {
            if (mSlidingLayer.isOpened) {
                mSlidingLayer.closeLayer(true)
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

    override fun onPreviewShowed() {

    }

    override fun onShowPreview() {

    }


    override fun onOpen() {

    }


    override fun onClose() {
    }

    override fun onOpened() {
    }


    override fun onClosed() {

    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return false
    }

    /**
     * Scrolls the page so the highlight sits 300 px below the top, e.g. pos 1250.6 rounds to 1251
     * and scrolls to y 951.
     */
    override fun onHighlightItemSelectNew(highLight: HighlightNew) {
        if(mBaker != null) {
            val js = Math.round(highLight.position).toInt() - 300
            mBaker.currentPageWebView.evaluateJavascript("scrollTo(0, ${js});", null);
        }
        if(!fullscreenToggle)
            applyFullscreen()
    }

    /**
     * Each color handler wraps the current selection through readerJS.highlightSelection with its
     * color name. It then reads all of the page's highlights back and stores them in Firestore.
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
     * On Lollipop and up, reads the selection, removes the JSON quotes as onActionModeStarted
     * does, and puts the text on the clipboard labelled COPY. Older versions leave copying to
     * readerJS.copy in the page, guarded by a check that readerJS exists.
     */
    override fun onCopySelect() {
        if (Utils.isLollipopOrUpper()) {

            val selectedText = String.format(
                    "javascript:window.getSelection().toString()")

            mBaker.currentPageWebView.evaluateJavascript(selectedText) { result ->
                if (result != null) {
                    val resultClean = result.substring(1, result.length - 1)
                    val localResultClean = resultClean.replace ("\\n", System.getProperty ("line.separator")!!)
                    val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("COPY", localResultClean)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(applicationContext, "Copiado para a área de transferência", Toast.LENGTH_SHORT).show()
                }
            }

        } else {
            val copyCommand = String.format(
                    "javascript:if(typeof readerJS !== \"undefined\"){readerJS.copy();}")

            mBaker.currentPageWebView.loadUrl(copyCommand)
        }
    }

    /**
     * Only the first clip item is used. Plain text is sent as it is, and HTML clips are reduced to
     * text with Html.fromHtml. An empty result stops the paste, with a toast only for plain text.
     */
    override fun onPasteSelect() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // If it does contain data, decide if you can handle the data.
        if (!clipboard.hasPrimaryClip()) {

            Toast.makeText(applicationContext, "Não há conteúdo na área de transferência", Toast.LENGTH_LONG).show()
            return
        } else if (clipboard.primaryClipDescription!!.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            val resultClipText = clipboard.primaryClip!!.getItemAt(0).text.toString()

            if(resultClipText.isEmpty()) {
                Toast.makeText(applicationContext, "Falha ao colar.", Toast.LENGTH_SHORT).show()
                return
            }

            // JSONObject.quote turns the text into a double-quoted literal with quotes,
            // backslashes and newlines escaped, so text like He said "hi" reaches pasteText
            // unchanged.
            val pasteCommand = "javascript:pasteText(" + JSONObject.quote(resultClipText) + ")"
            Toast.makeText(applicationContext, "Colando", Toast.LENGTH_SHORT).show()
            mBaker.currentPageWebView.evaluateJavascript(pasteCommand, null)
        } else if (clipboard.primaryClipDescription!!.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
            val resultClipHtml = clipboard.primaryClip!!.getItemAt(0).text.toString()
            val resultClipText = Html.fromHtml(resultClipHtml).toString()

            if(resultClipText.isEmpty()) {
                return
            }

            val pasteCommand = "javascript:pasteText(" + JSONObject.quote(resultClipText) + ")"
            mBaker.currentPageWebView.evaluateJavascript(pasteCommand, null)
        } else {
            Toast.makeText(applicationContext, "Formato incorreto de texto", Toast.LENGTH_LONG).show()
            // This is a different type of data - don't try and paste it.
        }
    }

    /**
     * Sends the last selected text through a chooser. It sets sharing so that the next action mode
     * start is not turned into the reader sheet.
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

    private fun closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        val view: View? = this.currentFocus

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {
            // now assign the system
            // service to InputMethodManager

            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager
                    .hideSoftInputFromWindow(
                            view.windowToken, 0)
        }
    }

    /**
     * dashed goes to highlightSelection like a color name. Only on Lollipop and up are the page's
     * highlights saved to Firestore afterwards.
     */
    override fun onStrikethroughSelect() {
        if (Utils.isLollipopOrUpper()) {

            colorText("dashed")
            saveHighlights()
        } else {
            val strikeCommand = String.format(
                    "javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "dashed")
            mBaker.currentPageWebView.loadUrl(strikeCommand)
        }
    }

    /**
     * under is handled like dashed, including the cloud save on Lollipop and up only.
     */
    override fun onUnderlineSelect() {
        if (Utils.isLollipopOrUpper()) {

            colorText("under")
            saveHighlights()
        } else {
            val underlineCommand = String.format(
                    "javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "under")
            mBaker.currentPageWebView.loadUrl(underlineCommand)
        }
    }

    /**
     * Both branches send the same guarded command and differ only in how it reaches the page. No
     * cloud save follows.
     */
    override fun onAnnotationSelect() {

        if (Utils.isLollipopOrUpper()) {
            val annotationCommand = String.format(
                    "javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "annotation")
            mBaker.currentPageWebView.evaluateJavascript(annotationCommand,null)
        } else {
            val annotationCommand = String.format(
                    "javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "annotation")
            mBaker.currentPageWebView.loadUrl(annotationCommand)
        }

    }

    /**
     * Takes the selection, turns line breaks into spaces, URL-encodes the text, and opens a Google
     * search. Exceptions are only printed.
     */
    override fun onSearchSelect() {
        val selectedText = String.format(
            "javascript:window.getSelection().toString()")

        mBaker.currentPageWebView.evaluateJavascript(selectedText) { result ->
            if (result != null) {
                try {
                    var resultClean = result.substring(1, result.length - 1)
                    // The replacements are literal, and the two-character escaped sequences left
                    // by evaluateJavascript also become spaces, e.g. line1\nline2 becomes line1
                    // line2.
                    resultClean = resultClean.replace ("\n", " ")
                        .replace ("\r", " ")
                        .replace ("\\r", " ")
                        .replace ("\\n", " ")
                        .replace ("\\r\\n", " ")
                        .replace ("\\r\\n|\\r|\\n|\n|\r", " ")

                    val query = String.format ("https://www.google.com/search?q=%s", Uri.encode(resultClean))
                    val uri = Uri.parse(query)
                    val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                    // The activity starts from the application context, which requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    applicationContext.startActivity(browserIntent)
                } catch (e: Exception) {
                    e.printStackTrace ()
                }
            }
        }
    }

    /**
     * On Lollipop and up, removes the highlight under the selection through
     * readerJS.unHighlightSelection and then saves the page's highlights again.
     */
    override fun onRemoveSelect() {

        if (Utils.isLollipopOrUpper()) {
            val removeHighlightCommand = "readerJS.unHighlightSelection()"

            mBaker.currentPageWebView.evaluateJavascript(removeHighlightCommand,null)
            saveHighlights()
        } else {
            val removeHighlightCommand = String.format(
                    "javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "blue")
            mBaker.currentPageWebView.loadUrl(removeHighlightCommand)
        }
    }

    private fun saveHighlights() {
        getHighlights()
    }

    /**
     * Asks readerJS.getHighlights for the page's serialized highlights, and the callback hands the
     * result to checkReceivedValue for upload.
     */
    private fun getHighlights() {
        if (Utils.isLollipopOrUpper()) {
            val getHighlightCommand = getHighlightTextCommand()
            mBaker.currentPageWebView.evaluateJavascript(getHighlightCommand) { result -> checkReceivedValue(result!!) }
        } else {

            val getHighlightCommand = getHighlightTextCommand()
            mBaker.currentPageWebView.loadUrl(getHighlightCommand)
            val getHighlightCommand2 = getHighlightTextCommand()
            mBaker.currentPageWebView.evaluateJavascript(getHighlightCommand2) { result -> checkReceivedValue(result!!) }
        }
    }

    /**
     * Loads highlights/docID|userUID from Firestore. If the document has a field named after the
     * current page index, e.g. "3", its string goes to setHighlightsData. An empty uid or "-1"
     * skips the request, and failures are ignored.
     */
    private fun retrieveHighlights () {
        if (userUID!!.isEmpty ()) {
            return
        }
        if (userUID != "-1") {
            val docNm: String = docID + "|" + userUID
            FirebaseFirestore.getInstance().collection("highlights")
                    .document(docNm)
                    .get()
                    .addOnSuccessListener {
                        val data = it.data
                        if (data != null) {
                            if(data.containsKey(mCurrentPage.toString())) {
                                val htmlContent = data[mCurrentPage.toString()] as String?
                                if(htmlContent !== null) {
                                    setHighlightsData(htmlContent)
                                }
                            }
                        }
                    }
                    .addOnFailureListener {
                    }
        }
    }

    /**
     * Stored text goes through unescapeStoredHighlights, is quoted again as a JavaScript string
     * literal, and is passed to readerJS.setHighlights on the current page.
     */
    private fun  setHighlightsData(content: String) {
        Log.i("Highlight Content", content)

        val highlightCommand = "readerJS.setHighlights(" + JSONObject.quote(unescapeStoredHighlights(content)) + ")"
        Log.i("highlight command", highlightCommand)
        mBaker.currentPageWebView.evaluateJavascript(highlightCommand,null)
    }

    /**
     * A script result of "null" means there is no value, and nothing is saved. Otherwise the regex
     * strips one leading and one trailing double quote, e.g. "\"abc\"" becomes abc, and inner
     * escapes stay as they are.
     */
    private  fun checkReceivedValue (value: String) {

        if (value != "null") {
            val resultClean = value.replace ("^\"|\"\$".toRegex(), "")
            saveHighlightsInCloud(resultClean)
        }
    }

    private fun saveHighlightsInCloud (value: String) {
        val firebaseDatabaseWithParameters: HashMap<String, String> = setFirebaseParameters(value, true, false)
        saveDataInFirebase(firebaseDatabaseWithParameters, "highlights")
    }

    /**
     * Merges the fields into collectionName/docID|userUID, so fields for other pages survive.
     * Saving page 4 after page 2 keeps both "2" and "4". It skips the save when the uid is empty
     * or "-1", or docID is empty.
     */
    private fun saveDataInFirebase (firebaseDatabaseWithTitle: HashMap<String, String> , collectionName: String ) {
        if (userUID!!.isEmpty() || userUID == "-1" ||  docID == "") {
            Log.d("SaveFirebase", "userUID vazio!")
            return
        }
        val docNm: String = docID + "|" + userUID
        FirebaseFirestore.getInstance().collection(collectionName)
                .document(docNm)
                .set(firebaseDatabaseWithTitle, SetOptions.merge ())
                .addOnSuccessListener {
                    Log.d("SaveFirebase", "Dados guardados com sucesso na nuvem.")
                }
                .addOnFailureListener {
                    Toast.makeText(applicationContext, "Falha ao salvar dados na nuvem.", Toast.LENGTH_LONG).show()
                }
    }

    /**
     * Builds a one-entry map from the current page index, as a string, to the value: page 7 gives
     * {"7": value}.
     */
    private fun setFirebaseParameters (value: String, dataType: Boolean, doSubtraction: Boolean): HashMap<String, String> {

        val firebase:HashMap<String, String> = HashMap()
        firebase[mCurrentPage.toString()] = value

        return firebase
    }

    /**
     * Returns an empty string when UserManager has no uid.
     */
    private fun getUid (): String {
        return UserManager.getUID().orEmpty()
    }

    private fun getHighlightTextCommand(): String {
        return String.format("javascript:readerJS.getHighlights()")
    }

    private fun colorText(color: String) {
        doColorText(getColorTextCommand(color))

    }

    private fun doColorText(command: String) {
        mBaker.currentPageWebView.evaluateJavascript(command, null)
    }


    /**
     * The typeof guard makes the command do nothing on pages without readerJS. The color is placed
     * between single quotes as it is.
     */
    private fun getColorTextCommand(color: String): String {

        return String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", color)
    }

    /**
     * Sets an inline font-family on every element of the current page. Default writes an empty
     * value, which removes the inline style so the page's own CSS applies.
     */
    override fun onFontSelect(font: String) {
        var fontChange = "javascript:(function(){  var cols = document.getElementsByTagName('*');for(i = 0; i < cols.length; i++) {cols[i].style[\"font-family\"]=\""+ font+ "\";}})();"
        if (font.equals("Default")) {
            fontChange = "javascript:(function(){  var cols = document.getElementsByTagName('*');for(i = 0; i < cols.length; i++) {cols[i].style[\"font-family\"]=\"\";}})();"
        }

        if (Utils.isLollipopOrUpper() && mBaker!= null && mBaker.currentPageWebView != null)
            mBaker.currentPageWebView.evaluateJavascript(fontChange, null)
        else
            mBaker.currentPageWebView.loadUrl(fontChange)
    }

    /**
     * Reapplies the stored font after each page load. defaultFont returns at once, Default maps to
     * an empty family that clears inline fonts, and any other name is written into a single-quoted
     * script string.
     */
    fun setCurrentFont(font: String?) {
        if (font == "defaultFont") return

        try {
            val safeFontJs = String.format(
                "javascript:(function() {\n" +
                "    const elements = document.getElementsByTagName('*');\n" +
                "    const fontFamily = '%s';\n" +
                "    for(let i = 0; i < elements.length; i++) {\n" +
                "        elements[i].style.fontFamily = fontFamily;\n" +
                "    }\n" +
                "})();",
                if (font == "Default") "" else font
            )

            mBaker?.currentPageWebView?.let { webView ->
                if (Utils.isLollipopOrUpper()) {
                    webView.evaluateJavascript(safeFontJs, null)
                } else {
                    webView.loadUrl(safeFontJs)
                }
                mCurrentFont = mPrefs?.preferences?.getString("currentFont", "Default")
                Timber.d("Fonte alterada para: $font")
            }
        } catch (e: Exception) {
            Timber.e(e, "Erro ao alterar fonte")
        }
    }

    override fun onDismissBottomSheet() {
        if(!fullscreenToggle)
            applyFullscreen()
    }

    override fun onError(description: String?) {
        Toast.makeText(this, description, Toast.LENGTH_SHORT).show()
    }

    /**
     * Forwards the size from the font menu to the page, but only when a page is shown.
     */
    override fun onFontMenuHasChange(fontsize: String?) {
        if(mBaker != null) {
            if (mBaker.currentPageWebView != null) {
                setFontSizeToWebView(fontsize)
            }
        }
    }

    /**
     * Applies the new night mode setting and closes the font layer if it is open.
     */
    override fun onFontMenuHasChangeNightMode(nightMode: Boolean) {
        if(mBaker != null) {
            if (mBaker.currentPageWebView != null) {
                setNightMode(nightMode)
                if(mSlidingLayer.isOpened) {
                    mSlidingLayer.closeLayer(true)
                }
            }
        }
    }

    fun getUrlWithFormatedBuildVersion(url: String) : String {
        return url.replaceFirst("file:///".toRegex(), "file:////")
    }

    /**
     * String.format writes the Boolean as true or false, giving e.g. nightModeView(true).
     */
    fun setNightModeToWebView(nightMode: Boolean) {
        if(Utils.isKikat()) {
            val urlToLoad = String.format ("nightModeView(%s)", nightMode)
            mBaker.currentPageWebView.evaluateJavascript(urlToLoad, null)
        } else {
            val urlToLoad = String.format ("javascript:nightModeWebView(%s)", nightMode)
            mBaker.currentPageWebView.loadUrl(urlToLoad)
        }
    }

    /**
     * Switches the page theme through nightMode(true) or nightMode(false), then recolors the
     * status bar, navigation bar, toolbar, title and the first three menu icons to match. It needs
     * the options menu to exist and the toolbar to have a navigation icon.
     */
    fun setNightMode(nightMode: Boolean) {
        if(Utils.isKikat()) {
            val urlToLoad = String.format ("nightMode(%s)", nightMode)
            mBaker.currentPageWebView.evaluateJavascript(urlToLoad,null)
        } else {
            val urlToLoad = String.format ("javascript:nightMode(%s)",nightMode)
            mBaker.currentPageWebView.loadUrl(urlToLoad)
        }

        val window: Window  = this.window
        // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        if(nightMode) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.nightmode_color)
            window.navigationBarColor = ContextCompat.getColor(this, R.color.nightmode_color)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.nightmode_color))
            menu!!.getItem(0).icon = ContextCompat.getDrawable(this, R.drawable.font2x_night)
            menu!!.getItem(1).icon = ContextCompat.getDrawable(this, R.drawable.highlight_icon_2x_night)
            menu!!.getItem(2).icon = ContextCompat.getDrawable(this, R.drawable.ic_action_close_night)
            toolbar.navigationIcon!!.setColorFilter(ContextCompat.getColor(this, R.color.defaultmode_navigation_bar_color), PorterDuff.Mode.SRC_ATOP)
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.defaultmode_navigation_bar_color))
        } else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.default_toolbar_icon_color)
            window.navigationBarColor = ContextCompat.getColor(this, R.color.default_toolbar_icon_color)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            menu!!.getItem(0).icon = ContextCompat.getDrawable(this,R.drawable.font2x)
            menu!!.getItem(1).icon = ContextCompat.getDrawable(this, R.drawable.highlight_icon_2x)
            menu!!.getItem(2).icon = ContextCompat.getDrawable(this, R.drawable.ic_action_close)
            toolbar.navigationIcon!!.setColorFilter(ContextCompat.getColor(this, R.color.default_toolbar_icon_color), PorterDuff.Mode.SRC_ATOP)
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.nightmode_color))
        }
    }

    /**
     * Wraps the size in double quotes for setFontSize, e.g. 18px gives setFontSize("18px"). A null
     * size becomes the text null.
     */
    fun setFontSizeToWebView(fontsize: String?) {
        val fontSize= String.format("setFontSize(\"%s\")", fontsize)

        if(Utils.isKikat()) {
            mBaker.currentPageWebView.evaluateJavascript(fontSize, null)
        } else {
            val fontSize= String.format("javascript:setFontSize(\"%s\")", fontsize)
            mBaker.currentPageWebView.loadUrl(fontSize)
        }

    }

    /**
     * Same lookup as getCurrentSizeActionBar. onCreate uses it for the pager's starting top
     * margin.
     */
    private fun getHeightActionBar(): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            return actionBarHeight
        }
        return 0
    }

    /**
     * Holds the intent extra keys. bookManager and book are shared by every ReaderActivity
     * instance, and onCreate reads book.
     */
    companion object {
        const val DOCUMENT_ID = "documentID"
        const val DOCUMENT_NAME = "documentName"
        const val DOCUMENT_PATH = "documentPath"

        /**
         * Shows a progress dialog and, in a Kovenant background task, unzips the EPUB, reads it
         * with EpubUtils, and builds a BookDecompressed. That object holds the book, its id, a
         * baseURL and one file path per spine item. The task then stores it under key-book and
         * starts ReaderActivity with the path, title and document id.
         */
        fun openBook(activity: ComponentActivity, mBook: Book2) {
            val progressDialog = ProgressDialog(activity)
            progressDialog.setTitle("Carregando...")
            progressDialog.setMessage("Por favor, espere enquanto o seu livro carrega." )
            progressDialog.show()
            task {
                var result: BookDecompressed? = null
                try {
                    result = BookDecompressed()
                    val mPath = activity.getFilesDir().toString() + "/books/" + mBook.id + ".epub"
                    val inputStream = FileInputStream(br.com.ralrilia.reader.util.Utils.getPath(activity, mBook.id))
                    inputStream.close()
                    val destinationFile: String = Utils.getPathePubDec(activity) + Utils.getFilename(mPath) + "/"
                    // Unzips only when Utils reports the book not yet decompressed, so reopening
                    // it reuses the extracted files.
                    if (!Utils.isDecompressed(activity, mPath))
                        Utils.unzipEPub(mPath, destinationFile)
                    val pathFolder: String? = Utils.getPathOPF(destinationFile)
                    val resultExtract = EpubUtils.readOptimizedEpub(mPath)
                    bookManager = resultExtract.second
                    bookManager?.getCurrentContent()
                    val epub = resultExtract.first
                    val spine = epub.spine
                    val spineList = spine.spineReferences
                    var urlResources: StringBuilder?
                    result.book = epub
                    result.bookId = mBook.id
                    result.setBook2(mBook)
                    if (spineList.isNotEmpty()) {
                        urlResources =
                            java.lang.StringBuilder(destinationFile + pathFolder + "/" + spineList[0].resource.href)
                        val realDir: String =
                            StringUtil.substringBeforeLast (urlResources.toString(), '/')
                        result.baseURL = "file://$realDir/"
                    } else {
                        result.baseURL = null
                    }
                    // Passes each spine item's absolute path to setUrlResources in spine order.
                    // getPositionFromPage reads urlResources by the same index.
                    for (i in spineList.indices) {
                        urlResources =
                            java.lang.StringBuilder(destinationFile + pathFolder + "/" + spineList[i].resource.href)
                        result.setUrlResources(urlResources.toString())
                    }
                    // Stored in the companion so that the new activity's onCreate can pass it to
                    // loadData.
                    book = mBook
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // The shared data is stored before the activity starts, because init reads it in
                // onCreate. The fail branch dismisses the dialog if the task throws.
                Utils.setData("key-book", result)
                val intent = Intent(activity, ReaderActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(DOCUMENT_PATH, br.com.ralrilia.reader.util.Utils.getPath(activity, mBook.id))
                intent.putExtra(DOCUMENT_NAME, result!!.book.title)
                intent.putExtra(DOCUMENT_ID, mBook.documentID)
                ContextCompat.startActivity(activity, intent, null)
                progressDialog.dismiss()
            } fail {
                progressDialog.dismiss()
            }
        }
        /**
         * Set from the second value returned by EpubUtils.readOptimizedEpub in openBook.
         */
        private var bookManager: OptimizedBookManager? = null
        private var book: Book2? = null
        /**
         * Reports downloading(false) at once, then fetches epub/<uid>.epub from Firebase Storage
         * into filesDir/books/<id>.epub, creating the folder first. On success it reports true if
         * the file exists and broadcasts library, favorites and request updates. A failure only
         * shows a toast.
         */
        fun downloadBook(
            context: Context,
            mBook: Book2?,
            view: View?,
            position: Int,
            isProductActivity: Boolean
            ,downloading: (Boolean) -> Unit = {}) {
            downloading(false)
            val fileName = "/books/" + mBook!!.id + ".epub"
            val localFile = File(context.filesDir, fileName)
            if (!localFile.getParentFile()!!.exists()) {
                localFile.getParentFile()!!.mkdirs()
            }
            val storage = FirebaseStorage.getInstance()
            val storageRef = storage.reference
            val islandRef = storageRef.child("epub" + "/" + mBook.uid + ".epub")
            islandRef.getFile(localFile)
                    .addOnSuccessListener { taskSnapshot ->
                        if(localFile.exists()) {
                            Toast.makeText(context, "Download Concluído", Toast.LENGTH_LONG).show()
                            downloading(true)
                        }
                        CentralCustomListener.onUpdateLibrary2(position, mBook)
                        CentralCustomListener.onUpdateFavorites(mBook)
                        if(isProductActivity) {
                            CentralCustomListener.onUpdateRequestedProduct()
                        }
                        CentralCustomListener.onUpdateRequested()
                    }
                    .addOnFailureListener { exception ->
                        Toast.makeText(context, "Falha ao baixar.", Toast.LENGTH_LONG).show()
                    }
        }

        /**
         * Deletes filesDir/books/<id>.epub. The same three list updates are sent whether or not
         * the delete succeeds, and only the toast differs. A missing file sends no updates.
         */
        fun removeBook (activity: AppCompatActivity, mBook: Book2?, view: View, isProductActivity: Boolean, layoutPosition: Int) {
            val fileName = "/books/" + mBook!!.id + ".epub"
            val localFile = File(activity.filesDir, fileName)
            if (localFile.exists()) {
                if (localFile.delete()) {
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
            } else {
                Toast.makeText(activity, "O livro não foi encontrado.", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Deletes each entry directly inside filesDir/books and logs the outcome for each one. The
         * folder itself stays, and File.delete fails on non-empty subfolders, so those stay too.
         */
        fun removeAll(context: Context) {
            val localFile: File = File(context.filesDir, "/books/")
            if (localFile.exists()) {
                val childrens = localFile.listFiles()
                if(childrens != null)
                    for (i in 0 until childrens.size) {
                        if (childrens[i].delete()) {
                            Timber.tag("remove").d("Livros Removidos")
                        } else {
                            Timber.tag("remove").d("Falha para remover.")
                        }
                    }

            } else {
                Timber.tag("remove").d("Nenhum livro encontrado.")
            }
        }
    }
}
