/*
 * Sends login and forgotten-password requests to the backend through OSURLOperation and turns each
 * JSON reply into a ResultGenericObject that goes to handlers the caller registers. Each public
 * request builds its own private Handler. That Handler receives the operation's succeed or error
 * message, reads the first element of the JSON array reply and forwards the result to the success
 * handler with what 1 or the error handler with what 0. A granted login stores the profile id,
 * email and password in LegerWebSharedPreferences. A failed login, or LogoutUser, writes null to
 * those three entries. The outcome handlers are read only when a reply arrives, and an outcome
 * with no handler set is dropped.
 */
package os.android.applications.legerweb.controller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.operations.OSURLOperation;

public class AuthentificationController {
	/**
	 * These are read when the reply is handled, not when the request is sent, so setting or
	 * removing one while a login is in flight changes who is told.
	 */
	private Handler _DoAuthentificationSuccessHandler;
	private Handler _DoAuthentificationErrorHandler;
	
	public void setDoAuthentificationSuccessHandler(Handler DoAuthentificationSuccessHandler) {
		 _DoAuthentificationSuccessHandler = DoAuthentificationSuccessHandler;
	}
	public void removeDoAuthentificationSuccessHandler() {
		_DoAuthentificationSuccessHandler = null;
	}

	public void setDoAuthentificationErrorHandler(Handler DoAuthentificationErrorHandler) {
		 _DoAuthentificationErrorHandler = DoAuthentificationErrorHandler;
	}
	public void removeDoAuthentificationErrorHandler() {
		_DoAuthentificationErrorHandler = null;
	}
	
	
	private Handler _SendPasswordSuccessHandler;
	private Handler _SendPasswordErrorHandler;
	public void setSendPasswordSuccessHandler(Handler SendPasswordSuccessHandler) {
		 _SendPasswordSuccessHandler = SendPasswordSuccessHandler;
	}
	public void removeSendPasswordSuccessHandler() {
		_SendPasswordSuccessHandler = null;
	}
	public void setSendPasswordErrorHandler(Handler SendPasswordErrorHandler) {
		 _SendPasswordErrorHandler = SendPasswordErrorHandler;
	}
	public void removeSendPasswordErrorHandler() {
		_SendPasswordErrorHandler = null;
	}
	
	private Context _context = null;
	/**
	 * Built in the constructor from the given context; every login outcome either writes or clears
	 * the stored credentials through it.
	 */
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;

	public AuthentificationController(Context objContext){
		_context = objContext;
		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
	}
	
