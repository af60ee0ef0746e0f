/*
 * Converts between the app's model objects and JSON text for its network calls, and keeps no state
 * between calls. Request bodies are written with org.json's JSONStringer in a fixed key order.
 * They are returned as strings, or parsed again into JSONObject where a caller takes an object.
 * Responses arrive either as raw strings parsed with org.json or as already-parsed Gson JsonObject
 * values. Each parser picks its success or failure branch from a status field or from whether a
 * key is present. Required keys are read with get calls, so a missing or wrong-typed field ends
 * parsing with an exception instead of a partial result.
 */
package br.com.ralrilia.reader.helper

import br.com.ralrilia.reader.model.AuthResult
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.model.BookGroup
import br.com.ralrilia.reader.model.GetResult
import br.com.ralrilia.reader.model.UserData
import br.com.ralrilia.reader.model.Voucher
import br.com.ralrilia.reader.model.VoucherEcommerce
import br.com.ralrilia.reader.model.VoucherResult
import br.com.ralrilia.reader.model.VoucherResultEcommerce
import com.google.gson.JsonObject
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer

object JsonHelper {
    @Throws(JSONException::class)
    fun getRegisterJs(username: String, password: String, firstname: String, lastname: String): String {
        // The stringer needs object() before the first key and endObject() before toString(), and
        // each key must be followed by exactly one value; breaking that order makes JSONStringer
        // throw JSONException.
        val stringer = JSONStringer()
        stringer.`object`()
        stringer.key("email").value(username)
        stringer.key("password").value(password)
        stringer.key("firstname").value(firstname)
        stringer.key("lastname").value(lastname)
        // Unlike getSignUp, this body carries an extra appId entry after the four user fields.
        stringer.key("appId").value("YOUR_APP_ID")
        stringer.endObject()
        return stringer.toString()
    }

    /**
     * Builds a two-field login body with the same email and password keys the registration body
     * uses.
     */
    @Throws(JSONException::class)
    fun getAuthPassaporte(username: String, password: String): String {
        val stringer = JSONStringer()
        stringer.`object`()
        stringer.key("email").value(username)
        stringer.key("password").value(password)
        stringer.endObject()
        return stringer.toString()
    }

    /**
     * Reads the top-level message and status, plus the user fields nested under results; the keys
     * nome and sobrenome feed firstname and lastname, and any absent key throws JSONException.
     */
    @Throws(JSONException::class)
    fun getResultUserVerifiedResponse(data: String): UserData {
        val jsonObject = JSONObject(data)
        val json = jsonObject.getJSONObject("results")
        val message = jsonObject.getString("message")
        val status = jsonObject.getInt("status")
        val id = json.getString("id")
        val firstname = json.getString("nome")
        val lastname = json.getString("sobrenome")
        val email = json.getString("email")

        return UserData(id, email, firstname, lastname, message, status)
    }
    /**
     * Maps each element of groupList to a BookGroup in array order; an empty array yields an empty
     * list, and one element missing any of its four keys aborts the whole parse.
     */
    @Throws(JSONException::class)
    fun getJsonBooksGroupResponse(data: String): List<BookGroup> {
        val json = JSONObject(data)
        val array = json.getJSONArray("groupList")
        val groups = ArrayList<BookGroup>()
        for (i in 0 until array.length()) {
            val bookjson = array.getJSONObject(i)
            val id = bookjson.getInt("id_grupo_digital")
            val name = bookjson.getString("descricao")
            val active = bookjson.getBoolean("ativo")
            val order = bookjson.getInt("ordem")
            val group = BookGroup(id, name, active, order)
            groups.add(group)
        }
        return groups
    }

    /**
     * Only Identity, Name and Thumbnail are read from each result entry; any other fields in the
     * element are ignored.
     */
    @Throws(JSONException::class)
    fun getJsonBooksResponse(data: String): List<Book> {
        val json = JSONObject(data)
        val resultJsonArray = json.getJSONArray("result")
        val books = ArrayList<Book>()
        for (i in 0 until resultJsonArray.length()) {
            val bookjson = resultJsonArray.getJSONObject(i)
            val identity = bookjson.getString("Identity")
            val name = bookjson.getString("Name")
            val thumb = bookjson.getString("Thumbnail")
            val book = Book(id = identity, title = name, coverImage = thumb)
            books.add(book)
        }
        return books
    }

