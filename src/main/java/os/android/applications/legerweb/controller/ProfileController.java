/*
 * Fetches a stored profile and runs a two-step profile creation against a remote JSON service,
 * turning each reply into a ProfileData or ResultGenericObject for Handlers the caller registers.
 * Each request method fills bracketed placeholders in a query URL with URL-encoded values and
 * gives an OSURLOperation a local Handler. That Handler receives either an Exception or the
 * response String. It parses the reply as a JSON array whose first element is an object, then
 * forwards a Message with what 0 to the operation's error Handler or what 1 to its success
 * Handler. AddProfileStep1 takes a GUID from the reply's LMID field, and AddProfileStep2 sends its
 * sProfileGUID under that same LMID parameter.
 */
package os.android.applications.legerweb.controller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.android.applications.legerweb.model.ProfileData;
import os.android.applications.legerweb.operations.OSURLOperation;

public class ProfileController {

    private Context _context = null;

    public ProfileController(Context objContext) {
        _context = objContext;
    }

    /**
     * Read only when the reply is handled, not when the request starts, so a Handler set or
     * removed while a request is in flight decides where that reply goes. When null, the result is
     * dropped without notice.
     */
    private Handler _GetProfileInfoSuccessHandler;

    /**
     * One Handler per operation and instance: two overlapping GetProfileInfo calls on the same
     * controller both deliver to whichever Handler is set when each reply arrives.
     */
    public void setGetProfileInfoSuccessHandler(Handler GetProfileInfoSuccessHandler) {
        _GetProfileInfoSuccessHandler = GetProfileInfoSuccessHandler;
    }

    /**
     * Clearing the Handler before a pending reply arrives means that reply's ProfileData is never
     * delivered anywhere.
     */
    public void removeGetProfileInfoSuccessHandler() {
        _GetProfileInfoSuccessHandler = null;
    }

    /**
     * Receives what 0 with a ResultGenericObject, both for network failures and for replies that
     * are not a JSON array with an object first.
     */
    private Handler _GetProfileInfoErrorHandler;

    public void setGetProfileInfoErrorHandler(Handler GetProfileInfoErrorHandler) {
        _GetProfileInfoErrorHandler = GetProfileInfoErrorHandler;
    }

    public void removeGetProfileInfoErrorHandler() {
        _GetProfileInfoErrorHandler = null;
    }

