/*
 * Holds the app's shared static configuration: preference key names, JSON field names read from
 * authentication responses, request URLs and a few numeric codes. The only logic is the string
 * concatenation that builds the request URLs from BASEREQUESTURL when the class is first
 * initialized. Many fields are non-final statics, so any code can reassign them at runtime.
 * Several keys share the same string value, which makes them aliases for one stored entry or one
 * JSON field.
 */
package br.com.ralrilia.reader.bakerdroid.util;

import br.com.ralrilia.reader.R;

public class Constants {

    /*************************************/
    //  UNIVERSAL VARS
    /*************************************/

    public static String BASEREQUESTURL = "https://sso-staging.example";
    public static String ApplicationUUID = "YOUR_APPLICATION_UUID";
    public static final String IdentOSDevice = "2";
    public static final String KEY_BOOK = "key-book";
    public static final String SUNSET_TIME_HOUR = "SUNSET_TIME_HOUR";
    public static final String SUNSET_TIME_MINUTE = "SUNSET_TIME_MINUTE";
    public static final String ALARM_TIME_HOUR = "ALARM_TIME_HOUR";
    public static final String ALARM_TIME_MINUTE = "ALARM_TIME_MINUTE";
    public static final String ALARM_ACTIVED = "ALARM_ACTIVED";
    /**
     * STATE_TO_DOWNLOAD and STATE_TO_OPEN are two distinct state labels, and comparisons against
     * them go by string content, so their values must stay different.
     */
    public static final String STATE_TO_DOWNLOAD = "BAIXAR";
    public static final String STATE_TO_OPEN = "ABRIR";

    /*************************************/
    //  USER PREFERENCE VARS
    /*************************************/

    public static String USER_APPLICATION = "appId";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static String USER_USERNAME = "email";
    public static String USER_PASSWORD = "password";
    public static String USER_ANONYMOUS = "USER_ANONYMOUS";
    public static final String USER_FIRSTNAME = "USER_FIRSTNAME";
    public static final String USER_LASTNAME = "USER_LASTNAME";
    /**
     * These lowercase names differ from the upper-case USER_FIRSTNAME and USER_LASTNAME keys, so
     * the two pairs never refer to the same entry.
     */
    public static String USER_FIRSTNAME_USER_MANAGER = "firstname";
    public static String USER_LASTNAME_USER_MANAGER = "lastname";
    public static String USER_NAME = "USER_NAME";
    /**
     * Holds the same string as USER_LASTNAME, so both names read and write one preference entry.
     */
    public static String USER_KEY_LASTNAME = "USER_LASTNAME";
    public static String USER_AUTOSIGNIN = "USER_AUTOSIGNIN";
    public static String USER_UID = "USER_UID";
    public static String USER_CPBTOKEN = "USER_CPBTOKEN";
    public static String USER_JWTTOKEN = "USER_JWTTOKEN";
    public static final String USER_SESSIONKEY = "USER_SESSIONKEY";
    public static final String USER_KEY_ID = "USER_KEY_ID";
    public static final String USER_SESSION = "USER_SESSION";
    public static final String USER_ISACTIVE = "USER_ISACTIVE";
    public static String isLogged = "IS_USER_LOGGED";
    public static String NEW_USER = "NEW_USER";
    public static String FIRST_LOGGED = "FIRST_LOGGED";
    public static String HAS_OPENNED = "HAS_OPENNED";
    public static String HAS_LOGGED = "HAS_LOGGED";

    //TYPE TERM
    public static String TYPE_USER_TERMS = "TYPE_USER_TERMS";
    public static String TYPE_POLITICS_PRIVACY = "TYPE_POLITICS_PRIVACY";
    public static String TYPE_POLITICS = "TYPE_POLITICS";

    //TAG REFERENCIA TERMO DE USO /
    public static String TAG_REF_TERMSAGREE = "<a href=''>Aceitar os Termos de Uso e Privacidade</a>";
    public static String TAG_REF_PROBLEMS = "<a href=''>Esqueceu a senha?</a>";

    /*************************************/
    //  DIALOG VARS
    /*************************************/

    public static int DialogStyleDefault = R.style.Base_Theme_AppCompat_Light_Dialog_Alert;

    /*************************************/
    //  REQUEST AUTHENTICATION VARS
    /*************************************/

    public static String URLSIGN = BASEREQUESTURL + "/v2/signin.json";
    public static String URLSIGNUP = BASEREQUESTURL + "/v2/signup.json";
    public static String URLRECOVER = BASEREQUESTURL + "/v2/recover.json";
    public static String AUTH_RESPONSE_STATUS = "status";
    public static String AUTH_RESPONSE_ID = "id";
    public static String AUTH_RESPONSE_NAME = "nome";
    public static String AUTH_RESPONSE_LASTNAME = "sobrenome";
    public static String AUTH_RESPONSE_EMAIL = "email";
    public static String AUTH_CPB_TOKEN = "token";
    public static String AUTH_JWT_TOKEN = "jwt";
    public static String AUTH_CPB_TOKEN_ERROR = "error";
    public static String AUTH_CPB_TOKEN_MESSAGE_ERROR= "message";
    /**
     * Uses the same JSON field name as AUTH_RESPONSE_STATUS, and AUTH_RESPONSE_MESSAGE below
     * repeats AUTH_CPB_TOKEN_MESSAGE_ERROR, so either constant of each pair reads the same field.
     */
    public static String AUTH_RESPONSE_CODE = "status";
    public static String AUTH_RESPONSE_MESSAGE = "message";
    public static String AUTH_RESPONSE_RESULTS = "results";
    public static String TAG_MANAGER = "GTM-XXXXXXX";

    /*************************************/
    //  REQUEST USERMANAGER VARS
    /*************************************/

    public static String UrlCreateUser = BASEREQUESTURL + "/api/auth/user/register.json";

    /*************************************/
    //  REQUEST AUTH CONNECTION VARS
    /*************************************/

    public static String UrlAuthPassaporteVerifier = BASEREQUESTURL + "/sso/verify.json?result=";
    /**
     * This URL and UrlAuthPassaporteVerifier both end with an open query parameter, so callers
     * append the value directly to the string. The two differ only in the parameter name.
     */
    public static String UrlAuthPassaportGetter = BASEREQUESTURL + "/sso/verify.json?token=";


    //DEBUG GOOGLE CHROME
    public static boolean webContentsDebuggingEnabled = true;

    //LOGIN RESPONSE VARS
    public static int xSideLogin = 1;
    /**
     * Together with xSideLogin (1), these give four distinct codes from 0 to 3, and any comparison
     * or switch on them relies on the values staying unique.
     */
    public static int xSideCreateAccount = 2;
    public static int xSideCenterNormal = 0;
    public static int xSideRemmenberPasswd = 3;

    /*************************************/
    //  INTRO SHEARED VAR
    /*************************************/

    public static String PREFS_FIRST_OPENNING = "firstOpenning";

    /*************************************/
    //  SEARCH VAR
    /*************************************/
    public static final String SEARCH_PROVIDER = "https://www.google.com/search?q=%s";

    /*************************************/
    //  SERVER INFO VARS
    /*************************************/
    public static String CPB_URL_SERVER_PRODUCTION= "https://ws.publisher.example/apps/lessons/library/getAllLessons.json";


    /*************************************/
    //  USERVOICE VAR
    /*************************************/

    public final static String URL_USERVOICE = "http://feedback.example/";

}
