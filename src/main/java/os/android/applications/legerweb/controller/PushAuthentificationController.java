/*
 * Builds a GET request URL from a profile's identifiers, language and two yes/no flags, hands it
 * to OSURLOperation, and relays the outcome to two handlers supplied by the caller. The anonymous
 * Handler created in setIsProfileConnectedGcmWeb receives OSURLOperation's result message and
 * forwards it: errors go to the error handler as a ResultGenericObject, and success goes to the
 * success handler as a bare signal. The handler fields are read only when the result arrives, so
 * they must be set before the request completes or the outcome is dropped.
 */
package os.android.applications.legerweb.controller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLEncoder;

import os.android.applications.legerweb.operations.OSURLOperation;

public class PushAuthentificationController {

    /**
     * Gets what 1 with a null obj on success; the server's response text is not passed on.
     */
    private Handler _mIsProfileConnectedGcmWebSuccessHandler = null;
    /**
     * Gets what 0 with a ResultGenericObject whose granted flag is false and whose message is the
     * exception's message.
     */
    private Handler _mIsProfileConnectedGcmWebErrorHandler = null;

    public void setIsProfileConnectedGcmWebSuccessHandler(Handler aHandler) {
        _mIsProfileConnectedGcmWebSuccessHandler = aHandler;
    }

    public void setIsProfileConnectedGcmWebErrorHandler(Handler aHandler) {
        _mIsProfileConnectedGcmWebErrorHandler = aHandler;
    }

    /**
     * Each non-empty string is URL-encoded into its parameter, while a null or empty one leaves
     * the parameter with no value (for example "&lang="); the two booleans become "1" or "0".
     */
    public void setIsProfileConnectedGcmWeb(String aLMID, String aEmail, String aDeviceRegistrationID, String aLangageCode, boolean aIsParticipateGCM, boolean aIsConnected) {
        // Receives the outcome of the URL request and forwards it to the registered handlers
        Handler aHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResultGenericObject aResultGenericObject = new ResultGenericObject();
                // The codes come from OSURLOperation, and any other code is ignored.
                switch (msg.what) {
                    case OSURLOperation.OSURLOPT_DID_ERROR:
                        // On this path obj is expected to be the Exception raised by the request.
                        Exception aException = (Exception) msg.obj;
                        aException.printStackTrace();

                        aResultGenericObject.setGranted(false);
                        aResultGenericObject.setMessage(aException.getMessage());

                        Log.w(PushAuthentificationController.class.getSimpleName(), "setIsProfileConnectedGcmWeb case OSURLOperation.OSURLOPT_DID_ERROR:");

                        if (_mIsProfileConnectedGcmWebErrorHandler != null) {
                            Message ResponseMessageError = Message.obtain(_mIsProfileConnectedGcmWebErrorHandler, 0, aResultGenericObject);
                            _mIsProfileConnectedGcmWebErrorHandler.sendMessage(ResponseMessageError);
                        }
                        break;

                    case OSURLOperation.OSURLOPT_DID_SUCCEED:
                        // On this path obj is the response text, which is only logged here.
                        String aResult = (String) msg.obj;
                        Log.w(PushAuthentificationController.class.getSimpleName(), "setIsProfileConnectedGcmWeb case OSURLOperation.OSURLOPT_DID_SUCCEED:");
                        Log.w(PushAuthentificationController.class.getSimpleName(), "R\u00c9PONSE JSON : " + aResult);

                        if (_mIsProfileConnectedGcmWebSuccessHandler != null) {
                            Message ResponseMessageSucceed = Message.obtain(_mIsProfileConnectedGcmWebSuccessHandler, 1, null);
                            _mIsProfileConnectedGcmWebSuccessHandler.sendMessage(ResponseMessageSucceed);
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        // Each bracketed placeholder occurs once and is replaced below, so parameter order is
        // fixed by this template.
        String aURLString = "https://service.example/service/android.asp?" +
                "LMID=[LMID]" +
                "&courriel=[COURRIEL]" +
                "&device_registration_ID=[DEVICE_REGISTRATION_ID]" +
                "&lang=[LANG]" +
                "&conn=[CONN]" +
                "&push=[IS_PARTICIPATE_GCM]";

        // URLEncoder turns reserved characters into escapes, for example "a b" becomes "a+b" and
        // "x@y" becomes "x%40y", so values cannot break the query string.
        if (aLMID != null && aLMID.length() > 0) {
            aURLString = aURLString.replace("[LMID]", URLEncoder.encode(aLMID));
        } else {
            aURLString = aURLString.replace("[LMID]", "");
        }
        if (aEmail != null && aEmail.length() > 0) {
            aURLString = aURLString.replace("[COURRIEL]", URLEncoder.encode(aEmail));
        } else {
            aURLString = aURLString.replace("[COURRIEL]", "");
        }
        if (aDeviceRegistrationID != null && aDeviceRegistrationID.length() > 0) {
            aURLString = aURLString.replace("[DEVICE_REGISTRATION_ID]", URLEncoder.encode(aDeviceRegistrationID));
        } else {
            aURLString = aURLString.replace("[DEVICE_REGISTRATION_ID]", "");
        }
        if (aLangageCode != null && aLangageCode.length() > 0) {
            aURLString = aURLString.replace("[LANG]", URLEncoder.encode(aLangageCode));
        } else {
            aURLString = aURLString.replace("[LANG]", "");
        }
        // "conn" carries the connection state and "push" carries the participation flag, in that
        // order of arguments.
        if (aIsConnected == true) {
            aURLString = aURLString.replace("[CONN]", "1");
        } else {
            aURLString = aURLString.replace("[CONN]", "0");
        }
        if (aIsParticipateGCM == true) {
            aURLString = aURLString.replace("[IS_PARTICIPATE_GCM]", "1");
        } else {
            aURLString = aURLString.replace("[IS_PARTICIPATE_GCM]", "0");
        }


        Log.w(PushAuthentificationController.class.getSimpleName(), "PushAuthentificationController POST URL = " + aURLString);

        // The result comes back asynchronously through aHandler, so this method returns before
        // either caller handler is notified.
        OSURLOperation aOSURLOperation = new OSURLOperation(aHandler);
        aOSURLOperation.get(aURLString);

    }

}
