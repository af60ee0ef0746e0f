/*
 * Registers ReaderViewModel in Hilt's view model map. BindsModule binds the injected
 * ReaderViewModel as a ViewModel under its class key, and KeyModule adds a true entry under the
 * same key. Private constructors block instantiation.
 */
package br.com.ralrilia.reader.bakerdroid.viewModel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReaderViewModel_HiltModules {
  private ReaderViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReaderViewModel.class)
    public abstract ViewModel binds(ReaderViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReaderViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
