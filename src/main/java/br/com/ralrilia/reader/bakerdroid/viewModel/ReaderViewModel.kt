/*
 * Holds the reader screen's state as StateFlows for night mode, highlights and the bottom sheet,
 * and works on the current page by running scripts in its WebView. setBakerEpubView must come
 * first; until then the page actions do nothing. onPageLoaded restores stored highlights through
 * the repository and reapplies font, size and night mode from Prefs. Each highlight edit is
 * followed by saveHighlights, which reads the page's highlights back and stores them by page
 * number. Position and progress go to Prefs under keys built from the book title.
 */
package br.com.ralrilia.reader.bakerdroid.viewModel

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.model.HighlightNew
import br.com.ralrilia.reader.bakerdroid.model.IndexReader
import br.com.ralrilia.reader.bakerdroid.util.Constants
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.bakerdroid.util.SCRIPT_GET_HIGHLIGHTS
import br.com.ralrilia.reader.bakerdroid.util.SCRIPT_HAS_CHANGES_HIGHLIGHT
import br.com.ralrilia.reader.bakerdroid.util.SCRIPT_SELECTION
import br.com.ralrilia.reader.bakerdroid.util.SCRIPT_SUMMARY_HIGHLIGHT
import br.com.ralrilia.reader.bakerdroid.util.SCRIPT_UNHIGHLIGHT
import br.com.ralrilia.reader.bakerdroid.util.SET_FONT_SIZE
import br.com.ralrilia.reader.bakerdroid.util.getSetFontFamilyScript
import br.com.ralrilia.reader.bakerdroid.util.scrollToPage
import br.com.ralrilia.reader.bakerdroid.util.setColorTextScript
import br.com.ralrilia.reader.bakerdroid.util.unescapeStoredHighlights
import br.com.ralrilia.reader.folioreader.model.BookDecompressed
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.utils.ReviewManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * State and actions of ReaderScreen. The book is the Book2 that ReaderActivity2.openBook put under
 * "book_id"; highlights are saved per page through ReaderRepository, the reading position and
 * progress in Prefs.
 */
