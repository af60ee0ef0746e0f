package br.com.ralrilia.reader.bakerdroid.ui.activity

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.LocalActivity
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.toColorInt
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.listener.ReaderMenuAction
import br.com.ralrilia.reader.bakerdroid.ui.components.HighlightsDialog
import br.com.ralrilia.reader.bakerdroid.ui.components.IndexDialog
import br.com.ralrilia.reader.bakerdroid.ui.components.ReaderMenuBottomSheet
import br.com.ralrilia.reader.bakerdroid.ui.components.ReaderMenuComponent
import br.com.ralrilia.reader.bakerdroid.ui.components.ReaderTopBar
import br.com.ralrilia.reader.bakerdroid.viewModel.ReaderViewModel
import br.com.ralrilia.reader.folioreader.model.BookDecompressed
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.utils.extension.toast
import timber.log.Timber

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
    // collectAsState recomposes this screen each time the view model emits a new value.
    val showBottomSheet by viewModel.getShowBottomSheet().collectAsState()

    var isFullScreen by remember { mutableStateOf(false) }

    var fontScale by remember { mutableFloatStateOf(0f) }
    var fontScaleTarget by remember { mutableFloatStateOf(0f) }
    var bottomSheetVisible by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Set system bars' colors based on night mode
    val activity = LocalActivity.current as? android.app.Activity
    // Keyed on isNightMode, so this runs on first composition and again on every theme toggle. The
    // bar colors track the Scaffold background below.
    LaunchedEffect(isNightMode) {
        activity?.window?.apply {
            // While FLAG_TRANSLUCENT_STATUS is set, the statusBarColor assignment below has no
            // effect, so it must be cleared first.
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) // Remove a flag que impede mudanças
            // Without this flag the window ignores statusBarColor and navigationBarColor.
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
            // The flags are read first and only the two light-bar bits are changed, so any other
            // visibility bits already set on the decor view are kept.
            decorView.systemUiVisibility = if (isNightMode) {
                // With the light bits cleared, the system draws light icons, which stay readable
                // on the dark #131313 bars.
                flags and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
            } else {
                // With the light bits set, the system draws dark icons, which stay readable on the
                // white bars.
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
                // Reader settings are saved and the review prompt is requested before the activity
                // finishes.
                ReaderTopBar(
                    onBack = {
                        viewModel.saveDataSettingsReader()
                        activity?.let { viewModel.showReviewDialog(it) }
                        activity?.finish()
                    },
                    onMenuAction = { action: ReaderMenuAction ->
                        when (action) {
                            // Each action only raises its own flag. The dialogs are independent,
                            // and any that are raised draw together in this Box.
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
                        // In full screen the top bar animates out, and dropping the Scaffold
                        // padding lets the content take the space it used.
                        Modifier.padding(paddingValues)
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The factory runs only when this AndroidView is first composed. Later recompositions
            // never create a new WebView or reload the book, even if path changes.
            AndroidView(
                factory = { context ->
                    bakerEpubView?.let {
                        val webView = WebView(context)
                        // This is a static setting, so it applies to every WebView in the process,
                        // not just this one.
                        WebView.setWebContentsDebuggingEnabled(true)
                        webView.settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            allowFileAccess = true
                            allowContentAccess = true
                            // Together with clearCache(true) below, book pages are loaded without
                            // any cached copy.
                            cacheMode = WebSettings.LOAD_NO_CACHE
                            setGeolocationEnabled(false)
                            mediaPlaybackRequiresUserGesture = true
                            databaseEnabled = false
                            saveFormData = false
                            savePassword = false
                            Timber.e("Erro no WebView: 7")
                        }
                        // Passing true also deletes the disk cache files, which all WebViews in
                        // the app share.
                        webView.clearCache(true)
                        webView.clearHistory()
                        // The clients come from bakerEpubView, so its handlers receive this
                        // WebView's page and JavaScript events.
                        webView.webChromeClient = it.mWebChromeClient as WebChromeClient
                        webView.webViewClient = it.mWebViewCLient as WebViewClient
                        // The new WebView is attached to bakerEpubView before the load calls below
                        // run.
                        it.mWebView = webView

                        // The page and scroll position stored in the view model let reading resume
                        // where it stopped.
                        it.loadDocument(path, viewModel.getCurrentPage(), viewModel.getCurrentScroll(), mBook.title)
                        it.loadContentBook(viewModel.getCurrentPage())
                    }

                    bakerEpubView!!
                },
            )

            // Font dialog
            if (showFontDialog) {
                // Changes made here go through the view model. A night-mode change comes back
                // through isNightMode and re-runs the bar-color effect.
                ReaderMenuComponent(
                    onFontSize = { viewModel.setFontSizeToWebView(it) },
                    onFont = { viewModel.setFontSelect(it) },
                    onNightMode = { viewModel.setNightMode(it) },
                    onClose = { showFontDialog = false }
                )
            }

            // Highlights dialog
            if (showHighlightsDialog) {
                viewModel.showHighlights()
                HighlightsDialog(
                    highlights = highlights,
                    onDismiss = { showHighlightsDialog = false },
                    onSelect = {
                        viewModel.highlightItemSelectNew(it)
                        showHighlightsDialog = false
                    },
                    onDelete = { showHighlightsDialog = false },
                    isNightMode = isNightMode
                )
            }

            // Index dialog
            if (showIndexDialog) {
                // Nothing is drawn while currentItem is null. Null index titles are shown as an
                // empty list.
                bakerEpubView?.currentItem?.let { currentItem ->
                    IndexDialog(
                        indexes = bakerEpubView.indexesTitles ?: emptyList(),
                        currentIndex = currentItem,
                        onDismiss = { showIndexDialog = false },
                        onSelect = {
                            viewModel.indexSelected(bookDecompressed, it, bakerEpubView)
                            showIndexDialog = false
                        },
                        isNightMode = isNightMode
                    )
                }
            }

            // Visibility of the bottom sheet is owned by the view model rather than local state.
            // Every action hides the sheet again after it runs.
            if (showBottomSheet) {
                ReaderMenuBottomSheet(
                    onDismiss = { viewModel.hideBottomSheet() },
                    onBlue = { viewModel.colorText("blue")
                        viewModel.hideBottomSheet()
                             },
                    onGreen = { viewModel.colorText("green")
                        viewModel.hideBottomSheet()
                             },
                    onPink = {
                        viewModel.colorText("pink")
                        viewModel.hideBottomSheet()
                    },
                    onRed = { viewModel.colorText("red")
                        viewModel.hideBottomSheet()
                            },
                    onYellow = { viewModel.colorText("yellow")
                        viewModel.hideBottomSheet()
                               },
                    onOrange = { viewModel.colorText("orange")
                        viewModel.hideBottomSheet()
                                 },
                    onStrikethrough = { viewModel.strikethroughSelect()
                        viewModel.hideBottomSheet()
                                       },
                    onUnderline = { viewModel.underlineSelect()
                        viewModel.hideBottomSheet()
                                  },
                    onSearch = { viewModel.searchSelect()
                        viewModel.hideBottomSheet()
                               },
                    onCopy = {
                        viewModel.copySelect()
                        viewModel.hideBottomSheet()
                        activity?.toast("Copiado para a área de transferência")
                             },
                    onPaste = { viewModel.pasteSelect()
                        viewModel.hideBottomSheet()
                                },
                    onClose = { viewModel.hideBottomSheet() },
                    onRemove = { viewModel.removeSelect()
                        viewModel.hideBottomSheet()
                               },
                    isNightMode = isNightMode
                )
            }
        }
    }
}