    /**
     * An error key marks failure: its integer and message are returned with null token and jwt,
     * for example {"error":401,"message":"m"} gives AuthResult(null, null, 401, "m"); otherwise
     * both token and jwt are required and the two-argument form is used.
     */
    fun getSignResponse(json: String?): AuthResult {
        val obj = JSONObject(json)
        if(obj.has("error")) {
            val error = obj.getInt("error")
            val msg = obj.getString("message")
            return AuthResult(null, null, error, msg)
        }
        val token = obj.getString("token")
        val jwt = obj.getString("jwt")
        return AuthResult(token, jwt)
    }

    /**
     * Writes the same four fields as getRegisterJs but without appId; the name parameter goes
     * under the firstname key.
     */
    fun getSignUp(name: String, lastname: String, email: String, password: String): String {
        val stringer = JSONStringer()
        stringer.`object`()
        stringer.key("email").value(email)
        stringer.key("password").value(password)
        stringer.key("firstname").value(name)
        stringer.key("lastname").value(lastname)
        stringer.endObject()
        return stringer.toString()
    }

    fun getSignUpResponse(json: String): String {
        return ""
    }

    /**
     * ret decides the outcome: 1 parses the nested voucher, 0 reads msg and erro, and any other
     * value yields a null voucher with empty strings, so ret 2 returns VoucherResult(2, null, "",
     * "").
     */
    @Throws(JSONException::class)
    fun getBuscaVoucherResponse(json: String?): VoucherResult {
        val obj = JSONObject(json)
        val voucher: Voucher?
        val voucherError: String
        val msg: String
        if (obj.getInt("ret") == 1) {
            val id = obj.getJSONObject("voucher").getInt("idVoucher")
            val voucherNumero = obj.getJSONObject("voucher").getString("voucher")
            val validade = obj.getJSONObject("voucher").getString("dataExpiracao")
            val status = obj.getJSONObject("voucher").getInt("status")
            voucher = Voucher(id, voucherNumero, validade, status)
        } else {
            voucher = null
        }
        // This check is separate from the one above, so a ret of 1 lands in the else here and
        // pairs the parsed voucher with empty message strings.
        if (obj.getInt("ret") == 0) {
            msg = obj.getString("msg")
            voucherError = obj.getString("erro")
        } else {
            msg = ""
            voucherError = ""
        }
        val ret = obj.getInt("ret")
        return VoucherResult(ret, voucher, msg, voucherError)
    }

    /**
     * Uses the same three-way ret decision as getBuscaVoucherResponse, but over a Gson JsonObject,
     * and statusCode is not consulted; a missing key makes get return null, so the chained asInt
     * or asString fails with an exception.
     */
    fun getJsonVoucherEducation(statusCode: Int, result: JsonObject): VoucherResult {
        val voucher: Voucher?
        val msg: String
        val voucherError: String
        if(result.get("ret").asInt == 0) {
            msg = result.get("msg").asString
            voucherError = result.get("erro").asString
            voucher = null
        } else if (result.get("ret").asInt == 1) {
            val id = result.getAsJsonObject("voucher").get("idVoucher").asInt
            val voucherNumero = result.getAsJsonObject("voucher").get("voucher").asString
            val validade = result.getAsJsonObject("voucher").get("dataExpiracao").asString
            val status = result.getAsJsonObject("voucher").get("status").asInt
            voucher = Voucher(id, voucherNumero, validade, status)
            msg = ""
            voucherError = ""
        } else {
            msg = ""
            voucherError = ""
            voucher = null
        }
        return VoucherResult(result.get("ret").asInt, voucher, msg, voucherError)
    }

