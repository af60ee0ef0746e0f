/*
 * Shows an unpacked EPUB in a horizontal pager, with each spine resource loaded into its own
 * WebView that PageAdapter builds on demand and keeps in mPages by position. The host calls
 * loadData, then loadDocument. After that, the page-change listener drives changePage, which moves
 * mCurrentPosition and notifies HPubListener. When a page finishes loading, BakerWebViewClient
 * injects the asset script, restores saved answers and applies the pending scroll once. mLoaded
 * remembers finished pages so a page selected after it loaded still reports onPageLoaded.
 * getIndexesTitles reads the OPF and its NCX or nav document into a cached table of contents.
 */
package br.com.ralrilia.reader.bakerdroid.baker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import br.com.ralrilia.reader.bakerdroid.model.IndexReader;
import br.com.ralrilia.reader.bakerdroid.util.Prefs;
import br.com.ralrilia.reader.folioreader.model.BookDecompressed;
import br.com.ralrilia.reader.model.Book2;
import timber.log.Timber;

/**
 * Pages through an unpacked EPUB, one WebView a spine item. Each page gets the reader script
 * (assets/reader.js) and the PersistHTML bridge once it has loaded.
 */
public class BakerEpubView extends ViewPager {

    /**
     * Page events. While onPageBeforeDestroy and onPageDestroyed run, getCurrentPageWebView is
     * still the page being left.
     */
    public interface HPubListener {
        /**
         * Called by loadDocument only when an adapter exists, so never after loadContentBook
         * reported an error.
         */
        void onHPubLoaded();

        /**
         * Fires for the current position when its WebView finishes loading, or from changePage
         * when an already loaded page is selected, so a revisited page reports again.
         */
        void onPageLoaded(int page);

        void onPageSelected(int position);

        void onPageBeforeDestroy(int position);

        void onPageDestroyed(int position);

        /**
         * Without a listener, BakerWebChromeClient calls callback.onCustomViewHidden at once.
         */
        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        /**
         * Gets a fixed message when the book has no resources, or the WebView's description for a
         * main-frame load error.
         */
        void onError(String message);
    }

    /**
     * The current page's WebView. A host may set one before loadDocument; it then shows the first
     * page.
     */
    public WebView mWebView;
    /**
     * One client instance serves every page; it finds the page through positionOf.
     */
    public BakerWebViewClient mWebViewCLient = new BakerWebViewClient();
    public BakerWebChromeClient mWebChromeClient = new BakerWebChromeClient();

    private HPubListener mListener;
    private BookDecompressed mBookDecompressed;
    private Book2 mBook;
    /**
     * When false, both touch handlers return false, so swipes never change page.
     */
    private boolean mPagingEnabled = true;
    // The page that the listener was last told about, which getCurrentPageWebView shows.
    private int mCurrentPosition;
    // Scroll to restore once, on the page that loadDocument opened.
    private int mScrollPage = -1;
    /**
     * Screen pixels, as getScrollY returns them; onPageFinished sets it back to -1 after applying
     * it.
     */
    private int mScrollPosition = -1;
    /**
     * Pages the pager currently holds, keyed by spine position: added in instantiateItem, removed
     * in destroyItem.
     */
    private final SparseArray<WebView> mPages = new SparseArray<>();
    /**
     * True once onPageFinished ran for that position; cleared in destroyItem so a rebuilt page
     * reports again.
     */
    private final SparseBooleanArray mLoaded = new SparseBooleanArray();
    /**
     * Cache for getIndexesTitles, reset by loadData.
     */
    private List<IndexReader> mIndexes;
    /**
     * Asset text read once; an empty string after a failed read.
     */
    private String mScript;

    public BakerEpubView(Context context) {
        this(context, null);
    }

