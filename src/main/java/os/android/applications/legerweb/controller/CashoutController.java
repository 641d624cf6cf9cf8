/*
 * Fetches the list of cashout types and submits cashout requests to the backend through
 * OSURLOperation, reporting each outcome to handlers the caller registers. GetCashoutTypes turns
 * every well-formed element of the reply array into a CashoutTypeData and sends the whole list to
 * its success handler with what 1. SendCashoutRequest posts the chosen type, profile id, email and
 * password. Like the login flow, it reads only the first reply element and routes by its GRANTED
 * flag, using what 1 for success and 0 for failure. Each request gets its own Handler, while the
 * four outcome handlers are fields shared across calls and read only when a reply arrives.
 */
package os.android.applications.legerweb.controller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.android.applications.legerweb.model.CashoutTypeData;
import os.android.applications.legerweb.operations.OSURLOperation;

public class CashoutController {
	private Context _context = null;

	public CashoutController(Context objContext){
		_context = objContext;
	}

	/**
	 * These must be set before the reply comes back; an outcome whose handler is null is dropped
	 * with no other notice.
	 */
	private Handler _GetCashoutTypesSuccessHandler;
	private Handler _GetCashoutTypesErrorHandler;
	
	/**
	 * Returns right away, and the outcome comes later through the GetCashoutTypes handlers once
	 * the GET completes.
	 */
	public void GetCashoutTypes(String sLanguage) {
		// It binds to the looper of the thread that calls GetCashoutTypes, so the list is
		// delivered on that thread.
		Handler handler = new Handler() {
	          public void handleMessage(Message message) {
	        	  ResultGenericObject objResultGenericObject = new ResultGenericObject();
	        	  Message ResponseMessage;
	        	  JSONArray objJSONResult = null;
	        	  JSONObject objSingleJSONResult = null;
	        	  switch (message.what) {
	        	    // Successful execution
		        		case OSURLOperation.OSURLOPT_DID_SUCCEED:
		        		    String response;

		                	response = (String)message.obj;
		                	
		            	    // If the reply is not a JSON array, the error handler receives a
		            	    // result whose message is the INTERNAL ERROR text.
		            	    try {objJSONResult = new JSONArray(response);}  catch (JSONException e) {objJSONResult = null; response = "INTERNAL ERROR : " + e.getMessage(); objResultGenericObject.setMessage(response);} 
		            	    
		            	    if (objJSONResult != null) {
		            	   
			            	    // The list travels as the message's obj, an Object, so a receiver
			            	    // has to cast it back to List<CashoutTypeData>.
			            	    List<CashoutTypeData> objAllCashoutType =  new Vector<CashoutTypeData>();

			            		// Elements are parsed one at a time, and a failure only skips that
			            		// element. Example:
			            		// [{"CODE_CO":1,"NAME_CO":"Bank"},{"NAME_CO":"X"}] yields one
			            		// entry, because getInt throws on the second element.
			            		for (int iCompteur=0;iCompteur<objJSONResult.length();iCompteur++){
			            			
			            			try {
			            				objSingleJSONResult = null;
			            				
			            				objSingleJSONResult = (JSONObject) objJSONResult.get(iCompteur);
			            				
			            				if (objSingleJSONResult != null) {
				            	
				            				CashoutTypeData objSingleCashoutType = new CashoutTypeData();
				
				            	            // An entry without its code or name is left out: the JSONException skips it
				            	            objSingleCashoutType.setID(objSingleJSONResult.getInt("CODE_CO"));
				            				objSingleCashoutType.setName(objSingleJSONResult.getString("NAME_CO"));
				            				
				            				
				            	            objAllCashoutType.add(objSingleCashoutType);
				            	            
				            				objSingleCashoutType = null;
			            				}
			            			} catch (JSONException e) { 
			            		    	e.printStackTrace();
			            		    }
			            		}
			            		

			            		// JSON is parsed successfully, return the list to the calling activity
			            		if (_GetCashoutTypesSuccessHandler != null) {
						        	// An empty array, or one where every element was skipped,
						        	// still counts as success and delivers an empty list.
						        	ResponseMessage = Message.obtain(_GetCashoutTypesSuccessHandler, 1, objAllCashoutType);
						        	_GetCashoutTypesSuccessHandler.sendMessage(ResponseMessage);
						        }
            	            }
	            	    	else {
	    		        		if (_GetCashoutTypesErrorHandler != null) {
	    				        	// Only the parse error text is set here. Granted is left as
	    				        	// ResultGenericObject starts it.
	    				        	ResponseMessage = Message.obtain(_GetCashoutTypesErrorHandler, 0, objResultGenericObject);
	    				        	_GetCashoutTypesErrorHandler.sendMessage(ResponseMessage);
	    				        }
	    			        }
	        		    break;
	        		 // Error
	            	case OSURLOperation.OSURLOPT_DID_ERROR: 
	        		    // Here obj is the exception reported by OSURLOperation, and its message
	        		    // becomes the message the receiver sees.
	        		    Exception exception = (Exception)message.obj; 
	        			exception.printStackTrace();

	        			// Granted and the message are filled only when an error handler exists to
	        			// receive them.
	        			if (_GetCashoutTypesErrorHandler != null) {
		        			objResultGenericObject.setGranted(false);
		        			objResultGenericObject.setMessage(exception.getMessage());
			        		ResponseMessage = Message.obtain(_GetCashoutTypesErrorHandler, 0, objResultGenericObject);
			        		_GetCashoutTypesErrorHandler.sendMessage(ResponseMessage);
			        	}

	        		    break;		        		  
	        	   }
	          }
	        };
        
	        final String sURL = "https://app-backend.example/json/JCashout_list.asp?L=[LANGUAGE]";
		  
		    // Only the language is sent, so the list does not depend on who is logged in.
		    String sURLFIXED = sURL.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		    sURLFIXED = sURLFIXED.replace("[DEVICEMODEL]", URLEncoder.encode(Build.MODEL));
        
		    OSURLOperation objOS = new OSURLOperation(handler);
		    objOS.get(sURLFIXED);
	}