    /**
     * All four strings go through URLEncoder.encode without a null check, so callers must pass
     * non-null values. On success the ProfileData mixes server fields with the caller's own
     * password and GUID.
     */
    public void GetProfileInfo(String sProfileGUID, String sEmail, String sPassword, String sLanguage) {

        // Copied into final locals so the anonymous Handler below can read them when the reply
        // comes back.
        final String sParamPassword = sPassword;
        final String sParamProfileGUID = sProfileGUID;

        // Created with the no-argument constructor, so it is bound to the Looper of the thread
        // that calls GetProfileInfo, and handleMessage runs there. That thread must therefore have
        // a Looper.
        Handler resultHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {

                ResultGenericObject objResultGenericObject = new ResultGenericObject();
                Message ResponseMessageError;
                Message ResponseMessageSucceed;

                // Only the two OSURLOperation result codes are handled. Any other what value is
                // ignored, and neither caller Handler hears about it.
                switch (message.what) {

                    // The failure Exception's message becomes the error text, and granted is
                    // explicitly set false.
                    case OSURLOperation.OSURLOPT_DID_ERROR:
                        Exception e = (Exception) message.obj;
                        e.printStackTrace();
                        objResultGenericObject.setGranted(false);
                        objResultGenericObject.setMessage(e.getMessage());
                        if (_GetProfileInfoErrorHandler != null) {
                            // Message.obtain targets the caller's Handler, so sendMessage queues
                            // it on that Handler's own thread rather than running it here.
                            ResponseMessageError = Message.obtain(_GetProfileInfoErrorHandler, 0, objResultGenericObject);
                            _GetProfileInfoErrorHandler.sendMessage(ResponseMessageError);
                        }
                        break;

                    // The reply is expected as a JSON array whose first element is an object, e.g.
                    // [{"NAME":"Ann","CHANCES":3}]. Only element 0 is read.
                    case OSURLOperation.OSURLOPT_DID_SUCCEED:
                        String response = (String) message.obj;
                        JSONObject objJSONObject = null;
                        try {
                            // An unparsable body or an empty array makes the org.json calls throw
                            // JSONException, so objJSONObject stays null and the error branch
                            // below runs.
                            JSONArray objJSONArray = new JSONArray(response);
                            objJSONObject = (JSONObject) objJSONArray.get(0);
                        }
                        catch (JSONException jsonError) {
                            // Only the message is set here, so the error object for a malformed
                            // reply carries text prefixed with "INTERNAL ERROR : ".
                            objResultGenericObject.setMessage("INTERNAL ERROR : " + jsonError.getMessage());
                        }
                        // Any parsed object counts as success. This reply has no GRANTED check, so
                        // an object holding none of the expected keys still yields a ProfileData
                        // with only model, password and GUID filled in.
                        if (objJSONObject != null) {
                            ProfileData objProfileData = new ProfileData();
                            // The device model is taken from the running device, not from the
                            // reply.
                            objProfileData.setDeviceModel(android.os.Build.MODEL);
                            objProfileData.setPassword(sParamPassword);
                            objProfileData.setGUID(sParamProfileGUID);
                            // The whole name goes into the first name. The last name is set to ""
                            // only when NAME exists, because both setters share one try.
                            try {
                                objProfileData.setFirstName(objJSONObject.getString("NAME"));
                                objProfileData.setLastName("");
                            }
                            catch (Exception jsonException) {}
                            // Each field has its own try so that one missing or mistyped key skips
                            // only that setter. Skipped fields keep whatever default ProfileData
                            // has. The key ADRESS is matched exactly as spelled.
                            try { objProfileData.setEmail(objJSONObject.getString("EMAIL")); } catch (Exception jsonException) {}
                            try { objProfileData.setAddress(objJSONObject.getString("ADRESS")); } catch (Exception jsonException) {}
                            try { objProfileData.setCity(objJSONObject.getString("CITY")); } catch (Exception jsonException) {}
                            try { objProfileData.setProvince(objJSONObject.getString("PROVINCE")); } catch (Exception jsonException) {}
                            try { objProfileData.setPostalCode(objJSONObject.getString("POSTAL")); } catch (Exception jsonException) {}
                            try { objProfileData.setPhoneNumber(objJSONObject.getString("PHONEC")); } catch (Exception jsonException) {}
                            // getInt accepts a JSON number or a numeric string. A value such as
                            // "3" gives 3, while "abc" or a missing key leaves the quantity unset.
                            try { objProfileData.setChanceQty(objJSONObject.getInt("CHANCES")); } catch (Exception jsonException) {}
                            try { objProfileData.setDollarsQty(objJSONObject.getInt("DOLLARS")); } catch (Exception jsonException) {}
                            // Success is sent with what 1 and the ProfileData as obj. Receivers
                            // tell the two outcomes apart by which Handler is called.
                            if (_GetProfileInfoSuccessHandler != null) {
                                ResponseMessageSucceed = Message.obtain(_GetProfileInfoSuccessHandler, 1, objProfileData);
                                _GetProfileInfoSuccessHandler.sendMessage(ResponseMessageSucceed);
                            }
                        }
                        else {
                            // The object carries only the JSON parse message set above. Its
                            // granted flag is never set on this path.
                            if (_GetProfileInfoErrorHandler != null) {
                                ResponseMessageError = Message.obtain(_GetProfileInfoErrorHandler, 0, objResultGenericObject);
                                _GetProfileInfoErrorHandler.sendMessage(ResponseMessageError);
                            }
                        }
                        break;
                }
            }
        };

