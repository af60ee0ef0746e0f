/*
 * Declares the single method that fills the members of a ReaderActivity2.
 */
package br.com.ralrilia.reader.bakerdroid.ui.activity;

public interface ReaderActivity2_GeneratedInjector {
  public void injectReaderActivity2(ReaderActivity2 readerActivity2);
}
