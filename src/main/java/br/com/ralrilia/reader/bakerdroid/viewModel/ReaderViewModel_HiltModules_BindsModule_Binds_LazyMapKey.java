/*
 * Holds ReaderViewModel's fully qualified name as the BindsModule map key, and it must match the
 * class's actual name.
 */
package br.com.ralrilia.reader.bakerdroid.viewModel;

@SuppressWarnings("ALL")
public final class ReaderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {

  static ReaderViewModel keepFieldType;

  public static String lazyClassKeyName =
      "br.com.ralrilia.reader.bakerdroid.viewModel.ReaderViewModel";
}