    public BakerEpubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // changePage ignores the position it already holds, so the selection that setCurrentItem
        // dispatches at start is a no-op.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changePage(position);
            }
        });
    }

    public void setHpubListener(HPubListener listener) {
        mListener = listener;
    }

    public void loadData(BookDecompressed bookDecompressed, Book2 book) {
        mBookDecompressed = bookDecompressed;
        mBook = book;
        // Cleared so the table of contents is rebuilt for the new book.
        mIndexes = null;
    }

    /**
     * Opens the book at page, scrolled to scroll (-1 for the top). path and name are the book's
     * file and title; the pages come from the unpacked copy given to loadData.
     */
    public void loadDocument(String path, int page, int scroll, String name) {
        // Kept for onPageFinished, which applies the scroll only to the page with this index.
        mScrollPage = page;
        mScrollPosition = scroll;
        loadContentBook(page);
        if (mListener != null && getAdapter() != null) mListener.onHPubLoaded();
    }

    /**
     * Shows page, building the pages on first use. Out-of-range pages go to the nearest one.
     */
    public void loadContentBook(int page) {
        // A null book or one with no resources reports an error and builds no pages.
        if (mBookDecompressed == null || mBookDecompressed.getUrlResources().isEmpty()) {
            if (mListener != null) mListener.onError("Não foi possível abrir o livro.");
            return;
        }
        // Clamps into range: with 10 resources, 15 becomes 9 and -3 becomes 0.
        page = Math.max(0, Math.min(page, mBookDecompressed.getUrlResources().size() - 1));
        if (getAdapter() == null) {
            // Set before setAdapter so instantiateItem can give the host's WebView this position
            // and changePage sends no leave events for page 0.
            mCurrentPosition = page;
            setAdapter(new PageAdapter());
        }
        // Jumps without animation; on later calls only this line runs.
        setCurrentItem(page, false);
    }

    public BookDecompressed getBookDecompressed() {
        return mBookDecompressed;
    }

    public WebView getCurrentPageWebView() {
        WebView page = mPages.get(mCurrentPosition);
        // Falls back to mWebView while the current position has no built page.
        return page != null ? page : mWebView;
    }

    public int getCurrentItemScrolling() {
        WebView page = getCurrentPageWebView();
        return page != null ? page.getScrollY() : 0;
    }

    public boolean isPagingEnabled() {
        return mPagingEnabled;
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps the pager from both intercepting and
        // dragging.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    public void onPause() {
        // Reaches only pages in mPages, meaning the current one plus the neighbours the pager
        // keeps.
        for (int i = 0; i < mPages.size(); i++) mPages.valueAt(i).onPause();
    }

    public void onResume() {
        for (int i = 0; i < mPages.size(); i++) mPages.valueAt(i).onResume();
    }

    /**
     * Frees the pages' memory caches.
     */
    public void onLowMemory() {
        for (int i = 0; i < mPages.size(); i++) mPages.valueAt(i).clearCache(false);
    }

    /**
     * The table of contents (EPUB 2 NCX, else the EPUB 3 nav document) in reading order. Each
     * href is relative to the OPF's folder, like the spine's hrefs, without its #fragment.
     */
    public List<IndexReader> getIndexesTitles() {
        // Returns the cached list, an empty or partial one after a failure included, until
        // loadData clears it.
        if (mIndexes != null) return mIndexes;
        List<IndexReader> indexes = new ArrayList<>();
        // This empty result is not cached.
        if (mBookDecompressed == null || mBookDecompressed.getUrlResources().isEmpty()) return indexes;
        try {
            String first = mBookDecompressed.getUrlResources().get(0);
            String href = mBookDecompressed.getBook().getSpine().getSpineReferences().get(0).getResource().getHref();
            // Removes the first spine href from the first resource path: "/b/OEBPS/Text/c1.xhtml"
            // minus "Text/c1.xhtml" gives "/b/OEBPS/". The resource list must follow the spine
            // order.
            File opfDir = new File(first.substring(0, first.length() - href.length())).getCanonicalFile();
            // The first .opf that the listing returns is used.
            File[] opfs = opfDir.listFiles((dir, name) -> name.endsWith(".opf"));
            // Manifest items are scanned in document order; whichever of NCX or nav document comes
            // first is used.
            NodeList items = parse(opfs[0]).getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                // Manifest hrefs are relative to the OPF folder.
                File toc = new File(opfDir, item.getAttribute("href"));
                if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))) {
                    // getElementsByTagName walks the tree depth-first, so nested navPoints follow
                    // their parent in one flat list.
                    NodeList points = parse(toc).getElementsByTagName("navPoint");
                    for (int p = 0; p < points.getLength(); p++) {
                        Element point = (Element) points.item(p);
                        // The first text descendant, which for a parent is its own navLabel, since
                        // that precedes its children.
                        String title = point.getElementsByTagName("text").item(0).getTextContent();
                        String src = ((Element) point.getElementsByTagName("content").item(0)).getAttribute("src");
                        indexes.add(index(title, opfDir, toc, src));
                    }
                    break;
                }
                // properties is a space-separated list; padding both ends matches the whole token,
                // so "nav scripted" matches but "navx" does not.
                if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) {
                    // The nav with epub:type="toc"; a nav document may also hold landmarks.
                    NodeList navs = parse(toc).getElementsByTagName("nav");
                    // Starts with the first nav; the loop keeps the last one marked toc. The
                    // default factory is not namespace-aware, so "epub:type" is looked up by its
                    // literal name.
                    Element nav = (Element) navs.item(0);
                    for (int n = 0; n < navs.getLength(); n++) {
                        if (((Element) navs.item(n)).getAttribute("epub:type").contains("toc")) nav = (Element) navs.item(n);
                    }
                    // Every link under that nav, nested lists included, in document order.
                    NodeList links = nav.getElementsByTagName("a");
                    for (int a = 0; a < links.getLength(); a++) {
                        Element link = (Element) links.item(a);
                        indexes.add(index(link.getTextContent(), opfDir, toc, link.getAttribute("href")));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Entries collected before the failure are kept and cached.
            Timber.e(e, "Erro ao ler o índice do livro");
        }
        mIndexes = indexes;
        return indexes;
    }

    private static org.w3c.dom.Document parse(File file) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // DTDs named in the DOCTYPE (NCX, XHTML 1.1) are not fetched.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder.parse(file);
    }

    private static IndexReader index(String title, File opfDir, File toc, String src) throws Exception {
        int hash = src.indexOf('#');
        // src is relative to the ToC file's folder, and getCanonicalFile resolves "..": toc
        // "/b/OEBPS/nav/toc.xhtml" with "../Text/c1.xhtml#s2" gives "/b/OEBPS/Text/c1.xhtml".
        File target = new File(toc.getParentFile(), hash < 0 ? src : src.substring(0, hash)).getCanonicalFile();
        IndexReader index = new IndexReader();
        // Collapses the line breaks and indentation inside titles to single spaces.
        index.lessonTitle = title.trim().replaceAll("\\s+", " ");
        // Cuts the OPF folder and its separator, so the example gives "Text/c1.xhtml"; target must
        // lie inside opfDir.
        index.href = target.getPath().substring(opfDir.getPath().length() + 1);
        return index;
    }

    /**
     * The pager moved to position: the page being left is told first, then the new one.
     */
    private void changePage(int position) {
        // Also absorbs the selection that setCurrentItem dispatches at start.
        if (position == mCurrentPosition) return;
        int old = mCurrentPosition;
        if (mListener != null) {
            mListener.onPageBeforeDestroy(old);
            mListener.onPageDestroyed(old);
        }
        mCurrentPosition = position;
        // If the page is not built yet, instantiateItem sets mWebView when it creates it.
        if (mPages.get(position) != null) mWebView = mPages.get(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
            // A page that loaded while off screen reports now, since onPageFinished only reports
            // the current position.
            if (mLoaded.get(position)) mListener.onPageLoaded(position);
        }
    }

    private int positionOf(WebView view) {
        int index = mPages.indexOfValue(view);
        // -1 for a WebView no longer in mPages, such as a destroyed one.
        return index < 0 ? -1 : mPages.keyAt(index);
    }

    private SharedPreferences prefs() {
        return new Prefs(getContext()).getPreferences();
    }

    private String responsesKey(int position) {
        // One key per book and page, the book id taken from mBook or else the unpacked book: id
        // 42, page 3 gives "responses42_3".
        return "responses" + (mBook != null ? mBook.getId() : mBookDecompressed.getBookId()) + "_" + position;
    }

    private String script() {
        if (mScript == null) {
            try (InputStream in = getContext().getAssets().open("reader.js")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) bytes.write(buffer, 0, read);
                mScript = bytes.toString("UTF-8");
            } catch (Exception e) {
                Timber.w("Script reader.js ausente");
                // The empty string is cached, so the read is not retried and pages get no reader
                // script.
                mScript = "";
            }
        }
        return mScript;
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The adapter is only set after loadContentBook found this list non-empty.
            return mBookDecompressed.getUrlResources().size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The host's WebView, if it gave one, shows the first page built at the current item.
            boolean adopt = position == mCurrentPosition && mWebView != null && mWebView.getParent() == null
                    && mPages.indexOfValue(mWebView) < 0;
            // Adopts the host's view only when it has no parent and is not already a page;
            // otherwise it creates a new WebView.
            WebView page = adopt ? mWebView : new WebView(getContext());
            WebSettings settings = page.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            page.setWebViewClient(mWebViewCLient);
            page.setWebChromeClient(mWebChromeClient);
            // Each page's bridge is bound to its own position, so saves go to that page's file and
            // key.
            page.addJavascriptInterface(new PersistHTML(position), "PersistHTML");
            container.addView(page);
            // Registered before loadUrl so positionOf finds it in onPageFinished.
            mPages.put(position, page);
            if (position == mCurrentPosition) mWebView = page;
            // Resources are absolute file paths; file access enabled above lets the page read
            // them.
            page.loadUrl("file://" + mBookDecompressed.getUrlResources().get(position));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            WebView page = (WebView) object;
            container.removeView(page);
            mPages.remove(position);
            mLoaded.delete(position);
            // Cleared so getCurrentPageWebView never returns a destroyed view.
            if (mWebView == page) mWebView = null;
            page.destroy();
        }
    }

    public class BakerWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            int position = positionOf(view);
            // Ignores callbacks from a WebView that has left mPages.
            if (position < 0) return;
            // Injected on every load, before the calls below that use readerJS.
            view.evaluateJavascript(script(), null);
            String responses = prefs().getString(responsesKey(position), null);
            if (responses != null) {
                // JSONObject.quote turns the stored text into a JavaScript string literal.
                view.evaluateJavascript("readerJS.setResponses(" + JSONObject.quote(responses) + ")", null);
            }
            if (position == mScrollPage && mScrollPosition > 0) {
                // getScrollY counts screen pixels, the page counts CSS pixels.
                float density = getResources().getDisplayMetrics().density;
                // With density 2.0 a saved 1500 px becomes scrollTo(0, 750); 0 and -1 skip this.
                view.evaluateJavascript("window.scrollTo(0, " + Math.round(mScrollPosition / density) + ")", null);
                mScrollPosition = -1;
            }
            mLoaded.put(position, true);
            // Off-screen pages only record mLoaded; changePage reports them when selected.
            if (position == mCurrentPosition && mListener != null) mListener.onPageLoaded(position);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of subresources such as images or fonts are ignored.
            if (request.isForMainFrame() && mListener != null) mListener.onError(String.valueOf(error.getDescription()));
        }
    }

    public class BakerWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mListener != null) mListener.onShowCustomView(view, callback);
            else callback.onCustomViewHidden();
        }

        @Override
        public void onHideCustomView() {
            if (mListener != null) mListener.onHideCustomView();
        }
    }

    /**
     * The page script's bridge (window.PersistHTML), one for each page. Each call saves only when
     * the page reports changes.
     */
    public class PersistHTML {
        private final int position;

        PersistHTML(int position) {
            this.position = position;
        }

        /**
         * Writes the page with its highlights back over its file in the unpacked book.
         */
        @JavascriptInterface
        public void persistHTMLHighlights(String html, boolean hasChanges) {
            // JavaScript interface calls arrive on a WebView background thread, not the UI thread.
            if (!hasChanges || html == null) return;
            File file = new File(mBookDecompressed.getUrlResources().get(position));
            // The whole resource file is replaced in UTF-8, so the next load shows the highlights.
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                out.write(html);
            } catch (Exception e) {
                Timber.e(e, "Erro ao salvar a página %s", position);
            }
        }

        /**
         * Keeps the answers typed into the page; they are put back when the page loads again.
         */
        @JavascriptInterface
        public void persistHTMLResponses(String responses, boolean hasChanges) {
            // apply writes in the background; onPageFinished reads the value back on the next
            // load.
            if (hasChanges && responses != null) prefs().edit().putString(responsesKey(position), responses).apply();
        }
    }
}
