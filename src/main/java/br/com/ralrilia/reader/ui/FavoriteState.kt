package br.com.ralrilia.reader.ui

// Classe selada para representar o estado do favorito
sealed class FavoriteState {
    data object Initial : FavoriteState()
    data object Loading : FavoriteState()
    /**
     * Success carries both the resulting favorite flag and a message.
     */
    data class Success(val isFavorite: Boolean, val message: String) : FavoriteState()
    data class Error(val message: String) : FavoriteState()
}