@HiltViewModel
class ReaderViewModel @Inject constructor(
    private val repository: ReaderRepository,
    private val reviewManager: ReviewManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Null when the handle lacks it; then position keys use an empty title, and highlights are
     * neither loaded nor saved.
     */
    private val book: Book2? = savedStateHandle.get<Book2>("book_id")
    private val prefs = Prefs(repository.getContext())
    // Position keys of the older reader: "currentPage" plus the title without spaces.
    private val positionName = book?.title.orEmpty().replace(" ", "")
    private var bakerEpubView: BakerEpubView? = null
    // The last summary read from the page, so an unchanged list is not emitted again.
    private var lastSummary: String? = null

    /**
     * Read from Prefs once; setNightMode updates it afterwards.
     */
    private val nightMode = MutableStateFlow(prefs.preferences.getBoolean(Prefs.PREFS_FONTSMENU_NIGHTMODE, false))
    private val highlights = MutableStateFlow<List<HighlightNew>>(emptyList())
    private val showBottomSheet = MutableStateFlow(false)

    fun setBakerEpubView(view: BakerEpubView) {
        bakerEpubView = view
    }

    private fun webView(): WebView? = bakerEpubView?.currentPageWebView

    private fun context(): Context = repository.getContext()

    /**
     * 0 when nothing is stored, which opens the first page.
     */
    fun getCurrentPage(): Int = prefs.preferences.getInt(Prefs.PREFS_CURRENT_PAGE_BASE + positionName, 0)

    /**
     * -1 when nothing is stored, so the page opens at its top.
     */
    fun getCurrentScroll(): Int = prefs.preferences.getInt(Prefs.PREFS_CURRENT_SCROLL_BASE + positionName, -1)

    fun isNightMode(): StateFlow<Boolean> = nightMode

    fun getHighlights(): StateFlow<List<HighlightNew>> = highlights

    fun getShowBottomSheet(): StateFlow<Boolean> = showBottomSheet

    fun showBottomSheet() {
        showBottomSheet.value = true
    }

    fun hideBottomSheet() {
        showBottomSheet.value = false
    }

    /**
     * The page is on screen: its saved highlights come back, and the chosen font, size and night
     * mode are put on it.
     */
    fun onPageLoaded(page: Int) {
        val view = bakerEpubView ?: return
        // Nothing runs before a page WebView exists.
        if (view.currentPageWebView == null) return
        val docId = book?.documentID.orEmpty()
        if (docId.isNotEmpty()) {
            viewModelScope.launch {
                val result = repository.retrieveHighlights(view, docId, page)
                // The answer may come after the reader has moved on; it belongs to page only.
                if (result is Result.Success && result.data.isNotEmpty() && view.currentItem == page) {
                    // Quoted so the stored text reaches readerJS as one JavaScript string.
                    val script = "readerJS.setHighlights(" + JSONObject.quote(unescapeStoredHighlights(result.data)) + ")"
                    view.currentPageWebView?.evaluateJavascript(script, null)
                }
            }
        }
        setFontSelect(prefs.preferences.getString(Prefs.PREFS_CURRENT_FONT, "Default") ?: "Default")
        prefs.preferences.getString(Prefs.PREFS_FONTSMENU_FONTSIZE, null)?.let { setFontSizeToWebView(it) }
        // Reapplied for every page, since each page is a separate WebView with its own document.
        setNightMode(prefs.preferences.getBoolean(Prefs.PREFS_FONTSMENU_NIGHTMODE, false))
    }

    /**
     * Keeps the position (page and scroll) and puts this book first in the "progressBook" list,
     * with the share of pages read.
     */
    fun saveDataSettingsReader() {
        val view = bakerEpubView ?: return
        val webView = view.currentPageWebView ?: return
        // Its result is not awaited; the position below is saved right away.
        webView.evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, null)
        prefs.preferences.edit()
            .putInt(Prefs.PREFS_CURRENT_SCROLL_BASE + positionName, view.currentItemScrolling)
            .putInt(Prefs.PREFS_CURRENT_PAGE_BASE + positionName, view.currentItem)
            .commit()
        val book = book ?: return
        val pages = view.bookDecompressed?.urlResources?.size ?: return
        if (pages == 0) return
        val progressList = prefs.getProgressList(Prefs.PREFS_PROGRESS_BOOK).orEmpty()
            .filter { it.book2?.id != book.id }.toMutableList()
        // Page index 4 of 10 gives (4 + 1) * 100 / 10 = 50; the last page gives 100.
        progressList.add(0, Progress2(book, (view.currentItem + 1) * 100f / pages))
        prefs.setProgressList(Prefs.PREFS_PROGRESS_BOOK, progressList)
    }

    fun showReviewDialog(activity: Activity) {
        viewModelScope.launch {
            // Nothing happens when requestReviewFlow returns null.
            reviewManager.requestReviewFlow()?.let { reviewManager.launchReviewFlow(activity, it) }
        }
    }

    fun setFontSizeToWebView(fontSize: String) {
        webView()?.evaluateJavascript(String.format(SET_FONT_SIZE, fontSize), null)
    }

    fun setFontSelect(font: String) {
        webView()?.evaluateJavascript(getSetFontFamilyScript(font), null)
    }

    fun setNightMode(nightMode: Boolean) {
        this.nightMode.value = nightMode
        // The state changes even without a page; the next onPageLoaded applies it.
        webView()?.evaluateJavascript("nightMode($nightMode)", null)
    }

    /**
     * Reads the current page's highlights into getHighlights, after saving the page's changes.
     */
    fun showHighlights() {
        val webView = webView() ?: return
        webView.evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT) {
            // Runs inside the first script's callback, so the summary is read after the change
            // check returns.
            webView.evaluateJavascript(SCRIPT_SUMMARY_HIGHLIGHT) { result ->
                if (result == null || result == lastSummary) return@evaluateJavascript
                lastSummary = result
                // evaluateJavascript returns JSON, so a string result arrives quoted; nextValue
                // decodes it into the text of a JSON array. A non-string result stops here.
                val summary = JSONTokener(result).nextValue() as? String ?: return@evaluateJavascript
                try {
                    val json = JSONArray(summary)
                    highlights.value = (0 until json.length()).map { i ->
                        val item = json.getJSONObject(i)
                        HighlightNew().apply {
                            // A missing "id", "text", "cor" or "pos" throws JSONException, which
                            // shows the toast and keeps the old list.
                            page = item.getInt("id")
                            content = item.getString("text")
                            typeHighlight = item.getString("cor")
                            position = item.getDouble("pos")
                        }
                    }
                } catch (e: JSONException) {
                    Toast.makeText(context(), "Falha ao recuperar marcações.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Scrolls so the highlight sits 300 px below the top of the page.
     */
    fun highlightItemSelectNew(highlight: HighlightNew) {
        val position = highlight.position ?: return
        // A position of 1234.6 rounds to 1235, minus 300 gives 935.
        webView()?.evaluateJavascript(scrollToPage(Math.round(position).toInt() - 300), null)
    }

    /**
     * Goes to the spine item of the chapter's file; an index entry outside the spine changes
     * nothing.
     */
    fun indexSelected(bookDecompressed: BookDecompressed, index: IndexReader, bakerEpubView: BakerEpubView?) {
        // The fragment is dropped because spine hrefs carry none.
        val href = index.href?.substringBefore('#') ?: return
        // The spine index is used as the pager position, since the pages follow the resource list.
        val position = bookDecompressed.book.spine.spineReferences.indexOfFirst { it.resource.href == href }
        if (position != -1) bakerEpubView?.setCurrentItem(position, true)
    }

    /**
     * Marks the selection with a colour (blue, green, pink, red, yellow, orange) or a style (under,
     * dashed), then saves the page's highlights.
     */
    fun colorText(color: String) {
        webView()?.evaluateJavascript(setColorTextScript(color), null)
        saveHighlights()
    }

    fun strikethroughSelect() = colorText("dashed")

    fun underlineSelect() = colorText("under")

    fun removeSelect() {
        webView()?.evaluateJavascript(SCRIPT_UNHIGHLIGHT, null)
        saveHighlights()
    }

    /**
     * Stores the current page's highlights under its page number.
     */
    private fun saveHighlights() {
        val view = bakerEpubView ?: return
        // The page number is captured now, before the script answers.
        val page = view.currentItem
        val docId = book?.documentID.orEmpty()
        view.currentPageWebView?.evaluateJavascript(SCRIPT_GET_HIGHLIGHTS) { value ->
            // A page without the script answers null; nothing is stored then.
            if (value == null || value == "null" || docId.isEmpty()) return@evaluateJavascript
            // Removes one leading and one trailing double quote; escapes inside the JSON string
            // stay as they are.
            val highlights = value.replace("^\"|\"$".toRegex(), "")
            viewModelScope.launch { repository.saveHighlights(docId, mapOf(page.toString() to highlights)) }
        }
    }

    private fun withSelection(action: (String) -> Unit) {
        webView()?.evaluateJavascript(SCRIPT_SELECTION) { result ->
            val text = result?.let { JSONTokener(it).nextValue() as? String }
            if (text != null) action(text)
        }
    }

    fun searchSelect() = withSelection { text ->
        val query = String.format(Constants.SEARCH_PROVIDER, Uri.encode(text.replace("\\s+".toRegex(), " ")))
        // NEW_TASK lets the activity start from a context that is not an Activity.
        context().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(query)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun copySelect() = withSelection { text ->
        val clipboard = context().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("COPY", text))
    }

    /**
     * Pastes the clipboard's text into the page's focused field.
     */
    fun pasteSelect() {
        val clipboard = context().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val description = clipboard.primaryClipDescription
        val text = when {
            !clipboard.hasPrimaryClip() || description == null -> {
                Toast.makeText(context(), "Não há conteúdo na área de transferência", Toast.LENGTH_LONG).show()
                return
            }
            description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ->
                clipboard.primaryClip!!.getItemAt(0).text.toString()
            description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML) ->
                Html.fromHtml(clipboard.primaryClip!!.getItemAt(0).text.toString(), Html.FROM_HTML_MODE_LEGACY).toString()
            else -> {
                Toast.makeText(context(), "Formato incorreto de texto", Toast.LENGTH_LONG).show()
                return
            }
        }
        if (text.isEmpty()) {
            Toast.makeText(context(), "Falha ao colar.", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(context(), "Colando", Toast.LENGTH_SHORT).show()
        // The leading "javascript:" parses as a statement label, so pasteText still runs with the
        // quoted text.
        webView()?.evaluateJavascript("javascript:pasteText(" + JSONObject.quote(text) + ")", null)
    }
}
