/*
 * Fetches the list of winners from a remote JSON service and hands it to Handlers supplied by the
 * caller. GetWinners fills a URL template with URL-encoded values, sends the password as a POST
 * body through OSURLOperation, and receives the outcome on an inner Handler. That Handler turns a
 * JSON array into WinnerData objects and sends the list to the success handler with what 1.
 * Otherwise it sends a ResultGenericObject to the error handler with what 0. Both handler fields
 * are read only when the response arrives, so a handler removed before then receives nothing.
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

import os.android.applications.legerweb.model.WinnerData;
import os.android.applications.legerweb.operations.OSURLOperation;

public class WinnerController {
	/**
	 * Receives a List<WinnerData> as message.obj with what 1; while null, successful results are
	 * dropped.
	 */
	private Handler _GetWinnersSuccessHandler; 
	public void setGetWinnersSuccessHandler(Handler GetWinnersSuccessHandler)
	{
		this._GetWinnersSuccessHandler = GetWinnersSuccessHandler;
	}
	public void removeGetWinnersSuccessHandler()
	{
		this._GetWinnersSuccessHandler = null;
	}
	/**
	 * Receives a ResultGenericObject with what 0, for both transport failures and bodies that are
	 * not a JSON array; while null, errors are dropped.
	 */
	private Handler _GetWinnersErrorHandler; 
	public void setGetWinnersErrorHandler(Handler GetWinnersErrorHandler)
	{
		this._GetWinnersErrorHandler = GetWinnersErrorHandler;
	}
	public void removeGetWinnersErrorHandler()
	{
		this._GetWinnersErrorHandler = null;
	}
	
	private Context _context = null;
	public WinnerController(Context objContext) {
		this._context = objContext;
	}
	 
	public void GetWinners(String sProfileGUID, String sEmail, String sPassword, String sLanguage)
	{
		// The no-argument Handler binds to the Looper of the thread calling GetWinners, so that
		// thread must have one, such as the main thread.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message) {
				ResultGenericObject objResultGenericObject = new ResultGenericObject();
				switch(message.what)
				{
				case OSURLOperation.OSURLOPT_DID_ERROR:
				{
					// On failure OSURLOperation puts an Exception in obj; only its message text
					// reaches the error handler.
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					objResultGenericObject.setGranted(false);
					objResultGenericObject.setMessage(e.getMessage());
					if(_GetWinnersErrorHandler != null)
					{
						Message ResponseMessageError = Message.obtain(_GetWinnersErrorHandler, 0, objResultGenericObject);
						_GetWinnersErrorHandler.sendMessage(ResponseMessageError);
					}
					break;
				}
				case OSURLOperation.OSURLOPT_DID_SUCCEED:
					JSONArray objJSONResult = null;
					String response = (String) message.obj;
					// A body that is not a JSON array leaves objJSONResult null, which sends
					// "INTERNAL ERROR : " plus the parser text to the error handler below.
					try {
						objJSONResult = new JSONArray(response);
					} catch (JSONException e1) {
						objResultGenericObject.setMessage("INTERNAL ERROR : " + e1.getMessage());
					}
					
					if(objJSONResult != null)
					{
						List<WinnerData> objAllWinners = new Vector<WinnerData>();
						
						JSONObject objSingleJSONResult = null;
						// Each element is handled on its own: a JSONException on one element is
						// printed, that element is skipped, and the loop goes on.
						for(int iCompteur = 0; iCompteur < objJSONResult.length(); iCompteur++)
						{
							try {
								objSingleJSONResult = (JSONObject) objJSONResult.get(iCompteur);
								if(objSingleJSONResult != null)
								{
									WinnerData objSingleWinner = new WinnerData();

									// Each field has its own try because getString throws on a
									// missing key. An object holding only NAME and DATE still
									// yields a winner, with the other four fields unset.
									try { objSingleWinner.setName(objSingleJSONResult.getString("NAME")); } catch(Exception error) {}
									try { objSingleWinner.setDate(objSingleJSONResult.getString("DATE")); } catch(Exception error) {}
									try { objSingleWinner.setProvince(objSingleJSONResult.getString("PROVINCE")); } catch(Exception error) {}
									try { objSingleWinner.setPrice(objSingleJSONResult.getString("PRICE")); } catch(Exception error) {}
									try { objSingleWinner.setImageUrl(objSingleJSONResult.getString("IMAGE")); } catch(Exception error) {}
									try { objSingleWinner.setNB(objSingleJSONResult.getString("NB")); } catch(Exception error) {}
									objAllWinners.add(objSingleWinner);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// An empty array still counts as success and delivers an empty list.
						if(_GetWinnersSuccessHandler != null)
						{
							Message ResponseMessageSucceed = Message.obtain(_GetWinnersSuccessHandler, 1, objAllWinners);
							_GetWinnersSuccessHandler.sendMessage(ResponseMessageSucceed);
						}
					}else{
						if(_GetWinnersErrorHandler != null)
						{
							Message ResponseMessageError = Message.obtain(_GetWinnersErrorHandler, 0, objResultGenericObject);
							_GetWinnersErrorHandler.sendMessage(ResponseMessageError);
						}
					}
					break;
				default:
					break;
				}
			}
		};

		String sUrl = "https://panel-service.example/json/JWinners.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&LMID=[PROFILEGUID]&MODEL=[DEVICEMODEL]";
		// Each placeholder gets the URL-encoded value, so a language of "fr CA" becomes "fr+CA".
		// The device model always comes from Build.MODEL, not from the caller.
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
		sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(android.os.Build.MODEL));
		
		// The password goes in the body of a POST, out of the URL that servers and proxies log
		new OSURLOperation(handler).post(sUrl, "PASSWORD=" + URLEncoder.encode(sPassword));
	}
}
