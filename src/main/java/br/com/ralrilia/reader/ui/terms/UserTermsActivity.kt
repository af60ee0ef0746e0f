/*
 * Shows the user terms page in a WebView under a toolbar with an up arrow, and keeps every link
 * inside that same WebView. onCreate inflates the binding, sets up the action bar and WebView
 * settings, attaches the inner client and loads a fixed address. The inner client shows the
 * progress bar when a page starts and hides it when it finishes, through the shared mProgressBar
 * field. onResume reports the screen name to FUtils, and the home menu item maps to back
 * navigation.
 */
package br.com.ralrilia.reader.ui.terms

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.ActivityUsetermsBinding
import br.com.ralrilia.reader.utils.FUtils

class UserTermsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUsetermsBinding

    /**
     * Nullable and assigned in onCreate. The inner client reaches it only through safe calls, so a
     * callback that runs before assignment does nothing.
     */
    private var mProgressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUsetermsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val webView = findViewById<WebView>(R.id.webview)
        mProgressBar = findViewById<View>(R.id.progress) as ProgressBar

        setSupportActionBar(binding.toolbar)
        binding.toolbar.title = getString(R.string.userterms)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        // Wide viewport together with overview mode fits the page's width to the screen, and
        // built-in zoom lets the reader enlarge the text.
        val param: WebSettings = webView.getSettings()
        param.loadsImagesAutomatically = true
        param.loadWithOverviewMode = true
        param.useWideViewPort = true
        param.builtInZoomControls = true
        param.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = CustomWebViewClient()
        webView.loadUrl(Uri.parse("http://link.example/181b02").toString())
    }

    override fun onResume() {
        super.onResume()
        FUtils.instance().setScreenName("Termos de Uso")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow arrives as android.R.id.home and is handled like the back
            // button. Returning true marks the event as consumed.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Define o meu client também para trabalhar com o ProgressBar
    inner class CustomWebViewClient() : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // The bar is visible only between page start and page finish. This client sets its
            // value just to 0 and 100 and never updates it in between.
            mProgressBar?.visibility = View.VISIBLE
            mProgressBar?.setProgress(0)
            super.onPageStarted(view, url, favicon)
        }


        /**
         * Ja carregou a página
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            mProgressBar?.visibility = View.GONE
            mProgressBar?.setProgress(100)
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            if (request != null) {
                // Every requested URL is loaded into this same WebView and true is returned, so no
                // other app is asked to open the link. A null request is consumed without loading
                // anything.
                view!!.loadUrl(request.url.toString())
            }
            return true
        }
    }
}
