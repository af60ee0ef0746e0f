/*
 * Dagger factory for ReaderViewModel, which needs a ReaderRepository, a ReviewManager and a
 * SavedStateHandle. The factory holds the three providers from construction. Each get call asks
 * the providers for a value in that order and passes the values to newInstance, which calls the
 * ReaderViewModel constructor, so every call yields a new view model. create is the static entry
 * point that builds the factory from the providers, and newInstance also serves callers that
 * already hold the three dependencies.
 */
package br.com.ralrilia.reader.bakerdroid.viewModel;

import androidx.lifecycle.SavedStateHandle;

import br.com.ralrilia.reader.utils.ReviewManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings("unchecked")
public final class ReaderViewModel_Factory implements Factory<ReaderViewModel> {
  private final Provider<ReaderRepository> repositoryProvider;

  private final Provider<ReviewManager> reviewManagerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ReaderViewModel_Factory(Provider<ReaderRepository> repositoryProvider,
      Provider<ReviewManager> reviewManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.reviewManagerProvider = reviewManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ReaderViewModel get() {
    return newInstance(repositoryProvider.get(), reviewManagerProvider.get(), savedStateHandleProvider.get());
  }

  public static ReaderViewModel_Factory create(Provider<ReaderRepository> repositoryProvider,
      Provider<ReviewManager> reviewManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ReaderViewModel_Factory(repositoryProvider, reviewManagerProvider, savedStateHandleProvider);
  }

  public static ReaderViewModel newInstance(ReaderRepository repository,
      ReviewManager reviewManager, SavedStateHandle savedStateHandle) {
    return new ReaderViewModel(repository, reviewManager, savedStateHandle);
  }
}
