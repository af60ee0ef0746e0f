/*
 * Dagger members injector for ReaderActivity2. It holds a ReviewManager provider, and
 * injectMembers takes an instance from it and assigns it to the activity's reviewManager field.
 * The static injectReviewManager does only the assignment, which reaches the field directly, so
 * that field must not be private.
 */
package br.com.ralrilia.reader.bakerdroid.ui.activity;

import br.com.ralrilia.reader.utils.ReviewManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ReaderActivity2_MembersInjector implements MembersInjector<ReaderActivity2> {
  private final Provider<ReviewManager> reviewManagerProvider;

  public ReaderActivity2_MembersInjector(Provider<ReviewManager> reviewManagerProvider) {
    this.reviewManagerProvider = reviewManagerProvider;
  }

  public static MembersInjector<ReaderActivity2> create(
      Provider<ReviewManager> reviewManagerProvider) {
    return new ReaderActivity2_MembersInjector(reviewManagerProvider);
  }

  @Override
  public void injectMembers(ReaderActivity2 instance) {
    // Calls get() on every injection; whether the same ReviewManager comes back depends on how the
    // provider is bound.
    injectReviewManager(instance, reviewManagerProvider.get());
  }

  public static void injectReviewManager(ReaderActivity2 instance, ReviewManager reviewManager) {
    instance.reviewManager = reviewManager;
  }
}