	public void setGetCashoutTypesSuccessHandler(Handler GetCashoutTypesSuccessHandler) {
		 _GetCashoutTypesSuccessHandler = GetCashoutTypesSuccessHandler;
	}
	/**
	 * Clearing a handler does not cancel a request in flight; its reply is still parsed but goes
	 * nowhere.
	 */
	public void removeGetCashoutTypesSuccessHandler() {
		_GetCashoutTypesSuccessHandler = null;
	}

	public void setGetCashoutTypesErrorHandler(Handler GetCashoutTypesErrorHandler) {
		 _GetCashoutTypesErrorHandler = GetCashoutTypesErrorHandler;
	}
	public void removeGetCashoutTypesErrorHandler() {
		_GetCashoutTypesErrorHandler = null;
	}
	
	
	private Handler _SendCashoutRequestSuccessHandler;
	private Handler _SendCashoutRequestErrorHandler;
	
	/**
	 * Returns at once, and the outcome arrives through the SendCashoutRequest handlers once the
	 * POST completes.
	 */
	public void SendCashoutRequest(int iCashoutTypeID, String sProfileGUID, String sEmail, String sPassword, String sLanguage) {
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

		    				// An empty reply array makes get(0) throw, so the error handler gets
		    				// the exception text as the message.
		    				try { objSingleJSONResult = (JSONObject) objJSONResult.get(0);}  catch (JSONException e)  {objSingleJSONResult = null; response = "INTERNAL ERROR : " + e.getMessage(); objResultGenericObject.setMessage(response);}
		    				
		    				
		    				if (objSingleJSONResult != null) {
		    					objResultGenericObject.setGranted(getJSONGranted(objSingleJSONResult));
		    					objResultGenericObject.setMessage(getJSONMessage(objSingleJSONResult));
		    					// The LMID from the reply is copied into the result as well, so a
		    					// receiver can read the profile id the server answered with.
		    					objResultGenericObject.setProfileGUID(getJSONProfileGUID(objSingleJSONResult));
		    					
		    					// The request counts as accepted only when GRANTED is y or Y; a
		    					// missing flag counts as refused.
		    					if (objResultGenericObject.getGranted()) {
		    				        // Cashout request accepted
		    						if (_SendCashoutRequestSuccessHandler != null) {
		    				        	ResponseMessage = Message.obtain(_SendCashoutRequestSuccessHandler, 1, objResultGenericObject);
		    				        	_SendCashoutRequestSuccessHandler.sendMessage(ResponseMessage);
		    				        }
		    					}
		    					else {
		    						// Cashout request refused
		    						if (_SendCashoutRequestErrorHandler != null) {
		    				        	ResponseMessage = Message.obtain(_SendCashoutRequestErrorHandler, 0, objResultGenericObject);
		    				        	_SendCashoutRequestErrorHandler.sendMessage(ResponseMessage);
		    				        }
		    					}
		    				}
		    				else {
		    					// This branch is reached when the first element could not be read;
		    					// the result carries that exception text.
		    					if (_SendCashoutRequestErrorHandler != null) {
		    			        	ResponseMessage = Message.obtain(_SendCashoutRequestErrorHandler, 0, objResultGenericObject);
		    			        	_SendCashoutRequestErrorHandler.sendMessage(ResponseMessage);
		    			        }
		    				}
		    			}  
		    			else {
	    					if (_SendCashoutRequestErrorHandler != null) {
	    			        	ResponseMessage = Message.obtain(_SendCashoutRequestErrorHandler, 0, objResultGenericObject);
	    			        	_SendCashoutRequestErrorHandler.sendMessage(ResponseMessage);
	    			        }
		    			}
	        		    break;
	        		 // Error
	            	case OSURLOperation.OSURLOPT_DID_ERROR: 
	        		    Exception exception = (Exception)message.obj; 
	        			exception.printStackTrace();
	        			
