// Stand-in for epublib's Book: the title and reading order read from an EPUB.
package nl.siegmann.epublib.domain;

public class Book {

    private final String title;
    private final Spine spine;

    public Book(String title, Spine spine) {
        this.title = title;
        this.spine = spine;
    }

    public String getTitle() {
        return title;
    }

    public Spine getSpine() {
        return spine;
    }
}