	/**
	 * Returns at once, and the result comes later through the DoAuthentification handlers.
	 * Username, email, language and device model go into the query string.
	 */
	public void DoAuthentification (String sUsername, String sEmail, String sPassword, String sLanguage) {
		// These are copied into finals so the anonymous handler can store exactly the email and
		// password that were sent, once the server grants access.
		final String sSharedPrefsEmail = sEmail;
		final String sSharedPrefsPassword = sPassword;
		// It is built without a Looper, so it binds to the calling thread's looper and
		// handleMessage runs on that thread. Creating it on a thread that has no looper throws.
		Handler handler = new Handler() {
	          public void handleMessage(Message message) {
	        	  Message ResponseMessage;
	        	  // A fresh result is made for every reply. Its message ends up holding either the
	        	  // server's MESSAGE text or an INTERNAL ERROR text from a parse failure.
	        	  ResultGenericObject objResultGenericObject = new ResultGenericObject();
	        	  JSONArray objJSONResult = null;
	        	  JSONObject objSingleJSONResult = null;
	        	  switch (message.what) {
	        	    // Successful execution
	        		case OSURLOperation.OSURLOPT_DID_SUCCEED:
	        		    String response;

	                	response = (String)message.obj;
	                	
	            	    // If the reply is not a JSON array, objJSONResult stays null, the
	            	    // exception text becomes the result message and control falls to the final
	            	    // error branch.
	            	    try {objJSONResult = new JSONArray(response);}  catch (JSONException e)  {objJSONResult = null; response = "INTERNAL ERROR : " + e.getMessage(); objResultGenericObject.setMessage(response);}
	            	    
	            	    
		    			if (objJSONResult != null) {

		    				// Only element 0 is read. An empty array makes get(0) throw, which
		    				// sends the call down the error path with that exception text as the
		    				// message.
		    				try { objSingleJSONResult = (JSONObject) objJSONResult.get(0);}  catch (JSONException e)  {objSingleJSONResult = null; response = "INTERNAL ERROR : " + e.getMessage(); objResultGenericObject.setMessage(response);}
		    				
		    				
		    				if (objSingleJSONResult != null) {
		    					// Example: {"GRANTED":"y","MESSAGE":"ok","LMID":"42"} gives
		    					// granted true, message "ok" and profile id "42", because
		    					// getJSONGranted upper-cases the flag before comparing.
		    					objResultGenericObject.setGranted(getJSONGranted(objSingleJSONResult));
		    					objResultGenericObject.setMessage(getJSONMessage(objSingleJSONResult));
		    					objResultGenericObject.setProfileGUID(getJSONProfileGUID(objSingleJSONResult));
		    					
		    					// The credentials are stored before the success handler is told,
		    					// so the receiver can already find them in the preferences.
		    					if (objResultGenericObject.getGranted()) {
		    				        // Authentification success
		    						setAuthentificationSharedPrefs(objResultGenericObject.getProfileGUID(), sSharedPrefsEmail, sSharedPrefsPassword);

		    						if (_DoAuthentificationSuccessHandler != null) {
		    				        	ResponseMessage = Message.obtain(_DoAuthentificationSuccessHandler, 1, objResultGenericObject);
		    				        	_DoAuthentificationSuccessHandler.sendMessage(ResponseMessage);
		    				        }
		    					}
		    					else {
		    						// Authentification error
		    						clearAuthentificationSharedPrefs();
		    						
		    						// A refused login also wipes credentials stored by an earlier
		    						// login, so an old session does not outlive a failed attempt.
		    						if (_DoAuthentificationErrorHandler != null) {
		    				        	ResponseMessage = Message.obtain(_DoAuthentificationErrorHandler, 0, objResultGenericObject);
		    				        	_DoAuthentificationErrorHandler.sendMessage(ResponseMessage);
		    				        }
		    					}
		    				}
		    				else {
		    					// Authentification error
		    					clearAuthentificationSharedPrefs();
		    					
		    					if (_DoAuthentificationErrorHandler != null) {
			    		        	ResponseMessage = Message.obtain(_DoAuthentificationErrorHandler, 0, objResultGenericObject);
			    		        	_DoAuthentificationErrorHandler.sendMessage(ResponseMessage);
			    		        }
		    				}
		    			}  
		    			else {
		    				// Authentification error
	    					clearAuthentificationSharedPrefs();
	    					
		    				if (_DoAuthentificationErrorHandler != null) {
		    		        	ResponseMessage = Message.obtain(_DoAuthentificationErrorHandler, 0, objResultGenericObject);
		    		        	_DoAuthentificationErrorHandler.sendMessage(ResponseMessage);
		    		        }
		    			}
	        		    break;
	        		 // Error
	            	case OSURLOperation.OSURLOPT_DID_ERROR: 
	        		    // Here obj carries the exception that OSURLOperation reported instead of a
	        		    // response string. Stored credentials are cleared just as for a refused
	        		    // login.
	        		    Exception exception = (Exception)message.obj; 
	        			exception.printStackTrace();
	        			
	        			// Authentification error
    					clearAuthentificationSharedPrefs();

	        	        // Granted and the message are filled only when an error handler exists,
	        	        // since the result object is not used otherwise.
	        	        if (_DoAuthentificationErrorHandler != null) {
	    		        	objResultGenericObject.setGranted(false);
	    		        	objResultGenericObject.setMessage(exception.getMessage());
	    		        	
	    	        		ResponseMessage = Message.obtain(_DoAuthentificationErrorHandler, 0, objResultGenericObject);
	    	        		_DoAuthentificationErrorHandler.sendMessage(ResponseMessage);
	    	        	}

	        		    break;		        		  
	        	   }
	          }
	        };
        
	        final String sURL = "https://app-backend.example/json/jlogin.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&USERNAME=[USERNAME]&MODEL=[DEVICEMODEL]";
		  
		    // Form encoding keeps values from breaking the query: the email "a b@c" is inserted as
		    // "a+b%40c". Each placeholder appears once, so the order of the replacements does not
		    // matter.
		    String sURLFIXED = sURL.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		    sURLFIXED = sURLFIXED.replace("[USERNAME]", URLEncoder.encode(sUsername));
		    sURLFIXED = sURLFIXED.replace("[EMAIL]", URLEncoder.encode(sEmail));
		    sURLFIXED = sURLFIXED.replace("[DEVICEMODEL]", URLEncoder.encode(Build.MODEL));
        
		    // The operation reports back to the handler above with OSURLOPT_DID_SUCCEED and the
		    // body text, or with OSURLOPT_DID_ERROR and an exception.
		    OSURLOperation objOS = new OSURLOperation(handler);
		    // The password goes in the body of a POST, out of the URL that servers and proxies log
		    objOS.post(sURLFIXED, "PASSWORD=" + URLEncoder.encode(sPassword));
	}

	
	/**
	 * Asks the server to handle a forgotten password for the email. Replies are parsed as for
	 * login, but no profile id is read and stored credentials are never touched.
	 */
	public void SendPassword (String sEmail, String sLanguage) {
		Handler handler = new Handler() {
	          public void handleMessage(Message message) {
	        	  Message ResponseMessage;
	        	  ResultGenericObject objResultGenericObject = new ResultGenericObject();
	        	  JSONArray objJSONResult = null;
	        	  JSONObject objSingleJSONResult = null;
	        	  switch (message.what) {
	        	    // Successful execution
	        		case OSURLOperation.OSURLOPT_DID_SUCCEED:
	        		    String response;

	                	response = (String)message.obj;
	                	
	            	    try {objJSONResult = new JSONArray(response);}  catch (JSONException e)  {objJSONResult = null; response = "INTERNAL ERROR : " + e.getMessage(); objResultGenericObject.setMessage(response);}
	            	    
	            	    
		    			if (objJSONResult != null) {

		    				try { objSingleJSONResult = (JSONObject) objJSONResult.get(0);}  catch (JSONException e)  {objSingleJSONResult = null; response = "INTERNAL ERROR : " + e.getMessage(); objResultGenericObject.setMessage(response);}
		    				
		    				
		    				if (objSingleJSONResult != null) {
		    					objResultGenericObject.setGranted(getJSONGranted(objSingleJSONResult));
		    					objResultGenericObject.setMessage(getJSONMessage(objSingleJSONResult));

		    					// Success means the server sent GRANTED as y or Y. In either case
		    					// the MESSAGE text is what the receiver gets.
		    					if (objResultGenericObject.getGranted()) {
		    						if (_SendPasswordSuccessHandler != null) {
		    				        	ResponseMessage = Message.obtain(_SendPasswordSuccessHandler, 1, objResultGenericObject);
		    				        	_SendPasswordSuccessHandler.sendMessage(ResponseMessage);
		    				        }
		    					}
		    					else {
		    						if (_SendPasswordErrorHandler != null) {
		    				        	ResponseMessage = Message.obtain(_SendPasswordErrorHandler, 0, objResultGenericObject);
		    				        	_SendPasswordErrorHandler.sendMessage(ResponseMessage);
		    				        }
		    					}
		    				}
		    				else {
		    					if (_SendPasswordErrorHandler != null) {
			    		        	ResponseMessage = Message.obtain(_SendPasswordErrorHandler, 0, objResultGenericObject);
			    		        	_SendPasswordErrorHandler.sendMessage(ResponseMessage);
			    		        }
		    				}
		    			}  
		    			else {
		    				if (_SendPasswordErrorHandler != null) {
		    		        	ResponseMessage = Message.obtain(_SendPasswordErrorHandler, 0, objResultGenericObject);
		    		        	_SendPasswordErrorHandler.sendMessage(ResponseMessage);
		    		        }
		    			}
	        		    break;
	        		 // Error
	            	case OSURLOperation.OSURLOPT_DID_ERROR: 
	        		    Exception exception = (Exception)message.obj; 
	        			exception.printStackTrace();

	        	        if (_SendPasswordErrorHandler != null) {
	    		        	objResultGenericObject.setGranted(false);
	    		        	objResultGenericObject.setMessage(exception.getMessage());
	    		        	
	    	        		ResponseMessage = Message.obtain(_SendPasswordErrorHandler, 0, objResultGenericObject);
	    	        		_SendPasswordErrorHandler.sendMessage(ResponseMessage);
	    	        	}

	        		    break;		        		  
	        	   }
	          }
	        };
        
	        final String sURL = "https://app-backend.example/json/jpasswordforgotten.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&MODEL=[DEVICEMODEL]";
		  
		    String sURLFIXED = sURL.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		    sURLFIXED = sURLFIXED.replace("[EMAIL]", URLEncoder.encode(sEmail));
		    sURLFIXED = sURLFIXED.replace("[DEVICEMODEL]", URLEncoder.encode(Build.MODEL));
        
		    OSURLOperation objOS = new OSURLOperation(handler);
		    // Unlike login, this is a GET, because no password is sent and every value fits in the
		    // query string.
		    objOS.get(sURLFIXED);
	}
	
	
	/**
	 * This only clears the locally stored profile id, email and password; no request goes to the
	 * server.
	 */
	public void LogoutUser() {
		clearAuthentificationSharedPrefs();
	}

