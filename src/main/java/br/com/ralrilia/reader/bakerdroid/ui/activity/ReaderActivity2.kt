/*
 * Opens a downloaded EPUB for reading. onCreate takes a Book2 from the launching intent and
 * unpacks filesDir/books/<id>.epub into filesDir/temp/<id>. It then builds a BookDecompressed
 * whose base and resource URLs point at the unpacked spine files, and wires one BakerEpubView into
 * both ReaderViewModel and the Compose ReaderScreen. ReaderScreen creates the actual WebView in an
 * AndroidView factory, attaches it to that shared BakerEpubView and loads the page and scroll the
 * view model holds. A text selection flows from onActionModeStarted through the view model's
 * bottom-sheet flag into ReaderMenuBottomSheet, whose actions call back into the view model, while
 * the lifecycle callbacks pause, resume and tear down the web views and delete the temp tree on
 * destroy.
 */
package br.com.ralrilia.reader.bakerdroid.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.toColorInt
import androidx.lifecycle.viewmodel.CreationExtras
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.baker.setUpForCompose
import br.com.ralrilia.reader.bakerdroid.listener.ReaderMenuAction
import br.com.ralrilia.reader.bakerdroid.ui.components.HighlightsDialog
import br.com.ralrilia.reader.bakerdroid.ui.components.IndexDialog
import br.com.ralrilia.reader.bakerdroid.ui.components.ReaderMenuBottomSheet
import br.com.ralrilia.reader.bakerdroid.ui.components.ReaderMenuComponent
import br.com.ralrilia.reader.bakerdroid.ui.components.ReaderTopBar
import br.com.ralrilia.reader.bakerdroid.util.EpubUtils
import br.com.ralrilia.reader.bakerdroid.util.OptimizedBookManager
import br.com.ralrilia.reader.bakerdroid.util.Utils
import br.com.ralrilia.reader.bakerdroid.viewModel.ReaderViewModel
import br.com.ralrilia.reader.folioreader.model.BookDecompressed
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import br.com.ralrilia.reader.utils.ReviewManager
import br.com.ralrilia.reader.utils.extension.toast
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import nl.siegmann.epublib.util.StringUtil
import timber.log.Timber

/**
 * Hilt generates Hilt_ReaderActivity2 as the real ComponentActivity superclass, and injected
 * fields such as reviewManager are available once super.onCreate has returned.
 */
@AndroidEntryPoint(ComponentActivity::class)
class ReaderActivity2 : Hilt_ReaderActivity2() {
    val EXTRA_CURRENT_PAGE = object : CreationExtras.Key<Int> {}

    /**
     * Returned together with the Book by EpubUtils.readOptimizedEpub in onCreate, and kept so
     * onDestroy can call release on it.
     */
    private var bookManager: OptimizedBookManager? = null
    /**
     * The lifecycle methods below pause, resume, clear and destroy this WebView only when it is
     * non-null; page rendering goes through bakerEpubView.
     */
    private var currentWebView: WebView? = null

    @Inject
    lateinit var reviewManager: ReviewManager

    // Adicionando propriedade para controlar a fonte atual
    private var currentFont: String = "Default"

    /**
     * Created once in onCreate and shared with the view model and ReaderScreen; its mWebView is
     * filled by the AndroidView factory, and onDestroy destroys that WebView and nulls this field.
     */
    private var bakerEpubView: BakerEpubView? = null
    private var documentId: String? = null

    /**
     * Scoped to the activity by viewModels(), so it outlives configuration changes, while the
     * plain fields above are rebuilt by a fresh onCreate.
     */
    private val viewModel: ReaderViewModel by viewModels()

    companion object {
        private const val EXTRA_BOOK = "book_id"
        private const val EXTRA_CURRENT_PAGE = "extra_current_page"

        // The Book2 is stored under EXTRA_BOOK and read back with getSerializableExtra in
        // onCreate, so it has to survive that round trip as a Serializable.
        fun openBook(context: Context, book: Book2) {
            val readerIntent = Intent(context, ReaderActivity2::class.java)
            readerIntent.putExtra(EXTRA_BOOK, book)
            context.startActivity(readerIntent)
        }
    }

