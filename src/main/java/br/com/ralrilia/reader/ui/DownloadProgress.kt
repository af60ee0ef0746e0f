package br.com.ralrilia.reader.ui

// Classe selada para representar o estado do progresso do download do ebook
sealed class DownloadProgress {
    // Progresso em andamento, com uma porcentagem.
    data class InProgress(val percentage: Int) : DownloadProgress()

    // Download concluído com sucesso.
    data object Completed : DownloadProgress()

    // Ocorreu um erro durante o download.
    data class Error(val message: String) : DownloadProgress()
}
