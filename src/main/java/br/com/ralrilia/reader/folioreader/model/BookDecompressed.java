/*
 * Holds what the reader needs about one book after it has been unpacked: the parsed epublib Book,
 * the store's Book2 record, an id, the base URL and the ordered paths of the spine items. It is a
 * plain holder that performs no checks. Every field starts null except the path list, which starts
 * empty and only grows.
 */
package br.com.ralrilia.reader.folioreader.model;

import java.util.ArrayList;
import java.util.List;

import br.com.ralrilia.reader.model.Book2;
import nl.siegmann.epublib.domain.Book;

/**
 * A book unpacked on disk: the parsed EPUB, the store's Book2, and the full path of each spine
 * item in spine order (index i of getUrlResources is spine item i).
 */
public class BookDecompressed {

    private Book book;
    private Book2 book2;
    private String bookId;
    private String baseURL;
    /**
     * Created empty and never replaced or cleared here, so getUrlResources always returns the same
     * list that setUrlResources appends to. A caller that changes the returned list changes it
     * here too.
     */
    private final List<String> urlResources = new ArrayList<>();

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public Book2 getBook2() {
        return book2;
    }

    public void setBook2(Book2 book2) {
        this.book2 = book2;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * "file://" plus the folder of the first spine item, ending in "/".
     */
    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public List<String> getUrlResources() {
        return urlResources;
    }

    /**
     * Appends one spine item's path; callers add them in spine order.
     */
    public void setUrlResources(String urlResource) {
        urlResources.add(urlResource);
    }
}
