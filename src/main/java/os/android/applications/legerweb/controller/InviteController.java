/*
 * Loads a profile's invitation history and affiliate link, and sends friend invitations, through a
 * remote JSON service; each outcome goes to Handlers the caller registers. Each request method
 * fills a URL template with URL-encoded arguments plus the device model, builds a response
 * Handler, and has OSURLOperation send the password in a POST body. The response Handler parses
 * the reply as a JSON array. The history call turns every element into an InviteData. The
 * affiliate and invite calls read only the first object and use its GRANTED and MESSAGE fields,
 * through getJSONGranted and getJSONMessage, to choose the success Handler (what 1) or the error
 * Handler (what 0).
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

import os.android.applications.legerweb.model.AffiliateData;
import os.android.applications.legerweb.model.InviteData;
import os.android.applications.legerweb.operations.OSURLOperation;

public class InviteController {

	private Context _context = null;	
	
	//constructor - START
	
	public InviteController(Context objContext){			
		_context = objContext;
		
	}
	
	//constructor - ENDS
	
	
	private Handler _GetInviteHistorySuccessHandler;
	/**
	 * These fields are read when the reply arrives, so changing them after the request still
	 * redirects that reply. A null Handler means that outcome goes nowhere.
	 */
	private Handler _GetInviteHistoryErrorHandler;
	
	/**
	 * Setting a Handler replaces any earlier one, and the matching remove method clears it to
	 * null.
	 */
	public void setGetInviteHistorySuccessHandler(Handler GetInviteHistorySuccessHandler) {
		this._GetInviteHistorySuccessHandler = GetInviteHistorySuccessHandler;
	}
	public void removeGetInviteHistorySuccessHandler() {
		this._GetInviteHistorySuccessHandler = null;
	}
	
	public void setGetInviteHistoryErrorHandler(Handler GetInviteHistoryErrorHandler) {
		this._GetInviteHistoryErrorHandler = GetInviteHistoryErrorHandler;
	}
	public void removeGetInviteHistoryErrorHandler() {
		this._GetInviteHistoryErrorHandler = null;
	}
	
	/**
	 * This function retrieve the invite history	 
	 * and sends a List<InviteData> object to the success handler
	 */
	public void GetInviteHistory(String sProfileGUID, String sEmail, String sPassword, String sLanguage){
		
		// No Looper is passed, so this Handler binds to the calling thread's Looper. The request
		// must therefore start on a thread that has one.
		Handler APIResponseHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				ResultGenericObject objResultGenericObject = new ResultGenericObject();
				
				switch (msg.what){
			        
					// The exception carried in obj supplies the error text; nothing from the
					// server is read on this path.
					case OSURLOperation.OSURLOPT_DID_ERROR:
						Exception ex = (Exception)msg.obj;
						ex.printStackTrace();
						objResultGenericObject.setGranted(false);
						objResultGenericObject.setMessage(ex.getMessage());
						
						if(_GetInviteHistoryErrorHandler != null){
							Message ResponseMessageError = Message.obtain(_GetInviteHistoryErrorHandler, 0, objResultGenericObject);
							_GetInviteHistoryErrorHandler.sendMessage(ResponseMessageError);
						}
						break;
			        case OSURLOperation.OSURLOPT_DID_SUCCEED:					
						
						String result = (String)msg.obj;
					
						// If the body is not a JSON array, objJSONResult stays null and the error
						// handler receives the "INTERNAL ERROR" text.
						JSONArray objJSONResult = null;
						try {
							objJSONResult = new JSONArray(result);
						} catch (JSONException e) {
							objResultGenericObject.setMessage("INTERNAL ERROR : " + e.getMessage());
						}
						
						if(objJSONResult != null){
							
							JSONObject objSingleJSONResult;
							// An empty array still produces a success, with an empty list.
							List<InviteData> objAllInviteHistory = new Vector<InviteData>();
							
							for(int iCompteur = 0; iCompteur < objJSONResult.length(); iCompteur++){
								
								try {
									objSingleJSONResult = (JSONObject) objJSONResult.get(iCompteur);
									
									if(objSingleJSONResult != null){
										
										InviteData objSingleInvitation = new InviteData();										
																		
										// Each key is read in its own try, so a missing or
										// wrong-typed key skips only that property. For example,
										// {"NAME":"Ann","DOLLARS":5} sets the name and 5 dollars
										// and leaves the other four properties unset.
										try{ objSingleInvitation.setName(objSingleJSONResult.getString("NAME")); } catch(Exception e ){}
										try{ objSingleInvitation.setEmail(objSingleJSONResult.getString("EMAIL")); } catch(Exception e ){}										
										try{ objSingleInvitation.setMessage(objSingleJSONResult.getString("MESSAGE")); } catch(Exception e ){}
										try{ objSingleInvitation.setCode(objSingleJSONResult.getString("CODE")); } catch(Exception e ){}
										try{ objSingleInvitation.setDollarsQty(objSingleJSONResult.getInt("DOLLARS")); } catch(Exception e ){}
										try{ objSingleInvitation.setChanceQty(objSingleJSONResult.getInt("CHANCES")); } catch(Exception e ){}
										objAllInviteHistory.add(objSingleInvitation);
										
									}
									
								} catch (JSONException e) {
									// A failing element is logged and left out, and later elements
									// are still read.
									e.printStackTrace();
								}
								
							}
							if(_GetInviteHistorySuccessHandler != null){
								Message ResponseMessageSucceed = Message.obtain(_GetInviteHistorySuccessHandler, 1, objAllInviteHistory);
								_GetInviteHistorySuccessHandler.sendMessage(ResponseMessageSucceed);
							}
						}else{
							if(_GetInviteHistoryErrorHandler != null){
								Message ResponseMessageError = Message.obtain(_GetInviteHistoryErrorHandler, 0, objResultGenericObject);
								_GetInviteHistoryErrorHandler.sendMessage(ResponseMessageError);
							}
						}
			            break; 					
				}
						
			}			
		};
		
		// PASSWORD is not part of this template because it is posted separately below.
		// [DEVICEMODEL] takes Build.MODEL.
		String sUrl = "https://survey-panel.example/json/jInvitehistory.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&LMID=[PROFILEGUID]&MODEL=[DEVICEMODEL]";
		
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
		sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(Build.MODEL));
		
		OSURLOperation objOSURLOperation = new OSURLOperation(APIResponseHandler);
		// The password goes in the body of a POST, out of the URL that servers and proxies log
		objOSURLOperation.post(sUrl, "PASSWORD=" + URLEncoder.encode(sPassword));
		
	}
	
	
	private Handler _GetAffiliateLinkSuccessHandler;
	private Handler _GetAffiliateLinkErrorHandler;
	
	public void setGetAffiliateLinkSuccessHandler(Handler GetAffiliateLinkSuccessHandler) {
		this._GetAffiliateLinkSuccessHandler = GetAffiliateLinkSuccessHandler;
	}
	public void removeGetAffiliateLinkSuccessHandler() {
		this._GetAffiliateLinkSuccessHandler = null;
	}
	
	public void setGetAffiliateLinkErrorHandler(Handler GetAffiliateLinkErrorHandler) {
		this._GetAffiliateLinkErrorHandler = GetAffiliateLinkErrorHandler;
	}
	public void removeGetAffiliateLinkErrorHandler() {
		this._GetAffiliateLinkErrorHandler = null;
	}
	
	/**
	 * This function retrieve the affiliate link	 
	 * and sends an AffiliateData object to the success handler
	 */
	public void GetAffiliateLink(String sProfileGUID, String sEmail, String sPassword, String sLanguage){
		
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
						
						if(_GetAffiliateLinkErrorHandler != null){
							Message ResponseMessageError = Message.obtain(_GetAffiliateLinkErrorHandler, 0, objResultGenericObject);
							_GetAffiliateLinkErrorHandler.sendMessage(ResponseMessageError);
						}
						break;
			        case OSURLOperation.OSURLOPT_DID_SUCCEED:					
						
						String result = (String)msg.obj;
					
						// sErrorMessage holds the parse failure text until the error branch uses
						// it, because objResultGenericObject is only filled once a branch is
						// chosen.
						String sErrorMessage = null;
						JSONArray objJSONResult = null;
						try {
							objJSONResult = new JSONArray(result);
						} catch (JSONException e) {
							sErrorMessage = "INTERNAL ERROR : " + e.getMessage();							
						}
						
						if(objJSONResult != null){
							
							JSONObject objJSONObject = null;
							try {
								// Only the first element is read. With an empty array this throws
								// and leaves objJSONObject null; getJSONGranted then returns false
								// and getJSONMessage returns "", so the reply goes to the error
								// handler with an empty message.
								objJSONObject = objJSONResult.getJSONObject(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// GRANTED decides the branch. MESSAGE is read in both cases, so either
							// outcome carries the server's text.
							boolean bIsGranted = getJSONGranted(objJSONObject);
							String sMessage = getJSONMessage(objJSONObject);
							
							if(bIsGranted){
								
								AffiliateData objSingleAffiliateData = new AffiliateData();
								objSingleAffiliateData.setMessage(sMessage);
								objSingleAffiliateData.setGranted(bIsGranted);
								
								// LINK and POST are each optional: a missing key leaves that
								// property unset, but the AffiliateData is still delivered.
								try{ objSingleAffiliateData.setAffiliateLink(objJSONObject.getString("LINK")); } catch(Exception e ){}
								try{ objSingleAffiliateData.setAffiliatePost(objJSONObject.getString("POST")); } catch(Exception e ){}
								
								if(_GetAffiliateLinkSuccessHandler != null){
									Message ResponseMessageSucceed = Message.obtain(_GetAffiliateLinkSuccessHandler, 1, objSingleAffiliateData);
									_GetAffiliateLinkSuccessHandler.sendMessage(ResponseMessageSucceed);
								}
								
							}else{//if(bIsGranted)								
								
								if(_GetAffiliateLinkErrorHandler != null){
									// The result object is filled only when an error Handler is
									// set, since nothing else reads it.
									objResultGenericObject.setGranted(false);
									objResultGenericObject.setMessage(sMessage);
									Message ResponseMessageError = Message.obtain(_GetAffiliateLinkErrorHandler, 0, objResultGenericObject);
									_GetAffiliateLinkErrorHandler.sendMessage(ResponseMessageError);
								}
								
							}
						}else{ //if(objJSONResult != null)
							// This is the parse-failure path: the message is the "INTERNAL ERROR"
							// text saved above.
							if(_GetAffiliateLinkErrorHandler != null){
								objResultGenericObject.setGranted(false);
								objResultGenericObject.setMessage(sErrorMessage);
								Message ResponseMessageError = Message.obtain(_GetAffiliateLinkErrorHandler, 0, objResultGenericObject);
								_GetAffiliateLinkErrorHandler.sendMessage(ResponseMessageError);
							}
						}
			            break; 					
				}
						
			}			
		};
		
		// Same parameters as the history request, sent to a different endpoint, with the password
		// also posted in the body.
		String sUrl = "https://survey-panel.example/json/JAffiliate.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&LMID=[PROFILEGUID]&MODEL=[DEVICEMODEL]";
		
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
		sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(Build.MODEL));
		
		OSURLOperation objOSURLOperation = new OSURLOperation(APIResponseHandler);
		// The password goes in the body of a POST, out of the URL that servers and proxies log
		objOSURLOperation.post(sUrl, "PASSWORD=" + URLEncoder.encode(sPassword));
		
	}
	
	private Handler _SendInviteFriendSuccessHandler;
	private Handler _SendInviteFriendErrorHandler;

	public void setSendInviteFriendSuccessHandler(Handler SendInviteFriendSuccessHandler) {
		this._SendInviteFriendSuccessHandler = SendInviteFriendSuccessHandler;
	}
	public void removeSendInviteFriendSuccessHandler() {
		this._SendInviteFriendSuccessHandler = null;
	}
	
	public void setSendInviteFriendErrorHandler(Handler SendInviteFriendErrorHandler) {
		this._SendInviteFriendErrorHandler = SendInviteFriendErrorHandler;
	}
	public void removeSendInviteFriendErrorHandler() {
		this._SendInviteFriendErrorHandler = null;
	}
	
	/**
	 * This function send an invite to a friend	 
	 * and sends a ResultGenericObject to the success or error handler
	 */
	public void SendInviteFriend(String sProfileGUID, String sEmail, String sPassword, String sInviteFirstName, String sInviteLastName, String sInviteEmail, String sLanguage){
		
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
						
						if(_SendInviteFriendErrorHandler != null){
							Message ResponseMessageError = Message.obtain(_SendInviteFriendErrorHandler, 0, objResultGenericObject);
							_SendInviteFriendErrorHandler.sendMessage(ResponseMessageError);
						}
						break;
			        case OSURLOperation.OSURLOPT_DID_SUCCEED:					
						
						String result = (String)msg.obj;
					
						// The parse failure text is kept here for the error branch, as in
						// GetAffiliateLink.
						String sErrorMessage = null;
						JSONArray objJSONResult = null;
						try {
							objJSONResult = new JSONArray(result);
						} catch (JSONException e) {
							sErrorMessage = "INTERNAL ERROR : " + e.getMessage();							
						}
						
						if(objJSONResult != null){
							
							JSONObject objJSONObject = null;
							try {
								// An empty array leaves objJSONObject null, which makes granted
								// false and the message "", so the error handler is chosen.
								objJSONObject = objJSONResult.getJSONObject(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// The server's GRANTED flag is copied into the result and then read
							// back to pick the Handler. Both Handlers therefore receive the same
							// object, carrying the server's MESSAGE.
							objResultGenericObject.setGranted(getJSONGranted(objJSONObject));
							objResultGenericObject.setMessage(getJSONMessage(objJSONObject));
							
							if(objResultGenericObject.getGranted()){
								if(_SendInviteFriendSuccessHandler != null){									
									Message ResponseMessageSucceed = Message.obtain(_SendInviteFriendSuccessHandler, 1, objResultGenericObject);
									_SendInviteFriendSuccessHandler.sendMessage(ResponseMessageSucceed);
								}
							}else{//if(objResultGenericObject.getGranted())
								if(_SendInviteFriendErrorHandler != null){									
									Message ResponseMessageError = Message.obtain(_SendInviteFriendErrorHandler, 0, objResultGenericObject);
									_SendInviteFriendErrorHandler.sendMessage(ResponseMessageError);
								}
							}
						}else{ //if(objJSONResult != null)
							if(_SendInviteFriendErrorHandler != null){
								objResultGenericObject.setGranted(false);
								objResultGenericObject.setMessage(sErrorMessage);
								Message ResponseMessageError = Message.obtain(_SendInviteFriendErrorHandler, 0, objResultGenericObject);
								_SendInviteFriendErrorHandler.sendMessage(ResponseMessageError);
							}
						}
			            break; 					
				}
						
			}			
		};
		
		// Each placeholder must match its replace call character for character; a placeholder with
		// no matching call is sent literally.
		String sUrl = "https://survey-panel.example/json/jInvite.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&LMID=[PROFILEGUID]&FIRSTNAME=[INVITE_FIRSTNAME]&LastNAme=[INVITE_LASTTNAME]&EMAILINVITE=[INVITE_EMAIL]&MODEL=[DEVICEMODEL]";
		
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
		// The invitee's names and address are encoded like the other fields. For example, a name
		// with a space is sent with + in its place.
		sUrl = sUrl.replace("[INVITE_FIRSTNAME]", URLEncoder.encode(sInviteFirstName));
		sUrl = sUrl.replace("[INVITE_LASTTNAME]", URLEncoder.encode(sInviteLastName));
		sUrl = sUrl.replace("[INVITE_EMAIL]", URLEncoder.encode(sInviteEmail));
		sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(Build.MODEL));
		
		OSURLOperation objOSURLOperation = new OSURLOperation(APIResponseHandler);
		// The password goes in the body of a POST, out of the URL that servers and proxies log
		objOSURLOperation.post(sUrl, "PASSWORD=" + URLEncoder.encode(sPassword));
		
	}
	
	//UTILS - START
	private String getJSONMessage(JSONObject objJSONObject){
		// Returns "" when the object is null or MESSAGE is absent or JSON null, so callers never
		// get null from here. A read failure returns the exception text instead.
		String sReturn = "";
		try {
			if(objJSONObject != null && !objJSONObject.isNull("MESSAGE"))
				sReturn = objJSONObject.getString("MESSAGE"); 
		} catch (JSONException e) {
			sReturn = e.getMessage();
		}
		return sReturn;
	}
	
	/**
	 * Returns true only when GRANTED, upper-cased, equals "Y". So "y" and "Y" give true, "N" or
	 * any other text gives false, and a missing key is logged and gives false.
	 */
	private boolean getJSONGranted(JSONObject objJSONObject){
		
		boolean bReturn = false;
		
		// an empty response array leaves no object to read
		if(objJSONObject == null){
			return bReturn;
		}
		
		try {
			if(objJSONObject.getString("GRANTED").toUpperCase().equals("Y")){
				bReturn = true;
			}else{
				bReturn = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bReturn;
		
	}
	//UTILS - ENDS	
	
}
