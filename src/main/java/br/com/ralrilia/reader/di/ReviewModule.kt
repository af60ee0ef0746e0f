/*
 * Supplies the app-wide ReviewManager through Hilt; SingletonComponent plus @Singleton means one
 * instance is created on first request and reused, built from the application context rather than
 * an Activity.
 */
package br.com.ralrilia.reader.di

import android.content.Context
import br.com.ralrilia.reader.utils.ReviewManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ReviewModule {
    
    @Provides
    @Singleton
    fun provideReviewManager(@ApplicationContext context: Context): ReviewManager {
        return ReviewManager(context)
    }
}
