// Stand-in for epublib's Spine: the book's reading order.
package nl.siegmann.epublib.domain;

import java.util.List;

public class Spine {

    private final List<SpineReference> spineReferences;

    public Spine(List<SpineReference> spineReferences) {
        this.spineReferences = spineReferences;
    }

    public List<SpineReference> getSpineReferences() {
        return spineReferences;
    }

    public int size() {
        return spineReferences.size();
    }

    /** The resource at index in reading order, or null outside the spine. */
    public Resource getResource(int index) {
        return index < 0 || index >= spineReferences.size() ? null : spineReferences.get(index).getResource();
    }
}