    /**
     * Success is a body code of 200, which requires every results field; any other code reads only
     * message, so code 404 gives VoucherResultEcommerce(null, 404, message).
     */
    @Throws(JSONException::class)
    fun getBuscaVoucherEcommerceResponse(json: String?): VoucherResultEcommerce {

        val ecommerce: VoucherEcommerce?
        val msg: String
        val obj = JSONObject(json)
        val ret = obj.getInt("code")
        if (ret == 200) {
            val id = obj.getJSONObject("results").getInt("voucherId")
            val voucherNumero = obj.getJSONObject("results").getString("voucherCode")
            val validade = obj.getJSONObject("results").getString("expiryDate")
            val dataUtilizacao = obj.getJSONObject("results").getString("utilizationDate")
            val prefix = obj.getJSONObject("results").getString("prefix")
            val idsProdutos = obj.getJSONObject("results").getString("productsIds")
            val status = obj.getJSONObject("results").getInt("status")
            ecommerce = VoucherEcommerce(id, voucherNumero, validade, dataUtilizacao, prefix, idsProdutos, status)
            msg = ""
        } else {
            msg = obj.getString("message")
            ecommerce = null
        }
        return VoucherResultEcommerce(ecommerce, obj.getInt("code"), msg,)
    }

    /**
     * Builds the voucher request parameters from fixed values only, then parses the text again
     * into a JSONObject for callers that need an object.
     */
    @Throws(JSONException::class)
    fun voucherParams(): JSONObject {
        val stringer = JSONStringer()
        stringer.`object`()
        stringer.key("salerId").value(169839L)
        stringer.key("expirateDate").value("2030-05-30")
        stringer.key("prefix").value("CPB")
        stringer.endObject()
        return JSONObject(stringer.toString())
    }

    /**
     * Unlike getBuscaVoucherEcommerceResponse, the branch is chosen by the statusCode argument,
     * not by a code field in the body, and that same argument is stored in the result.
     */
    fun getJsonVoucherEcommerce(statusCode: Int, result: JsonObject): VoucherResultEcommerce {

        val ecommerce: VoucherEcommerce?
        val id: Int
        val voucherNumero: String
        val validade: String
        val dataUtilizacao: String
        val prefix: String
        val idsProdutos: String
        val status: Int

        val msg: String

        // Each field is fetched through results separately; on 200 all seven must be present, and
        // the first missing one throws.
        if (statusCode == 200) {
            id = result.getAsJsonObject("results").get("voucherId").asInt
            voucherNumero =
                result.getAsJsonObject("results").get("voucherCode").asString
            validade =
                result.getAsJsonObject("results").get("expiryDate").asString

            dataUtilizacao = result.getAsJsonObject("results").get("utilizationDate").asString

            prefix = result.getAsJsonObject("results").get("prefix").asString

            idsProdutos = result.getAsJsonObject("results").get("productsIds").asString

            status = result.getAsJsonObject("results").get("status").asInt

            ecommerce =
                VoucherEcommerce(id, voucherNumero, validade, dataUtilizacao, prefix, idsProdutos, status)

            msg = ""
        } else {
            // Non-200 responses must still carry a top-level message string.
            msg = result.get("message").asString

            ecommerce = null
        }

        return VoucherResultEcommerce(ecommerce, statusCode, msg,)
    }


    /**
     * Parses update replies: voucher is always null, msg is always required, and erro is read only
     * when ret is 0, staying empty otherwise.
     */
    @Throws(JSONException::class)
    fun getUpdateVoucherResponse(json: String?): VoucherResult {
        val voucher: Voucher?
        var voucherError: String
        val msg: String

        val obj = JSONObject(json)

        voucher = null
        msg = obj.getString("msg")
        voucherError = ""

        if (obj.getInt("ret") == 0) {
            voucherError = obj.getString("erro")
        }

        val ret = obj.getInt("ret")

        return VoucherResult(ret, voucher, msg, voucherError)
    }

