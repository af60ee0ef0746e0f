/*
 * Builds JSON request bodies as strings. Each method opens a JSONStringer object, writes a fixed
 * set of keys from its arguments in call order, closes the object and returns the text. The only
 * state is mContext, which only the two-argument dataUserToLibraryJson reads, to look up the
 * device id. Some builders are static and need no instance. Any JSONException thrown while writing
 * is rethrown as an unchecked RuntimeException, so callers handle no checked exception.
 */
package br.com.ralrilia.reader.bakerdroid.helper;

import android.content.Context;

import br.com.ralrilia.reader.bakerdroid.util.Constants;
import br.com.ralrilia.reader.bakerdroid.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class ConvertHelper {
    /**
     * Set only by the one-argument constructor. With the no-argument constructor it stays null,
     * and the two-argument dataUserToLibraryJson then passes that null to Utils.getUdidDevice.
     */
    private Context mContext;

    public ConvertHelper() {
    }

    public ConvertHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Produces an object with the keys userid, code and os, in that order; the coupon value goes
     * under the key "code".
     */
    public String redeemToJson(String userid, String couponCode, String os) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("userid").value(userid);
            stringer.key("code").value(couponCode);
            stringer.key("os").value(os);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            // JSONStringer declares JSONException, for example for a null key or unbalanced
            // nesting; wrapping it keeps the method signature free of checked exceptions.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Unlike the other builders, the key names come from Constants rather than literals, so the
     * payload's field names follow those constants. Values are written as username, password,
     * first name, last name.
     */
    public String getSignUp(String login, String pass, String nome, String sobreNome) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key(Constants.USER_USERNAME).value(login);
            stringer.key(Constants.USER_PASSWORD).value(pass);
            stringer.key(Constants.USER_FIRSTNAME_USER_MANAGER).value(nome);
            stringer.key(Constants.USER_LASTNAME_USER_MANAGER).value(sobreNome);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Static, so it can be called without a ConvertHelper. The coordinates and offset arrive as
     * strings and stay JSON strings, e.g. "-23.5" is written as "latitude":"-23.5" rather than as
     * a number.
     */
    public static String sunsetPurchase(String userid, String latitude, String longitude, String gmtoffset) {

        try {

            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("userid").value(userid);
            stringer.key("latitude").value(latitude);
            stringer.key("longitude").value(longitude);
            stringer.key("gmtoffset").value(gmtoffset);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public String appPurchasesToJson(String userid, String os, List<String> identifier) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("userid").value(userid);
            stringer.key("os").value(os);
            stringer.key("items").array();

            // Writes each identifier as a string element of the "items" array in list order. An
            // empty list gives "items":[], and a null list throws NullPointerException at
            // identifier.size() before anything is returned.
            for (int i = 0; i < identifier.size(); i++) {
                stringer.value(identifier.get(i));
            }
            // The array must be closed before the enclosing object, because JSONStringer closes
            // nesting in reverse order of opening.
            stringer.endArray();
            stringer.endObject();

            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The device id is sent under the key "udid" and the email under "email". All seven values are
     * strings, so an os argument such as "2" stays a JSON string.
     */
    public String loginToJson(String email, String password, String device_id, String deviceName, String deviceModel,
                              String version, String os) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("email").value(email);
            stringer.key("password").value(password);
            stringer.key("udid").value(device_id);
            stringer.key("deviceName").value(deviceName);
            stringer.key("deviceModel").value(deviceModel);
            stringer.key("version").value(version);
            stringer.key("os").value(os);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public String forgotToJson(String email) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("email").value(email);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses the same device keys as the seven-argument loginToJson, with firstname and lastname
     * written first.
     */
    public String createToJson(String firstName, String lastName, String email, String password, String device_id,
                               String deviceName, String deviceModel, String version, String os) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("firstname").value(firstName);
            stringer.key("lastname").value(lastName);
            stringer.key("email").value(email);
            stringer.key("password").value(password);
            stringer.key("udid").value(device_id);
            stringer.key("deviceName").value(deviceName);
            stringer.key("deviceModel").value(deviceModel);
            stringer.key("version").value(version);
            stringer.key("os").value(os);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public String userToJson(String userid) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("userid").value(userid);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Static. The os value is fixed to the string "2" here instead of being passed in, the same
     * value the two-argument dataUserToLibraryJson fills in.
     */
    public static String userPurchaseToJson(String userid, String issueID) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("userid").value(userid);
            stringer.key("issueid").value(issueID);
            stringer.key("os").value("2");
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The caller supplies every device field; the output keys are identical to those of the
     * two-argument overload.
     */
    public String dataUserToLibraryJson(String userid, String device_id, String deviceName, String deviceModel,
                                        String version, String os) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("userid").value(userid);
            stringer.key("udid").value(device_id);
            stringer.key("deviceName").value(deviceName);
            stringer.key("deviceModel").value(deviceModel);
            stringer.key("version").value(version);
            stringer.key("os").value(os);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Derives the device fields itself: the id from Utils.getUdidDevice(mContext), the name as the
     * short name plus " de " plus brand (short name "Phone" and brand "Shop" give "Phone de
     * Shop"), the full model name, the OS version, and os "2".
     */
    public String dataUserToLibraryJson(String userid, String brand) {
        String device_id = Utils.getUdidDevice(mContext);
        String deviceName = Utils.getDeviceShortName() + " de " + brand;
        String deviceModel = Utils.getDeviceFullName();
        String version = Utils.getDeviceVersionOS();
        String os = "2";

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("userid").value(userid);
            stringer.key("udid").value(device_id);
            stringer.key("deviceName").value(deviceName);
            stringer.key("deviceModel").value(deviceModel);
            stringer.key("version").value(version);
            stringer.key("os").value(os);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Produces an object with the keys userid, udid and os, with every value written as a string.
     */
    public String sendDataToFirstLoad(String userid, String device_id, String os) {

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("userid").value(userid);
            stringer.key("udid").value(device_id);
            stringer.key("os").value(os);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The mobile flag picks the payload shape. True writes ten keys. False writes only username,
     * password and isNotEncrypted, and ignores app_id, device_id, deviceModel, deviceName, version
     * and operational.
     */
    public static String loginToJson(String email, String password, boolean isNotE, String app_id, String device_id,
                                     String deviceModel, String deviceName, String version, int operational, boolean mobile) {
        if(mobile) {
            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();
                // The email argument is sent under the key "username", unlike the instance
                // loginToJson, which uses "email".
                stringer.key("username").value(email);
                stringer.key("password").value(password);
                // isNotE is written as a JSON boolean (true or false), not as a string.
                stringer.key("isNotEncrypted").value(isNotE);
                stringer.key("applicationId").value(app_id);
                stringer.key("deviceGuid").value(device_id);
                stringer.key("deviceModel").value(deviceModel);
                stringer.key("deviceName").value(deviceName);
                stringer.key("osVersion").value(version);
                // operational is an int and becomes a JSON number (2 gives "os":2), unlike the
                // string os values elsewhere. isMobile is likewise the number 1, not the boolean
                // true.
                stringer.key("os").value(operational);
                stringer.key("isMobile").value(1L);
                stringer.endObject();
                return stringer.toString();
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();
                stringer.key("username").value(email);
                stringer.key("password").value(password);
                stringer.key("isNotEncrypted").value(isNotE);
                stringer.endObject();
                return stringer.toString();
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

}
