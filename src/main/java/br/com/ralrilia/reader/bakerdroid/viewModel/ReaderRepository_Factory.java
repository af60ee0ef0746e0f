/*
 * Dagger factory that builds ReaderRepository from an application Context supplied by a provider.
 * get fetches the Context on each call and constructs a new repository through newInstance. create
 * wraps a provider, and newInstance lets callers pass the Context directly.
 */
package br.com.ralrilia.reader.bakerdroid.viewModel;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReaderRepository_Factory implements Factory<ReaderRepository> {
  private final Provider<Context> appContextProvider;

  public ReaderRepository_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ReaderRepository get() {
    return newInstance(appContextProvider.get());
  }

  public static ReaderRepository_Factory create(Provider<Context> appContextProvider) {
    return new ReaderRepository_Factory(appContextProvider);
  }

  public static ReaderRepository newInstance(Context appContext) {
    return new ReaderRepository(appContext);
  }
}