    /**
     * Setup runs in a fixed order: the EPUB must exist, the unpacked tree must yield an OPF path,
     * and the BakerEpubView must be built before setUpForCompose wires its callbacks. setContent
     * comes last, so ReaderScreen receives the finished view. Any exception in this chain is
     * logged, shown in a toast and ends the activity. If the intent carries no Book2, the whole
     * block is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val mBook: Book2? = intent.getSerializableExtra(EXTRA_BOOK) as Book2?

        mBook?.let {
            // For example, book id 42 gives the packed file <filesDir>/books/42.epub, which is
            // unpacked into <filesDir>/temp/42.
            val filePath = this.filesDir.toString() + "/books/" + it.id
            val pathFullName = "$filePath.epub"
            val tempDir = "${this.filesDir}/temp/${it.id}/"

            try {
                // Primeiro verificar se o diretório temp existe
                val tempDirFile = File(this.filesDir, "temp/${it.id}")
                // mkdirs just returns false when the folder already exists, so reopening the same
                // book does not throw here.
                tempDirFile.mkdirs()

                // Verificar se o arquivo EPUB existe
                val epubFile = File(pathFullName)
                // A missing download ends the activity at once, with a log entry but no toast.
                if (!epubFile.exists()) {
                    Timber.e("Arquivo EPUB não encontrado: $pathFullName")
                    finish()
                    return
                }

                // Descompactar se necessário
                if (!File(tempDirFile, "META-INF/container.xml").exists()) {
                    Utils.unzipBook(pathFullName, tempDirFile.absolutePath)
                }

                // Agora que sabemos que o diretório existe, verificamos o OPF
                val basePath = tempDirFile.absolutePath + "/"
                // The returned path is joined after basePath with a trailing slash to form
                // filePathOPF, the folder against which every spine href is resolved below.
                var path = Utils.getPathOPF(basePath)

                // Interromper se o OPF não for encontrado
                if (path == null) {
                    Timber.e("Arquivo OPF não encontrado")
                    return
                }

                // Ler o livro
                val (book, bookManager) = EpubUtils.readOptimizedEpub(pathFullName)
                this.bookManager = bookManager

                val bookDecompressed = BookDecompressed().apply {
                    this.book = book
                    book2 = mBook
                    bookId = mBook.id

                    // Configurar URLs de recurso
                    val filePathOPF = "$basePath${path}/"

                    // Obter spine references
                    val references = book.spine?.spineReferences ?: emptyList()
                    baseURL = if (references.isNotEmpty()) {
                        val resourcePath = StringUtil.substringBeforeLast(filePathOPF + references[0].resource.href, '/')
                        "file://$resourcePath/"
                    } else {
                        null
                    }

                    // Adicionar URLs para todos os recursos
                    references.forEach {
                        // Each spine entry, in spine order, is passed to setUrlResources as an
                        // absolute path inside the unpacked folder.
                        setUrlResources(filePathOPF + it.resource.href)
                    }
                }

                // Configurar EpubView
                try {
                    // Only the web clients are made here; the WebView itself is created later in
                    // ReaderScreen's AndroidView factory, which copies these clients onto it.
                    val view = BakerEpubView(this@ReaderActivity2).apply {
                        mWebViewCLient = BakerWebViewClient()
                        mWebChromeClient = BakerWebChromeClient()
                    }
                    view.loadData(bookDecompressed, mBook)
                    bakerEpubView = view
                    // The view model holds the same instance the screen displays.
                    viewModel.setBakerEpubView(view)
                    Timber.d("BakerEpubView configurado com sucesso")
                } catch (e: Exception) {
                    Timber.e(e, "Erro ao inicializar BakerEpubView")
                    // This inner catch shows its own toast and ends the activity.
                    Toast.makeText(this, "Erro ao inicializar o leitor: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
                    finish()
                }

                // Configurar para compose
                bakerEpubView?.setUpForCompose(
                    onHPubLoaded = {
                        Timber.tag("Debugando....:").i("onHPubLoaded  ......")
                    },
                    onPageLoaded = {
                        viewModel.onPageLoaded(it)
                    },
                    onPageSelected = {
                        Timber.tag("Debugando....:").i("onPageSelected ....")
                        bakerEpubView?.currentPageWebView
                    },
                    onPageBeforeDestroy = {
                        Timber.tag("onPageDestroyed:").i("Page: %s", it)

                        val currentWebView = bakerEpubView?.currentPageWebView
                        if (currentWebView != null) {
                            // Before a page is destroyed, the page's HTML and its hasChanges flag
                            // are handed to PersistHTML.persistHTMLHighlights. When
                            // Utils.isKikat() holds, the script runs through evaluateJavascript;
                            // otherwise it runs as a javascript: URL. The script is the same
                            // either way.
                            if (Utils.isKikat()) {
                                currentWebView.evaluateJavascript("javascript: PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);", null)
                            } else {
                                currentWebView.loadUrl("javascript: PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);")
                            }
                        }
                    },
                    onPageDestroyed = {
                        bakerEpubView?.currentPageWebView?.loadUrl("javascript: PersistHTML.persistHTMLResponses(getAllResponsesAndAnnotations()," + " hasChanges);")
                    },
                    onShowCustomView = { view, callBack ->
                        bakerEpubView?.currentPageWebView?.loadUrl(
                            "javascript: var v = $(\".main-video\")[0]; v.pause(); var elems = $('source'), count = elems.length, src, source_sd, source_mobile; " +
                                    " elems.each(function (i) {" + "     var src = $(this).attr(\"src\");" + "    switch(i) {" + "         case 0: source_sd = src;" + "         case 1: source_mobile = src;" + "     }" + " });"
                        )
                        callBack.onCustomViewHidden()
                    },
                    onHideCustomView = {
                    },
                    onError = { message ->
                        Toast.makeText(this@ReaderActivity2, message, Toast.LENGTH_LONG).show()
                    })

                // ReaderScreen receives the same bakerEpubView and viewModel that were wired
                // above, plus the path of the packed .epub for loadDocument.
                setContent {
                    CPBBooksTheme {
                        ReaderScreen(
                            bookDecompressed = bookDecompressed,
                            bakerEpubView = bakerEpubView,
                            path = pathFullName,
                            mBook = mBook,
                            viewModel = viewModel
                        )
                    }
                }

            } catch (e: Exception) {
                Timber.e(e, "Erro ao processar EPUB")
                Toast.makeText(this, "Erro ao abrir o livro: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Pausar WebView atual
            currentWebView?.apply {
                onPause()
                // pauseTimers and resumeTimers act on the JavaScript timers of every WebView in
                // the process, not just this one.
                pauseTimers()
            }

            // Pausar WebView do EPUB
            bakerEpubView?.onPause()
            // Reader settings are saved on every pause, not only on exit, so they are written even
            // if the process is later killed in the background.
            viewModel.saveDataSettingsReader()

            // Se finalizando a activity, limpar recursos
            if (isFinishing) {
                // The cache is dropped only when the activity is finishing; a plain pause keeps it
                // for the following resume.
                currentWebView?.clearCache(true)
            }
        } catch (e: Exception) {
            Timber.e(e, "Erro ao pausar activity")
        }
    }

    /**
     * Mirrors onPause: the WebView and the process-wide timers resume first, then the EPUB view.
     */
    override fun onResume() {
        super.onResume()
        try {
            // Retomar a WebView atual
            currentWebView?.apply {
                onResume()
                resumeTimers()
            }

            // Retomar a WebView do EPUB
            bakerEpubView?.onResume()
        } catch (e: Exception) {
            Timber.e(e, "Erro ao resumir activity")
        }
    }