    /**
     * The presence of a code key marks an error, yet the error number is taken from status;
     * {"code":1,"status":404,"message":"m"} gives GetResult("", "", "", "", 404, "m"), while
     * success returns error 0 with the user fields from results.
     */
    fun getGetResponse(json: String?): GetResult {
        val id: String
        val email: String
        val firstname: String
        val lastname: String
        val error: Int
        val msg: String
        val obj = JSONObject(json)
        if(obj.has("code")) {
            error = obj.getInt("status")
            msg = obj.getString("message")
            id = ""
            email = ""
            firstname = ""
            lastname = ""
        } else {
            error = 0
            msg = ""
            id = obj.getJSONObject("results").getString("id")
            email = obj.getJSONObject("results").getString("email")
            firstname = obj.getJSONObject("results").getString("nome")
            lastname = obj.getJSONObject("results").getString("sobrenome")
        }
        return GetResult(id, email, firstname, lastname, error, msg)
    }

    /**
     * Returns null for an error reply, meaning one containing code; otherwise it copies the user
     * fields under results, plus the supplied firebaseUid, into a new object under different key
     * names.
     */
    @Throws(JSONException::class)
    fun getUserJSONObject(response: String, firebaseUid: String): JSONObject? {
        val stringer = JSONStringer()
        val obj = JSONObject(response)
        return if(obj.has("code")) {
            null
        } else {
            stringer.`object`()
            stringer.key("USER_KEY_ID").value(obj.getJSONObject("results").getString("id"))
            stringer.key("USER_EMAIL").value(obj.getJSONObject("results").getString("email"))
            stringer.key("firstname").value(obj.getJSONObject("results").getString("nome"))
            stringer.key("lastname").value(obj.getJSONObject("results").getString("sobrenome"))
            stringer.key("USER_FIREBASE_UID").value(firebaseUid)
            stringer.endObject()
            JSONObject(stringer.toString())
        }
    }

    /**
     * Uses the same error test and error fields as getGetResponse, but success uses the
     * four-argument form of GetResult instead of passing error 0 and an empty message.
     */
    @Throws(JSONException::class)
    fun getValidVoucherResponse(json: String?): GetResult {
        val id: String
        val email: String
        val firstname: String
        val lastname: String
        val error: Int
        val msg: String
        val obj = JSONObject(json)
        return if(obj.has("code")) {
            error = obj.getInt("status")
            msg = obj.getString("message")
            id = ""
            email = ""
            firstname = ""
            lastname = ""
            GetResult(id, email, firstname, lastname, error, msg)
        } else {
            id = obj.getJSONObject("results").getString("id")
            email = obj.getJSONObject("results").getString("email")
            firstname = obj.getJSONObject("results").getString("nome")
            lastname = obj.getJSONObject("results").getString("sobrenome")
            GetResult(id, email, firstname, lastname)
        }
    }

    /**
     * Wraps the voucher text as the single voucherCode field.
     */
    @Throws(JSONException::class)
    fun getVoucherCode(voucherContent: String): String {
        val stringer = JSONStringer()
        stringer.`object`()
        stringer.key("voucherCode").value(voucherContent)
        stringer.endObject()
        return stringer.toString()
    }

    /**
     * status is written as a JSON boolean and clientID as a number, in the key order id_cliente,
     * status, voucher.
     */
    @Throws(JSONException::class)
    fun getVoucherInfo(clientID: Int, status: Boolean, voucherCode: String): String {
        val stringer = JSONStringer()
        stringer.`object`()
        stringer.key("id_cliente").value(clientID)
        stringer.key("status").value(status)
        stringer.key("voucher").value(voucherCode)
        stringer.endObject()
        return stringer.toString()
    }

    /**
     * Returns a one-field object with a fixed value, built as text and parsed again in the same
     * way as voucherParams.
     */
    @Throws(JSONException::class)
    fun getBanner(): JSONObject {
        val stringer = JSONStringer()
        stringer.`object`()
        stringer.key("id_loja").value(17L)
        stringer.endObject()
        return JSONObject(stringer.toString())
    }

    /**
     * Builds a single-field body that holds only the email.
     */
    @Throws(JSONException::class)
    fun getForgot(email: String): String {
        val stringer = JSONStringer()
        stringer.`object`()
        stringer.key("email").value(email)
        stringer.endObject()
        return stringer.toString()
    }

}
