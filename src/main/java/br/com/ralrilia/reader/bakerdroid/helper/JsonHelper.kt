/*
 * Builds JSON request bodies for registration and sign-in from plain strings, and parses server
 * responses into AuthResult, GetResult or a reshaped JSONObject. The builders use JSONStringer
 * chains, so the output keys follow call order. The parsers first check for an error marker and,
 * if it is present, return an error-only result. Otherwise they read the success fields and throw
 * JSONException if any of them is missing.
 */
package br.com.ralrilia.reader.bakerdroid.helper

import br.com.ralrilia.reader.bakerdroid.model.AuthResult
import br.com.ralrilia.reader.bakerdroid.model.GetResult
import br.com.ralrilia.reader.bakerdroid.util.Constants

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer

object JsonHelper {

    @Throws(JSONException::class)
    fun getRegisterJs(
        username: String, password: String, firstname: String, lastname: String
    ): String {
        // The keys are written in this order: username, password, first name, last name, then the
        // fixed application UUID from Constants.
        val js = JSONStringer()
        js.`object`().key(Constants.USER_USERNAME).value(username)
            .key(Constants.USER_PASSWORD).value(password).key(Constants.USER_FIRSTNAME_USER_MANAGER)
            .value(firstname).key(Constants.USER_LASTNAME_USER_MANAGER)
            .value(lastname).key(Constants.USER_APPLICATION)
            .value(Constants.ApplicationUUID).endObject()
        return js.toString()
    }

    @Throws(JSONException::class)
    fun getAuthPassaporte(username: String, password: String): String {
        val js = JSONStringer()
        // Holds only the two credential keys, with no application key, unlike getRegisterJs.
        js.`object`().key(Constants.USER_USERNAME).value(username)
            .key(Constants.USER_PASSWORD).value(password).endObject()
        return js.toString()
    }

    @JvmStatic
    fun getSignResponse(json: String?): AuthResult {
        // Malformed text throws JSONException here, though this method declares no @Throws for
        // Java callers.
        val jObject = JSONObject(json)

        // check for Error message
        if (jObject.has("error")) {
            // Presence is tested on the literal "error" key, but the values are read through
            // Constants keys, so both must exist for this branch to return.
            val errorCode = jObject.getInt(Constants.AUTH_CPB_TOKEN_ERROR)
            val errorMessage = jObject.getString(Constants.AUTH_CPB_TOKEN_MESSAGE_ERROR)
            return AuthResult(error = errorCode, errorMessage = errorMessage)
        }
        // no errors, send tokens
        val cpbToken = jObject.getString(Constants.AUTH_CPB_TOKEN)
        // Both tokens are required, and a missing one throws JSONException rather than giving a
        // partial result.
        val jwtToken = jObject.getString(Constants.AUTH_JWT_TOKEN)
        return AuthResult(cpbToken, jwtToken)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun getSignUp(name: String, lastname: String, username: String, password: String): String {
        // Writes the same fields as getRegisterJs but without the application key, and the
        // first-name value comes from the name parameter.
        val js = JSONStringer()
        js.`object`().key(Constants.USER_USERNAME).value(username)
            .key(Constants.USER_PASSWORD).value(password).key(Constants.USER_FIRSTNAME_USER_MANAGER)
            .value(name).key(Constants.USER_LASTNAME_USER_MANAGER).value(lastname).endObject()
        return js.toString()
    }

    fun getSignUpResponse(json: String): String {
        // Always returns an empty string
        return ""
    }

    @JvmStatic
    fun getGetResponse(json: String?): GetResult {
        val obj = JSONObject(json)

        // check for code...
        if (obj.has("code")) {
            // Any response with a "code" key is treated as an error, whatever its value, so
            // success payloads must not contain that key.
            val errorCode = obj.getInt(Constants.AUTH_RESPONSE_CODE)
            val errorMessage = obj.getString(Constants.AUTH_RESPONSE_MESSAGE)
            return GetResult(error = errorCode, errorMessage = errorMessage)
        }

        // Everything is OK!
        val id = obj.getJSONObject(Constants.AUTH_RESPONSE_RESULTS)
            .getString(Constants.AUTH_RESPONSE_ID)
        // The results object is fetched again for each field, and all four fields must be present
        // or JSONException propagates.
        val lastname = obj.getJSONObject(Constants.AUTH_RESPONSE_RESULTS)
            .getString(Constants.AUTH_RESPONSE_LASTNAME)
        val name = obj.getJSONObject(Constants.AUTH_RESPONSE_RESULTS)
            .getString(Constants.AUTH_RESPONSE_NAME)
        val email = obj.getJSONObject(Constants.AUTH_RESPONSE_RESULTS)
            .getString(Constants.AUTH_RESPONSE_EMAIL)
        // The arguments are passed as id, email, name, lastname, which is the constructor's
        // positional order rather than the order they were read above.
        return GetResult(id, email, name, lastname)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun getUserJSONObject(response: String, firebaseUid: String): JSONObject? {
        val obj = JSONObject(response)

        // check for code...
        if (obj.has("code")) {
            // An error response yields null here instead of throwing, unlike getGetResponse, which
            // returns an error GetResult.
            return null
        }
        val jsonStringer = JSONStringer()
        // Copies id, email, name and lastname from the results object under fixed USER_* names and
        // adds the Firebase uid, giving a flat object with five entries.
        jsonStringer.`object`().key("USER_KEY_ID")
            .value(
                obj.getJSONObject(Constants.AUTH_RESPONSE_RESULTS)
                    .getString(Constants.AUTH_RESPONSE_ID)
            ).key("USER_EMAIL")
            .value(
                obj.getJSONObject(Constants.AUTH_RESPONSE_RESULTS)
                    .getString(Constants.AUTH_RESPONSE_EMAIL)
            ).key("USER_FIRSTNAME")
            .value(
                obj.getJSONObject(Constants.AUTH_RESPONSE_RESULTS)
                    .getString(Constants.AUTH_RESPONSE_NAME)
            ).key("USER_LASTNAME")
            .value(
                obj.getJSONObject(Constants.AUTH_RESPONSE_RESULTS)
                    .getString(Constants.AUTH_RESPONSE_LASTNAME)
            ).key("USER_FIREBASE_UID").value(firebaseUid)
            .endObject()

        // The JSONStringer output is parsed back into a new JSONObject for the caller.
        return JSONObject(jsonStringer.toString())
    }
}
