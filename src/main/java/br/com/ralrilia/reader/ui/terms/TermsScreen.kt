/*
 * Shows a web page inside a Compose screen, below a top app bar that carries the caller's title
 * and a back arrow calling onBackPressed. TermsScreen is one use of it: it takes the terms-of-use
 * title from resources and the address from Utils.POLITIC_USE_TERMS. The page lives in a WebView
 * created through AndroidView, which fills the space inside the Scaffold's inner padding.
 */
package br.com.ralrilia.reader.ui.terms

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.FUtils

@Composable
fun TermsScreen(onBackPressed: () -> Unit) {
    WebPageScreen(stringResource(R.string.userterms), Utils.POLITIC_USE_TERMS, onBackPressed)
}

/**
 * Página web com barra de título e voltar; os links seguem dentro do próprio WebView.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebPageScreen(title: String, url: String, onBackPressed: () -> Unit) {
    // Keyed on Unit, so the title is passed to FUtils.instance().setScreenName once, when the
    // screen enters composition. It is not passed again on recomposition or when the title
    // changes. The dispose block does nothing.
    DisposableEffect(Unit) {
        FUtils.instance().setScreenName(title)
        onDispose { }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        }
    ) { innerPadding ->
        AndroidView(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    // Wide viewport together with overview mode lays the page out at its own
                    // width, then zooms out to fit the screen width.
                    settings.loadWithOverviewMode = true
                    settings.useWideViewPort = true
                    webViewClient = WebViewClient()
                    // The factory runs only when the view is created, so url is loaded once. A
                    // later url value is not loaded.
                    loadUrl(url)
                }
            }
        )
    }
}
