package br.com.ralrilia.reader.ui

//Classe de sealed para controle de estado da UI
sealed class UiState {
    /**
     * Data is typed Any, so consumers must cast it to the expected type.
     */
    data class Success(val data: Any) : UiState()
    data class Error(val message: String) : UiState()
    data object Loading : UiState()
}