	/**
	 * Returns LMID as text, for example 42 becomes "42". A missing or JSON-null key gives an empty
	 * string, and a JSONException gives its message in place of an id.
	 */
	private String getJSONProfileGUID(JSONObject objJSONObject) {
    	String sReturn = "";
    	
    	try {
    		if (!objJSONObject.isNull("LMID")) {
    			sReturn = objJSONObject.getString("LMID");
    		}
    	} catch (JSONException e) {
    		sReturn = e.getMessage();
    	}
    	return sReturn;
	}
	
	/**
	 * Same rule for MESSAGE: an empty string when it is absent or null, and the exception message
	 * on failure.
	 */
	private String getJSONMessage(JSONObject objJSONObject) {
    	String sReturn = "";
    	
    	try {
    		if (!objJSONObject.isNull("MESSAGE")) {
    			sReturn = objJSONObject.getString("MESSAGE");
    		}
    	} catch (JSONException e) {
    		sReturn = e.getMessage();
    	}
    	return sReturn;
	}

	
	/**
	 * A missing GRANTED key makes getString throw, and that is logged and counts as refused. Any
	 * value other than y or Y, such as "N" or "yes", also gives false.
	 */
	private boolean getJSONGranted(JSONObject objJSONObject) {
    	boolean bReturn = false;
    	
    	try {
    		String sGranted = objJSONObject.getString("GRANTED");
    		if (sGranted.toUpperCase().equals("Y")) {
    			bReturn = true;
    		}
    		else {
    			bReturn = false;
    		}
    		
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return bReturn;
	}

	/**
	 * clearAuthentificationSharedPrefs undoes this by writing null to the same three entries.
	 */
	private void setAuthentificationSharedPrefs(String sCurrentProfileGUID, String sCurrentEmail, String sCurrentPassword) {
		_objLegerWebSharedPreferences.setCurrentProfileGUID(sCurrentProfileGUID);
		_objLegerWebSharedPreferences.setCurrentEmail(sCurrentEmail);
		_objLegerWebSharedPreferences.setCurrentPassword(sCurrentPassword);
	}
	
	private void clearAuthentificationSharedPrefs() {
		_objLegerWebSharedPreferences.setCurrentProfileGUID(null);
		_objLegerWebSharedPreferences.setCurrentEmail(null);
		_objLegerWebSharedPreferences.setCurrentPassword(null);
	}
	
}
