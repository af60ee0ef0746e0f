// Stand-in for epublib's MediaType: a named MIME type of a book resource.
package nl.siegmann.epublib.domain;

public class MediaType {

    private final String name;

    public MediaType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
