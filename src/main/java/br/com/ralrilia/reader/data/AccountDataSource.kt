/*
 * Sends a GET through the shared HttpClient on the IO dispatcher and parses the JSON reply into a
 * DeleteResult. A literal "error" reply from the client becomes an error Result.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.model.DeleteResult
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.service.HttpClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccountDataSource {

    suspend fun deleteRequest(url: String): Result<DeleteResult>
            =  withContext(Dispatchers.IO) {
        val strResult = HttpClient.getInstance.get(url)
        if (strResult == "error") {
            Result.Error(Exception("Falha de comunicação com o servidor."))
        } else {
            Result.Success(Gson().fromJson(strResult, DeleteResult::class.java))
        }
    }
}
