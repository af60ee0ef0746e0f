package br.com.ralrilia.reader.service.callback

//Callback de retorno das chamadas à API
interface APIListener<T> {
    fun onSuccess(result: T, statusCode: Int)
    /**
     * Failures carry only a message; no status code reaches onFailure.
     */
    fun onFailure(message: String)
}
