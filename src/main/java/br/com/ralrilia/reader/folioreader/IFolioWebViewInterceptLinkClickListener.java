package br.com.ralrilia.reader.folioreader;

/**
 * Interface that allows consumer of library to intercept link clicks in the web view
 */
public interface IFolioWebViewInterceptLinkClickListener {
    /**
     * Receives the clicked link's URL; each implementation decides what boolean to return.
     */
    public boolean interceptURL(String url);
}