	        	        if (_SendCashoutRequestErrorHandler != null) {
	        	        	objResultGenericObject.setGranted(false);
	        	        	objResultGenericObject.setMessage(exception.getMessage());
	    	        		ResponseMessage = Message.obtain(_SendCashoutRequestErrorHandler, 0, objResultGenericObject);
	        				_SendCashoutRequestErrorHandler.sendMessage(ResponseMessage);
	    	        	}

	        		    break;		        		  
	        	   }
	          }
	        };
        
	        final String sURL = "https://app-backend.example/json/jCashout.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&LMID=[PROFILEGUID]&TYPEP=[CASHOUTCODE]&MODEL=[DEVICEMODEL]";
		  
		    // The type id is written as decimal text before encoding, so 3 becomes "3". All five
		    // placeholders are filled, and each appears once.
		    String sURLFIXED = sURL.replace("[CASHOUTCODE]", URLEncoder.encode(String.valueOf(iCashoutTypeID)));
		    sURLFIXED = sURLFIXED.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		    sURLFIXED = sURLFIXED.replace("[EMAIL]", URLEncoder.encode(sEmail));
		    sURLFIXED = sURLFIXED.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		    sURLFIXED = sURLFIXED.replace("[DEVICEMODEL]", URLEncoder.encode(Build.MODEL));
	        
	        OSURLOperation objOS = new OSURLOperation(handler);
		    // The password goes in the body of a POST, out of the URL that servers and proxies log
		    objOS.post(sURLFIXED, "PASSWORD=" + URLEncoder.encode(sPassword));
	}
	
	public void setSendCashoutRequestSuccessHandler(Handler SendCashoutRequestSuccessHandler) {
		 _SendCashoutRequestSuccessHandler = SendCashoutRequestSuccessHandler;
	}
	public void removeSendCashoutRequestSuccessHandler() {
		_SendCashoutRequestSuccessHandler = null;
	}
	
	public void setSendCashoutRequestErrorHandler(Handler SendCashoutRequestErrorHandler) {
		 _SendCashoutRequestErrorHandler = SendCashoutRequestErrorHandler;
	}
	public void removeSendCashoutRequestErrorHandler() {
		_SendCashoutRequestErrorHandler = null;
	}
	
	
	/**
	 * Returns LMID as text, or an empty string when the key is missing or JSON null. A
	 * JSONException returns its message in place of an id.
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
	 * Returns MESSAGE, with an empty string when it is absent or null and the exception message on
	 * failure.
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
	 * Upper-cases GRANTED and compares it with "Y". A missing key throws, is logged and gives
	 * false, as does any other value.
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
}
