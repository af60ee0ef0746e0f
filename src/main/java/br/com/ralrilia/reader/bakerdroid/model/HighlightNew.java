/*
 * Holds one saved highlight: its page, the highlighted text, a type string and a position, each
 * with a getter and setter. The highlight list screen compares the type to the constants below,
 * ignoring case, to pick a row colour; a null or unmatched type leaves the row uncoloured.
 */
package br.com.ralrilia.reader.bakerdroid.model;

public class HighlightNew {
    /**
     * Each value is also the name of the colour resource the list adapter uses for it. For
     * example, "highlight_under" maps to R.color.highlight_under.
     */
    public static final String TYPE_HIGHLIGHT_YELLOW_VALUE = "highlight_yellow";
    public static final String TYPE_HIGHLIGHT_GREEN_VALUE = "highlight_green";
    public static final String TYPE_HIGHLIGHT_BLUE_VALUE = "highlight_blue";
    public static final String TYPE_HIGHLIGHT_PINK_VALUE = "highlight_pink";
    public static final String TYPE_HIGHLIGHT_RED_VALUE = "highlight_red";
    public static final String TYPE_HIGHLIGHT_ORANGE_VALUE = "highlight_orange";
    public static final String TYPE_HIGHLIGHT_UNDERLINE_VALUE = "highlight_under";
    public static final String TYPE_HIGHLIGHT_DASHED_VALUE = "highlight_dashed";

    /**
     * Boxed types, so each field stays null until it is set.
     */
    private Integer page;
    private String content;
    private String typeHighlight;
    private Double position;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTypeHighlight() {
        return typeHighlight;
    }

    public void setTypeHighlight(String typeHighlight) {
        this.typeHighlight = typeHighlight;
    }

    public Double getPosition() {
        return position;
    }

    public void setPosition(Double position) {
        this.position = position;
    }
}
