/*
 * Fetches the list of contact reasons and sends contact requests to a remote JSON service, then
 * reports each outcome to Handlers the caller registers. Each request method fills a URL template
 * with URL-encoded arguments, builds a response Handler and gives it to an OSURLOperation that
 * performs a GET. The response Handler turns the reply into a model list or a ResultGenericObject
 * and forwards it with what 1 on success or 0 on error. If the Handler for an outcome is null when
 * the reply arrives, that outcome is not forwarded anywhere.
 */
package os.android.applications.legerweb.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.android.applications.legerweb.model.ContactTypeData;
import os.android.applications.legerweb.operations.OSURLOperation;

public class ContactController {

	private Context _context = null;	
	
	//constructor - START
	
	public ContactController(Context objContext){		
		
		_context = objContext;
		
	}
	
	//constructor - ENDS
	
	
	
	private Handler _GetContactTypesSuccessHandler;
	/**
	 * These fields are read when the reply arrives, not when GetContactTypes is called, so setting
	 * or removing them after the call still changes where that reply goes.
	 */
	private Handler _GetContactTypesErrorHandler;	
	
	/**
	 * This function retrieve all available contact types	 
	 * and sends a List<ContactTypeData> object to the success handler
	 */
	public void GetContactTypes(String sLanguage){
		
		// No Looper is passed, so this Handler binds to the Looper of the calling thread.
		// GetContactTypes must therefore run on a thread that has a Looper, and the reply is
		// handled on that thread.
		Handler APIResponseHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				// A fresh result object is made for each reply. Only the error paths fill it and
				// send it.
				ResultGenericObject objResultGenericObject = new ResultGenericObject();
				
				switch (msg.what){
			        
					// The code expects the Exception in obj on this path. Its message becomes the
					// error text sent with what 0.
					case OSURLOperation.OSURLOPT_DID_ERROR:
						Exception ex = (Exception)msg.obj;
						ex.printStackTrace();			
						
						objResultGenericObject.setGranted(false);
						objResultGenericObject.setMessage(ex.getMessage());
						
						if(_GetContactTypesErrorHandler != null){
							Message ResponseMessageError = Message.obtain(_GetContactTypesErrorHandler, 0, objResultGenericObject);
							_GetContactTypesErrorHandler.sendMessage(ResponseMessageError);
						}
						break;
			        case OSURLOperation.OSURLOPT_DID_SUCCEED:					
						
						// On success, obj is read as the raw response body string.
						String result = (String)msg.obj;
					
						JSONArray objJSONResult = null;
						// A body that is not a JSON array leaves objJSONResult null, which routes
						// to the error branch below with the "INTERNAL ERROR" text. Granted is not
						// set on that path.
						try {
							objJSONResult = new JSONArray(result);
						} catch (JSONException e) {
							objResultGenericObject.setMessage("INTERNAL ERROR : " + e.getMessage());
						}
						
						if(objJSONResult != null){
							
							JSONObject objSingleJSONResult;
							// The list is built even when the array is empty, so a reply of []
							// reaches the success handler as an empty list rather than as an
							// error.
							List<ContactTypeData> objAllContactType = new Vector<ContactTypeData>();
							
							for(int iCompteur = 0; iCompteur < objJSONResult.length(); iCompteur++){
								
								try {
									objSingleJSONResult = (JSONObject) objJSONResult.get(iCompteur);
									
									if(objSingleJSONResult != null){
										
										ContactTypeData objSingleContactType = new ContactTypeData();										
																		
										// Each field is read in its own try, so a missing or
										// mistyped key leaves only that property unset. For
										// example, {"CODE_CO":3} yields an entry with ID 3 and no
										// name set.
										try{ objSingleContactType.setID(objSingleJSONResult.getInt("CODE_CO")); } catch(Exception e ){}
										try{ objSingleContactType.setName(objSingleJSONResult.getString("NAME_CO")); } catch(Exception e ){}										
										
										objAllContactType.add(objSingleContactType);
										
									}
									
								} catch (JSONException e) {
									// A bad element is logged and skipped, and the rest of the
									// list is still delivered in array order.
									e.printStackTrace();
								}
								
							}
							// what 1 marks success, and the list itself is the message object.
							if(_GetContactTypesSuccessHandler != null){
								Message ResponseMessageSucceed = Message.obtain(_GetContactTypesSuccessHandler, 1, objAllContactType);
								_GetContactTypesSuccessHandler.sendMessage(ResponseMessageSucceed);
							}
						}else{
							if(_GetContactTypesErrorHandler != null){
								Message ResponseMessageError = Message.obtain(_GetContactTypesErrorHandler, 0, objResultGenericObject);
								_GetContactTypesErrorHandler.sendMessage(ResponseMessageError);
							}
						}
			            break; 
					
				}
				
			}			
		};
		
		// String.replace swaps every occurrence of the placeholder, so the template can hold
		// [LANGUAGE] more than once.
		String sUrl = "https://survey-panel.example/json/JReasonsContact.asp?L=[LANGUAGE]";
		
		// Encoding keeps reserved characters from breaking the query. For example, "fr ca" becomes
		// "fr+ca".
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));		
		
		// This method returns nothing itself; results reach the caller only through the registered
		// Handlers.
		OSURLOperation objOSURLOperation = new OSURLOperation(APIResponseHandler);
		objOSURLOperation.get(sUrl);
		
	}
	
	/**
	 * Setting a Handler replaces any earlier one. Removing it sets the field to null, after which
	 * replies for that outcome are not forwarded.
	 */
	public void setGetContactTypesSuccessHandler(Handler GetContactTypesSuccessHandler) {
		this._GetContactTypesSuccessHandler = GetContactTypesSuccessHandler;
	}
	public void removeGetContactTypesSuccessHandler() {
		this._GetContactTypesSuccessHandler = null;
	}

	public void setGetContactTypesErrorHandler(Handler GetContactTypesErrorHandler) {
		this._GetContactTypesErrorHandler = GetContactTypesErrorHandler;
	}
	public void removeGetContactTypesErrorHandler() {
		this._GetContactTypesErrorHandler = null;
	}
	
	
	private Handler _SendContactRequestSuccessHandler;
	private Handler _SendContactRequestErrorHandler;	
	
	/**
	 * This function Send a contact request	 	 
	 */
	public void SendContactRequest(int iContactTypeID, String sProfileGUID, String sSurveyGUID, String sEmailFrom, String sEmailTo, String sMessageSubject, String sMessageContent, String sLanguage){
		
		Handler APIResponseHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				ResultGenericObject objResultGenericObject = new ResultGenericObject();
				
				switch (msg.what){
			        
					case OSURLOperation.OSURLOPT_DID_ERROR:
						Exception ex = (Exception)msg.obj;
						ex.printStackTrace();
						objResultGenericObject.setGranted(false);
						objResultGenericObject.setMessage(ex.getMessage());
						
						if(_SendContactRequestErrorHandler != null){
							Message ResponseMessageError = Message.obtain(_SendContactRequestErrorHandler, 0, objResultGenericObject);
							_SendContactRequestErrorHandler.sendMessage(ResponseMessageError);
						}
						break;
			        // The response body is not inspected here. Any reply that the operation
			        // reports as succeeded is forwarded as granted with what 1.
			        case OSURLOperation.OSURLOPT_DID_SUCCEED:					
						String result = (String)msg.obj;
					
						objResultGenericObject.setGranted(true);
						if(_SendContactRequestSuccessHandler != null){
							Message ResponseMessageSucceed = Message.obtain(_SendContactRequestSuccessHandler, 1, objResultGenericObject);
							_SendContactRequestSuccessHandler.sendMessage(ResponseMessageSucceed);
						}
			            break; 
					
				}
						
			}			
		};
		
		// Each placeholder is replaced by its URL-encoded argument, so message text containing &
		// or = stays inside its own parameter. For example, a subject "A&B" becomes "A%26B".
		String sUrl = "https://survey-panel.example/JSon/Ajax_send_contact.asp?L=[LANGUAGE]&EMAILTO=[EMAILTO]&EMAILFROM=[EMAILFROM]&Budy=[BODY]&Sujet=[SUBJECT]&CodeSurvey=[SURVEYGUID]&LMID=[PROFILEGUID]&CodeContact=[CONTACTCODE]";
		
		sUrl = sUrl.replace("[SURVEYGUID]", URLEncoder.encode(sSurveyGUID));
		// The int is turned into text first because URLEncoder takes a String; for example, 4
		// becomes "4".
		sUrl = sUrl.replace("[CONTACTCODE]", URLEncoder.encode(String.valueOf(iContactTypeID)));
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		sUrl = sUrl.replace("[EMAILTO]", URLEncoder.encode(sEmailTo));
		sUrl = sUrl.replace("[EMAILFROM]", URLEncoder.encode(sEmailFrom));
		sUrl = sUrl.replace("[SUBJECT]", URLEncoder.encode(sMessageSubject));
		// The message body travels in the query string of the GET, like every other field.
		sUrl = sUrl.replace("[BODY]", URLEncoder.encode(sMessageContent));		
		
		OSURLOperation objOSURLOperation = new OSURLOperation(APIResponseHandler);
		objOSURLOperation.get(sUrl);
		
	}
	
	/**
	 * Like the other setters, this replaces the previous Handler, and the matching remove method
	 * clears it to null.
	 */
	public void setSendContactRequestSuccessHandler(Handler SendContactRequestSuccessHandler) {
		this._SendContactRequestSuccessHandler = SendContactRequestSuccessHandler;
	}
	public void removeSendContactRequestSuccessHandler() {
		this._SendContactRequestSuccessHandler = null;
	}

	public void setSendContactRequestErrorHandler(Handler SendContactRequestErrorHandler) {
		this._SendContactRequestErrorHandler = SendContactRequestErrorHandler;
	}
	public void removeSendContactRequestErrorHandler() {
		this._SendContactRequestErrorHandler = null;
	}
	
}
