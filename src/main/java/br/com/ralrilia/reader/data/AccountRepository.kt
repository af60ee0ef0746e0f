/*
 * Builds the customer-deletion endpoint URL, with the user id as its clientId parameter, and
 * delegates the request to AccountDataSource.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.model.DeleteResult
import br.com.ralrilia.reader.model.Result

class AccountRepository(private val dataSource: AccountDataSource) {

    suspend fun deleteRequest(userId: String): Result<DeleteResult> {
        val url = "https://ecommerce-api-beta.example/v1/order/deleteCustomer.json" +
                "?clientId=${userId}"

        return dataSource.deleteRequest(url)
    }
}
