/*
 * One reader index entry: the index screen shows lessonTitle and hands on href when the entry is
 * tapped.
 */
package br.com.ralrilia.reader.bakerdroid.model;

public class IndexReader {

    public String lessonTitle, lessonSubtitle, href;
}
