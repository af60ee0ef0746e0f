package br.com.ralrilia.reader.ui.product

import android.app.NotificationChannel

object ProductViewModelExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(
        id: String?,
        name: CharSequence?,
        importance: Int
    ): NotificationChannel {
        // NotificationChannel exists only from API 26, so callers must check the SDK level first.
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun m() {
    }
}