        // Each [NAME] token is swapped for its encoded value. URLEncoder turns brackets into %5B
        // and %5D, so no inserted value can be mistaken for a placeholder.
        String sUrl = "https://panel.example/json/jprofile.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&LMID=[PROFILEGUID]&MODEL=[DEVICEMODEL]";
        sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
        sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
        sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
        // The model is sent as a query parameter and stored in the result, so the request and the
        // ProfileData match.
        sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(android.os.Build.MODEL));

        // The request is started here. The method returns at once, and the result comes back only
        // through resultHandler.
        OSURLOperation objOSURLOperation = new OSURLOperation(resultHandler);
        // The password goes in the body of a POST, out of the URL that servers and proxies log
        objOSURLOperation.post(sUrl, "PASSWORD=" + URLEncoder.encode(sPassword));
    }

    /**
     * Receives what 1 with a ProfileData built mostly from AddProfileStep1's own arguments.
     */
    private Handler _AddProfileStep1SuccessHandler;

    public void setAddProfileStep1SuccessHandler(Handler AddProfileStep1SuccessHandler) {
        _AddProfileStep1SuccessHandler = AddProfileStep1SuccessHandler;
    }

    public void removeAddProfileStep1SuccessHandler() {
        _AddProfileStep1SuccessHandler = null;
    }

    /**
     * Receives what 0 for network failures, malformed replies and replies whose GRANTED is not Y.
     * For a refusal, the server's MESSAGE text is carried in the ResultGenericObject.
     */
    private Handler _AddProfileStep1ErrorHandler;

    public void setAddProfileStep1ErrorHandler(Handler AddProfileStep1ErrorHandler) {
        _AddProfileStep1ErrorHandler = AddProfileStep1ErrorHandler;
    }

    public void removeAddProfileStep1ErrorHandler() {
        _AddProfileStep1ErrorHandler = null;
    }

    /**
     * Unlike the other requests, every text argument is optional: null or empty values are left
     * out of the query, and their placeholders are emptied later. A null dBirthdate empties all
     * three date parameters.
     */
    public void AddProfileStep1(String sUsername,
                                String sEmail,
                                String sPassword,
                                String sLanguage,
                                String sFirstName,
                                String sLastName,
                                Date dBirthdate,
                                String sGender,
                                String sLongitude,
                                String sLatitude) {

        // Same shape as the GetProfileInfo Handler, but success also needs GRANTED to equal Y. Any
        // other answer goes to the error Handler.
        Handler resultHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {

                ResultGenericObject objResultGenericObject = new ResultGenericObject();
                Message ResponseMessageError;
                Message ResponseMessageSucceed;

                switch (message.what) {

                    case OSURLOperation.OSURLOPT_DID_ERROR:
                        Exception e = (Exception) message.obj;
                        e.printStackTrace();
                        objResultGenericObject.setGranted(false);
                        objResultGenericObject.setMessage(e.getMessage());
                        if (_AddProfileStep1ErrorHandler != null) {
                            ResponseMessageError = Message.obtain(_AddProfileStep1ErrorHandler, 0, objResultGenericObject);
                            _AddProfileStep1ErrorHandler.sendMessage(ResponseMessageError);
                        }
                        break;

                    case OSURLOperation.OSURLOPT_DID_SUCCEED:
                        String response = (String) message.obj;
                        JSONObject objJSONObject = null;
                        try {
                            JSONArray objJSONArray = new JSONArray(response);
                            objJSONObject = (JSONObject) objJSONArray.get(0);
                        }
                        catch (JSONException jsonError) {
                            objResultGenericObject.setMessage("INTERNAL ERROR : " + jsonError.getMessage());
                        }
                        if (objJSONObject != null) {
                            boolean bGranted = false;
                            String sMessage = "";
                            try {
                                // The comparison ignores case, so "y" and "Y" both grant. A
                                // missing GRANTED key or any other value leaves bGranted false.
                                String sTemp = objJSONObject.getString("GRANTED").toUpperCase();
                                if (sTemp.equals("Y")) { bGranted = true; }
                            }
                            catch (Exception jsonException) {}
                            try { sMessage = objJSONObject.getString("MESSAGE"); } catch (Exception jsonException) {}
                            // The MESSAGE text is used only on refusal. A granted reply's message
                            // is not passed on.
                            if (bGranted) {
                                // Every field except the GUID echoes what the caller sent, so the
                                // ProfileData holds exactly the values submitted, not the server's
                                // stored copy.
                                ProfileData objProfileData = new ProfileData();
                                objProfileData.setDeviceModel(android.os.Build.MODEL);
                                objProfileData.setEmail(sEmail);
                                objProfileData.setUsername(sUsername);
                                objProfileData.setPassword(sPassword);
                                objProfileData.setLanguage(sLanguage);
                                objProfileData.setFirstName(sFirstName);
                                objProfileData.setLastName(sLastName);
                                objProfileData.setBirthdate(dBirthdate);
                                objProfileData.setGender(sGender);
                                objProfileData.setLongitude(sLongitude);
                                objProfileData.setLatitude(sLatitude);
                                // The new profile's GUID comes from LMID. When LMID is missing,
                                // the GUID is left unset and the profile is still reported as
                                // success.
                                try { objProfileData.setGUID(objJSONObject.getString("LMID")); } catch (Exception jsonException) {}
                                if (_AddProfileStep1SuccessHandler != null) {
                                    ResponseMessageSucceed = Message.obtain(_AddProfileStep1SuccessHandler, 1, objProfileData);
                                    _AddProfileStep1SuccessHandler.sendMessage(ResponseMessageSucceed);
                                }
                            }
                            else {
                                // A refusal sets granted false and the server's own message, which
                                // may be empty when MESSAGE is absent.
                                objResultGenericObject.setGranted(false);
                                objResultGenericObject.setMessage(sMessage);
                                if (_AddProfileStep1ErrorHandler != null) {
                                    ResponseMessageError = Message.obtain(_AddProfileStep1ErrorHandler, 0, objResultGenericObject);
                                    _AddProfileStep1ErrorHandler.sendMessage(ResponseMessageError);
                                }
                            }
                        }
                        else {
                            // Reached only when the reply could not be read as an array of
                            // objects. The error object then holds just the "INTERNAL ERROR : "
                            // text.
                            if (_AddProfileStep1ErrorHandler != null) {
                                ResponseMessageError = Message.obtain(_AddProfileStep1ErrorHandler, 0, objResultGenericObject);
                                _AddProfileStep1ErrorHandler.sendMessage(ResponseMessageError);
                            }
                        }
                        break;
                }
            }
        };

        // LONGI carries longitude and latitude in one parameter, joined by a literal comma that is
        // never encoded. For example, "-73.5" and "45.5" give LONGI=-73.5,45.5.
        String sUrl = "https://panel.example/json/jSubscription1.asp?L=[LANGUAGE]&USERNAME=[USERNAME]&FIRSTNAME=[FIRSTNAME]&LASTNAME=[LASTNAME]&EMAIL=[EMAIL]&AGEYEAR=[BIRTHDATE_YEAR]&AGEMONTH=[BIRTHDATE_MONTH]&AGEDAY=[BIRTHDATE_DAY]&GENDER=[GENDER]&MODEL=[DEVICEMODEL]&LONGI=[LONGITUDE],[LATITUDE]";
        // A null or empty value skips the replace. The leftover placeholder is later removed by
        // the replaceAll pass, so the parameter is sent with an empty value.
        if ((sLanguage != null) && (sLanguage.length() > 0)) {
            sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
        }
        if ((sUsername != null) && (sUsername.length() > 0)) {
            sUrl = sUrl.replace("[USERNAME]", URLEncoder.encode(sUsername));
        }
        if ((sFirstName != null) && (sFirstName.length() > 0)) {
            sUrl = sUrl.replace("[FIRSTNAME]", URLEncoder.encode(sFirstName));
        }
        if ((sLastName != null) && (sLastName.length() > 0)) {
            sUrl = sUrl.replace("[LASTNAME]", URLEncoder.encode(sLastName));
        }
        if ((sEmail != null) && (sEmail.length() > 0)) {
            sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
        }
        // The password goes in the body of a POST, out of the URL that servers and proxies log
        String sForm = "PASSWORD=";
        if ((sPassword != null) && (sPassword.length() > 0)) {
            sForm = sForm + URLEncoder.encode(sPassword);
        }
        // Date's getYear counts from 1900 and getMonth from 0. For 15 March 1990, getYear is 90
        // giving 1990, getMonth is 2 giving 3, and getDate is 15. A null date throws here, the
        // exception is caught, and the token stays until replaceAll removes it.
        try { sUrl = sUrl.replace("[BIRTHDATE_YEAR]", URLEncoder.encode(String.valueOf(dBirthdate.getYear() + 1900))); } catch(Exception e) {}
        try { sUrl = sUrl.replace("[BIRTHDATE_MONTH]", URLEncoder.encode(String.valueOf(dBirthdate.getMonth() + 1))); } catch(Exception e) {}
        try { sUrl = sUrl.replace("[BIRTHDATE_DAY]", URLEncoder.encode(String.valueOf(dBirthdate.getDate()))); } catch(Exception e) {}
        if ((sGender != null) && (sGender.length() > 0)) {
            sUrl = sUrl.replace("[GENDER]", URLEncoder.encode(sGender));
        }
        // Wrapped in try like the date fields. Any failure leaves the token for the cleanup pass.
        try { sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(android.os.Build.MODEL)); } catch(Exception e) {}
        // Null coordinates are sent as 0, so both null gives LONGI=0,0. An empty, non-null string
        // is encoded as empty, giving for example LONGI=,45.5.
        if (sLongitude != null) { sUrl = sUrl.replace("[LONGITUDE]", URLEncoder.encode(sLongitude)); }
        else { sUrl = sUrl.replace("[LONGITUDE]", "0"); }
        if (sLatitude != null) { sUrl = sUrl.replace("[LATITUDE]", URLEncoder.encode(sLatitude)); }
        else { sUrl = sUrl.replace("[LATITUDE]", "0"); }
        // A value left out (empty, or no birth date) is sent empty, not as its [PLACEHOLDER]
        sUrl = sUrl.replaceAll("\\[[A-Z_0-9]+\\]", "");

        OSURLOperation objOSURLOperation = new OSURLOperation(resultHandler);
        // The form body holds only the password. All other fields travel in the query string.
        objOSURLOperation.post(sUrl, sForm);
    }

    /**
     * Receives what 1 with a ResultGenericObject for any readable reply, whether the server
     * granted the step or not. Receivers must check its granted flag.
     */
    private Handler _AddProfileStep2SuccessHandler;

    public void setAddProfileStep2SuccessHandler(Handler AddProfileStep2SuccessHandler) {
        _AddProfileStep2SuccessHandler = AddProfileStep2SuccessHandler;
    }

    public void removeAddProfileStep2SuccessHandler() {
        _AddProfileStep2SuccessHandler = null;
    }

    private Handler _AddProfileStep2ErrorHandler;

    public void setAddProfileStep2ErrorHandler(Handler AddProfileStep2ErrorHandler) {
        _AddProfileStep2ErrorHandler = AddProfileStep2ErrorHandler;
    }

    public void removeAddProfileStep2ErrorHandler() {
        _AddProfileStep2ErrorHandler = null;
    }

    /**
     * sCountry is compared before any null check, and for a country of CDN sPostalCode's length is
     * read, so both must be non-null on those paths. Every other argument may be null or empty and
     * is then sent empty.
     */
    public void AddProfileStep2(String sProfileGUID,
                                String sEmail,
                                String sLanguage,
                                String sFirstName,
                                String sLastName,
                                String sAddress,
                                String sAppartment,
                                String sCity,
                                String sPostalCode,
                                String sProvince,
                                String sCountry,
                                String sTelephone,
                                String sPromoCode) {

        // Unlike step 1, a readable reply always goes to the success Handler, and refusal shows up
        // only in the granted flag. The error Handler hears only of network failures and
        // unreadable replies.
        Handler resultHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {

                ResultGenericObject objResultGenericObject = new ResultGenericObject();
                Message ResponseMessageError;
                Message ResponseMessageSucceed;

                switch (message.what) {

                    case OSURLOperation.OSURLOPT_DID_ERROR:
                        Exception e = (Exception) message.obj;
                        e.printStackTrace();
                        objResultGenericObject.setGranted(false);
                        objResultGenericObject.setMessage(e.getMessage());
                        if (_AddProfileStep2ErrorHandler != null) {
                            ResponseMessageError = Message.obtain(_AddProfileStep2ErrorHandler, 0, objResultGenericObject);
                            _AddProfileStep2ErrorHandler.sendMessage(ResponseMessageError);
                        }
                        break;

                    case OSURLOperation.OSURLOPT_DID_SUCCEED:
                        String response = (String) message.obj;
                        JSONObject objJSONObject = null;
                        try {
                            JSONArray objJSONArray = new JSONArray(response);
                            objJSONObject = (JSONObject) objJSONArray.get(0);
                        }
                        catch (JSONException jsonError) {
                            objResultGenericObject.setMessage("INTERNAL ERROR : " + jsonError.getMessage());
                        }
                        if (objJSONObject != null) {
                            boolean bGranted = false;
                            String sMessage = "";
                            try {
                                String sTemp = objJSONObject.getString("GRANTED").toUpperCase();
                                if (sTemp.equals("Y")) { bGranted = true; }
                            }
                            catch (Exception jsonException) {}
                            try { sMessage = objJSONObject.getString("MESSAGE"); } catch (Exception jsonException) {}
                            // granted is true only for a GRANTED value equal to Y in any case. A
                            // missing key gives false together with an empty message.
                            objResultGenericObject.setGranted(bGranted);
                            objResultGenericObject.setMessage(sMessage);
                            objResultGenericObject.setProfileGUID(sProfileGUID);
                            // The caller's own sProfileGUID is echoed back, so a receiver can tell
                            // which profile this result belongs to.
                            if (_AddProfileStep2SuccessHandler != null) {
                                ResponseMessageSucceed = Message.obtain(_AddProfileStep2SuccessHandler, 1, objResultGenericObject);
                                _AddProfileStep2SuccessHandler.sendMessage(ResponseMessageSucceed);
                            }
                        }
                        else {
                            // As in the other operations, this error object carries only the JSON
                            // parse message.
                            if (_AddProfileStep2ErrorHandler != null) {
                                ResponseMessageError = Message.obtain(_AddProfileStep2ErrorHandler, 0, objResultGenericObject);
                                _AddProfileStep2ErrorHandler.sendMessage(ResponseMessageError);
                            }
                        }
                        break;
                }
            }
        };

        // Canadian postal codes are sent as two three-character parts
        String sPostalCode1 = sPostalCode;
        // Stays null unless the Canadian split happens, so outside CDN the whole code goes in
        // POSTAL1 and POSTAL2 is emptied.
        String sPostalCode2 = null;
        if (sCountry.equals("CDN")) {
            // The split is by position, not by format. "H2X1Y4" gives "H2X" and "1Y4", while "H2X
            // 1Y4" gives "H2X" and " 1Y4", whose space is encoded as "+". A code shorter than 6
            // goes unsplit into POSTAL1.
            if (sPostalCode.length() >= 6) {
                sPostalCode1 = sPostalCode.substring(0, 3);
                sPostalCode2 = sPostalCode.substring(3);
            }
        }

        // Phone number split into area code, exchange and line number
        String sTelInd = "";
        String sTelNnx = "";
        String sTelPhone = "";
        // The digits are taken by position from the first ten characters, with nothing stripped.
        // "5145551234" gives 514, 555 and 1234, but "514-555-1234" gives "514", "-55" and "5-12".
        // A number shorter than ten sends all three parameters empty.
        if (sTelephone != null && sTelephone.length() >= 10) {
            sTelInd = sTelephone.substring(0, 3);
            sTelNnx = sTelephone.substring(3, 6);
            // Characters past the tenth, such as an extension, are dropped.
            sTelPhone = sTelephone.substring(6, 10);
        }

        // Unlike step 1 there is no password here, and the request is sent by GET, so every value
        // travels in the query string.
        String sUrl = "https://panel.example/json/jSubscription2.asp?L=[LANGUAGE]&LMID=[PROFILEGUID]&ADDRESS=[ADDRESS]&APP=[APPARTMENT]&CITY=[CITY]&POSTAL1=[POSTALCODE1]&POSTAL2=[POSTALCODE2]&PROVINCE=[PROVINCE]&COUNTRY=[COUNTRY]&IND=[IND]&NNX=[NNX]&PHONE=[PHONE]&FIRSTNAME=[FIRSTNAME]&LASTNAME=[LASTNAME]&PromoCode=[PROMOCODE]&EMAIL=[EMAIL]&MODEL=[DEVICEMODEL]";
        // An empty GUID is sent as an empty LMID. No check here stops the request from going out
        // without one.
        if ((sProfileGUID != null) && (sProfileGUID.length() > 0)) {
            sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
        }
        if ((sLanguage != null) && (sLanguage.length() > 0)) {
            sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
        }
        if ((sFirstName != null) && (sFirstName.length() > 0)) {
            sUrl = sUrl.replace("[FIRSTNAME]", URLEncoder.encode(sFirstName));
        }
        if ((sLastName != null) && (sLastName.length() > 0)) {
            sUrl = sUrl.replace("[LASTNAME]", URLEncoder.encode(sLastName));
        }
        if ((sEmail != null) && (sEmail.length() > 0)) {
            sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
        }
        if ((sAddress != null) && (sAddress.length() > 0)) {
            sUrl = sUrl.replace("[ADDRESS]", URLEncoder.encode(sAddress));
        }
        if ((sAppartment != null) && (sAppartment.length() > 0)) {
            sUrl = sUrl.replace("[APPARTMENT]", URLEncoder.encode(sAppartment));
        }
        if ((sCity != null) && (sCity.length() > 0)) {
            sUrl = sUrl.replace("[CITY]", URLEncoder.encode(sCity));
        }
        // POSTALCODE1 holds either the first three characters or, when unsplit, the whole code as
        // entered.
        if ((sPostalCode1 != null) && (sPostalCode1.length() > 0)) {
            sUrl = sUrl.replace("[POSTALCODE1]", URLEncoder.encode(sPostalCode1));
        }
        // Empty except after a Canadian split, in which case it holds everything from the fourth
        // character on.
        if ((sPostalCode2 != null) && (sPostalCode2.length() > 0)) {
            sUrl = sUrl.replace("[POSTALCODE2]", URLEncoder.encode(sPostalCode2));
        }
        if ((sProvince != null) && (sProvince.length() > 0)) {
            sUrl = sUrl.replace("[PROVINCE]", URLEncoder.encode(sProvince));
        }
        if ((sCountry != null) && (sCountry.length() > 0)) {
            sUrl = sUrl.replace("[COUNTRY]", URLEncoder.encode(sCountry));
        }
        if ((sTelInd != null) && (sTelInd.length() > 0)) {
            sUrl = sUrl.replace("[IND]", URLEncoder.encode(sTelInd));
        }
        if ((sTelNnx != null) && (sTelNnx.length() > 0)) {
            sUrl = sUrl.replace("[NNX]", URLEncoder.encode(sTelNnx));
        }
        if ((sTelPhone != null) && (sTelPhone.length() > 0)) {
            sUrl = sUrl.replace("[PHONE]", URLEncoder.encode(sTelPhone));
        }
        if ((sPromoCode != null) && (sPromoCode.length() > 0)) {
            sUrl = sUrl.replace("[PROMOCODE]", URLEncoder.encode(sPromoCode));
        }
        // Replaced last before the cleanup. The replaceAll pass must come after every replace, or
        // it would erase tokens that still had values waiting to be inserted.
        try { sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(android.os.Build.MODEL)); } catch(Exception e) {}
        // A value left out (no second postal code part, empty apartment, phone or promo code) is sent empty, not as its [PLACEHOLDER]
        sUrl = sUrl.replaceAll("\\[[A-Z_0-9]+\\]", "");

        OSURLOperation objOSURLOperation = new OSURLOperation(resultHandler);
        // The request is started and the method returns at once. The outcome reaches the caller
        // only through the registered step 2 Handlers.
        objOSURLOperation.get(sUrl);
    }
}