    /**
     * Each step sits in one try, so a throw skips the remaining cleanup, but the finally block
     * still calls super.onDestroy, which Android requires. The WebView is removed from its parent
     * before destroy, because WebView.destroy is meant for a view already taken out of the view
     * system.
     */
    override fun onDestroy() {
        try {
            // Limpar WebView atual
            currentWebView?.apply {
                // Remover callbacks e mensagens pendentes
                removeCallbacks(null)
                // Parar carregamentos
                stopLoading()
                // Limpar histórico
                clearHistory()
                // Limpar cache
                clearCache(true)
                // Limpar formData
                clearFormData()
                // Limpar SSL preferencias
                clearSslPreferences()
                // Remover da view hierarchy
                (parent as? ViewGroup)?.removeView(this)
                // Destruir a WebView
                destroy()
            }
            currentWebView = null

            // Limpar WebView do EPUB
            bakerEpubView?.apply {
                // Destruir a WebView interna
                mWebView?.destroy()
                // Remover views filhas
                removeAllViews()
            }
            bakerEpubView = null

            // Liberar recursos do gerenciador de livros
            bookManager?.release()
            bookManager = null

            // Limpar arquivos temporários
            clearTempFiles()

            // Forçar garbage collection
            System.gc()

            // Check for in-app review when the activity is being destroyed
            if (isFinishing) {
                // isFinishing separates a real exit from a configuration change, so the review
                // prompt is not requested on rotation.
                viewModel.showReviewDialog(this)
            }
        } catch (e: Exception) {
            Timber.e(e, "Erro ao destruir activity")
        } finally {
            super.onDestroy()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
        // Frees the WebView's cache, history and form data, then lets bakerEpubView react through
        // its own onLowMemory.
        super.onLowMemory()
        try {
            // Liberar recursos não essenciais
            currentWebView?.apply {
                // Limpar cache da WebView
                clearCache(true)
                // Limpar histórico
                clearHistory()
                // Limpar formData
                clearFormData()
            }

            // Liberar recursos do EPUB
            bakerEpubView?.onLowMemory()

            // Forçar garbage collection
            System.gc()
        } catch (e: Exception) {
            Timber.e(e, "Erro ao lidar com baixa memória")
        }
    }

    /**
     * Deletes the entire temp folder, including every book's unpacked copy and temp itself.
     * walkBottomUp visits children before their parent, so each folder is already empty when its
     * delete is attempted. A failed delete is logged, and the walk goes on.
     */
    private fun clearTempFiles() {
        try {
            val tempDir = File(filesDir, "temp")
            if (tempDir.exists()) {
                tempDir.walkBottomUp().forEach { file ->
                    try {
                        if (!file.delete()) {
                            Timber.w("Não foi possível deletar: ${file.absolutePath}")
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Erro ao deletar arquivo: ${file.absolutePath}")
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Erro ao limpar arquivos temporários")
        }
    }

    /**
     * The system selection menu is emptied so its items never appear. A non-empty selection
     * instead raises the view model's bottom-sheet flag, which ReaderScreen observes to show
     * ReaderMenuBottomSheet.
     */
    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        mode?.menu?.clear()

        // Obter o WebView atual
        val activityEpubView = bakerEpubView?.currentPageWebView

        // Verificar se o webview foi encontrado e se tem seleção
        activityEpubView?.evaluateJavascript(
            "javascript:window.getSelection().toString()"
        ) { selection ->
            selection?.let {
                // O retorno vem com aspas extras das strings do JS, removê-las
                val cleanSelection = it.substring(1, it.length - 1)
                // evaluateJavascript returns the result JSON-encoded, so a selection of abc
                // arrives as "abc" with quotes and is trimmed to abc. An empty selection arrives
                // as "" and trims to an empty string, so no sheet opens.
                if (cleanSelection.isNotEmpty()) {
                    viewModel.showBottomSheet()
                }
            }
        }
    }
}

/**
 * Night mode, highlights and the bottom-sheet flag are read from the view model as Compose state,
 * so their changes redraw the screen, while the dialog flags live only in this composition. The
 * book itself is the BakerEpubView passed in and hosted through AndroidView.
 */
@Composable
fun ReaderScreen(
    modifier: Modifier = Modifier,
    bookDecompressed: BookDecompressed,
    bakerEpubView: BakerEpubView?,
    path: String,
    mBook: Book2,
    viewModel: ReaderViewModel
) {
    val isNightMode by viewModel.isNightMode().collectAsState()
    var showFontDialog by remember { mutableStateOf(false) }
    var showHighlightsDialog by remember { mutableStateOf(false) }
    var showIndexDialog by remember { mutableStateOf(false) }
    val highlights by viewModel.getHighlights().collectAsState()
    val showBottomSheet by viewModel.getShowBottomSheet().collectAsState()

    var isFullScreen by remember { mutableStateOf(false) }

    var fontScale by remember { mutableFloatStateOf(0f) }
    var fontScaleTarget by remember { mutableFloatStateOf(0f) }
    var bottomSheetVisible by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Set system bars' colors based on night mode
    val activity = LocalContext.current as? android.app.Activity
    // Keyed on isNightMode, so the bar colors are reapplied each time the mode flips; #131313
    // matches the 0xFF131313 used for the Scaffold and Box backgrounds.
    LaunchedEffect(isNightMode) {
        activity?.window?.apply {
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) // Remove a flag que impede mudanças
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) // Garante suporte para mudar cores do sistema

            // Set colors based on theme mode
            statusBarColor = if (isNightMode) {
                "#131313".toColorInt()
            } else {
                android.graphics.Color.WHITE
            }

            navigationBarColor = if (isNightMode) {
                "#131313".toColorInt()
            } else {
                android.graphics.Color.WHITE
            }

            // Modifica a visibilidade dos bars do sistema
            val flags = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (isNightMode) {
                // Night mode clears both light-bar bits so the bar icons draw light on the dark
                // bars, while other bits are kept. For example, flags 0x2010 (0x2000 light status
                // plus 0x10 light navigation) become 0x0000. Day mode sets both bits so the icons
                // draw dark on white.
                flags and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
            } else {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }
    // Scaffold for the UI structure including top bar
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = if (isNightMode) ComposeColor(0xFF131313) else ComposeColor.White,
        contentColor = if (isNightMode) ComposeColor.White else ComposeColor.Black,
        topBar = {
            AnimatedVisibility(
                visible = !isFullScreen,
                enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
            ) {
                // Back saves settings, requests the review dialog and finishes; finishing then
                // also runs onPause and onDestroy.
                ReaderTopBar(
                    onBackPressed = {
                        viewModel.saveDataSettingsReader()
                        activity?.let { viewModel.showReviewDialog(it) }
                        activity?.finish()
                    },
                    onMenuClick = { action: ReaderMenuAction ->
                        when (action) {
                            // Each menu action only raises its dialog flag; the dialogs below
                            // lower the same flag when dismissed.
                            ReaderMenuAction.Font -> showFontDialog = true
                            ReaderMenuAction.Highlights -> showHighlightsDialog = true
                            ReaderMenuAction.Index -> showIndexDialog = true
                        }
                    },
                    isNightMode = isNightMode,
                )
            }
        },
    ) { paddingValues ->
        // Main content area with Box
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    if (isNightMode) ComposeColor(0xFF131313) else ComposeColor.White
                )
                .then(
                    if (!isFullScreen) {
                        // Outside full screen, the Scaffold padding keeps the book clear of the
                        // top bar and system bars; in full screen the padding is dropped and the
                        // book fills the whole area.
                        Modifier.padding(paddingValues)
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The factory runs once when the AndroidView enters composition, so the WebView is
            // built and the document loaded once, not on every recomposition. The view it returns
            // and hosts is the shared BakerEpubView.
            AndroidView(
                factory = { context ->
                    bakerEpubView?.let {
                        val webView = WebView(context)
                        // setWebContentsDebuggingEnabled is static and applies to every WebView in
                        // the app.
                        WebView.setWebContentsDebuggingEnabled(true)
                        webView.settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            allowFileAccess = true
                            allowContentAccess = true
                            // With LOAD_NO_CACHE and the clearCache call below, page loads do not
                            // reuse earlier cached copies.
                            cacheMode = WebSettings.LOAD_NO_CACHE
                            setGeolocationEnabled(false)
                            mediaPlaybackRequiresUserGesture = true
                            databaseEnabled = false
                            saveFormData = false
                            savePassword = false
                            Timber.e("Erro no WebView: 7")
                        }
                        webView.clearCache(true)
                        webView.clearHistory()
                        // The clients created in onCreate are installed here, and the WebView is
                        // stored as mWebView before any document is loaded.
                        webView.webChromeClient = it.mWebChromeClient
                        webView.webViewClient = it.mWebViewCLient
                        it.mWebView = webView

                        // Opens the book at the page and scroll the view model holds, passing the
                        // book title along, then loads that same page's content.
                        it.loadDocument(path, viewModel.getCurrentPage(), viewModel.getCurrentScroll(), mBook.title)
                        it.loadContentBook(viewModel.getCurrentPage())
                    }

                    bakerEpubView!!
                },
            )

            // Font dialog
            if (showFontDialog) {
                // Font size, font and night-mode changes go to the view model as they are made;
                // the dialog stays open until dismissed.
                ReaderMenuComponent(
                    onFontSizeChanged = { viewModel.setFontSizeToWebView(it) },
                    onFontChanged = { viewModel.setFontSelect(it) },
                    onNightModeChanged = { viewModel.setNightMode(it) },
                    onDismiss = { showFontDialog = false }
                )
            }

            // Highlights dialog
            if (showHighlightsDialog) {
                // Called while the dialog is showing; the list drawn comes from the highlights
                // state collected from getHighlights above. Deleting a highlight only closes the
                // dialog here.
                viewModel.showHighlights()
                HighlightsDialog(
                    highlights = highlights,
                    onDismiss = { showHighlightsDialog = false },
                    onHighlightSelected = {
                        viewModel.highlightItemSelectNew(it)
                        showHighlightsDialog = false
                    },
                    onHighlightDeleted = { showHighlightsDialog = false },
                    isNightMode = isNightMode
                )
            }

            // Index dialog
            if (showIndexDialog) {
                // The index dialog draws only when the view has a current item; otherwise the flag
                // stays set but nothing shows. A null indexesTitles becomes an empty list.
                bakerEpubView?.currentItem?.let { currentItem ->
                    IndexDialog(
                        chapters = bakerEpubView.indexesTitles ?: emptyList(),
                        currentChapter = currentItem,
                        onDismiss = { showIndexDialog = false },
                        onChapterSelected = {
                            viewModel.indexSelected(bookDecompressed, it, bakerEpubView)
                            showIndexDialog = false
                        },
                        isNightMode = isNightMode
                    )
                }
            }

            // Raised by onActionModeStarted through the view model. Each color, style, search or
            // clipboard action calls its view-model method and then hideBottomSheet, while Share
            // only hides the sheet.
            if (showBottomSheet) {
                ReaderMenuBottomSheet(
                    onDismiss = { viewModel.hideBottomSheet() },
                    onBlueSelected = { viewModel.colorText("blue")
                        viewModel.hideBottomSheet()
                             },
                    onGreenSelected = { viewModel.colorText("green")
                        viewModel.hideBottomSheet()
                             },
                    onPinkSelected = {
                        viewModel.colorText("pink")
                        viewModel.hideBottomSheet()
                    },
                    onRedSelected = { viewModel.colorText("red")
                        viewModel.hideBottomSheet()
                            },
                    onYellowSelected = { viewModel.colorText("yellow")
                        viewModel.hideBottomSheet()
                               },
                    onOrangeSelected = { viewModel.colorText("orange")
                        viewModel.hideBottomSheet()
                                 },
                    onStrikethroughSelected = { viewModel.strikethroughSelect()
                        viewModel.hideBottomSheet()
                                       },
                    onUnderlineSelected = { viewModel.underlineSelect()
                        viewModel.hideBottomSheet()
                                  },
                    onSearchSelected = { viewModel.searchSelect()
                        viewModel.hideBottomSheet()
                               },
                    onCopySelected = {
                        viewModel.copySelect()
                        viewModel.hideBottomSheet()
                        activity?.toast("Copiado para a área de transferência")
                             },
                    onPasteSelected = { viewModel.pasteSelect()
                        viewModel.hideBottomSheet()
                                },
                    onShareSelected = { viewModel.hideBottomSheet() },
                    onRemoveSelected = { viewModel.removeSelect()
                        viewModel.hideBottomSheet()
                               },
                    isNightMode = isNightMode
                )
            }
        }
    }
}
