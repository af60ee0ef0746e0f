/*
 * Builds a ReviewManager for Dagger injection: get() fetches a Context from the held provider on
 * each call and hands it to ReviewModule's shared instance, while create and the static provision
 * method let callers build the factory or bypass it.
 */
package br.com.ralrilia.reader.di;

import android.content.Context;

import br.com.ralrilia.reader.utils.ReviewManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ReviewModule_ProvideReviewManagerFactory implements Factory<ReviewManager> {
  private final Provider<Context> contextProvider;

  public ReviewModule_ProvideReviewManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ReviewManager get() {
    return provideReviewManager(contextProvider.get());
  }

  public static ReviewModule_ProvideReviewManagerFactory create(Provider<Context> contextProvider) {
    return new ReviewModule_ProvideReviewManagerFactory(contextProvider);
  }

  public static ReviewManager provideReviewManager(Context context) {
    // A null return from the module method throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(ReviewModule.INSTANCE.provideReviewManager(context));
  }
}
