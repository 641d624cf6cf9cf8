/*
 * Requests four JSON feeds from a web service and turns each reply into a List of SurveyData
 * objects. Each feed has two fields holding Handlers that the caller registers: one for success
 * and one for errors. A public request method builds a URL from its arguments and the device
 * model. It passes that URL to OSURLOperation together with a private reply Handler, which parses
 * the body when it arrives. A parsed JSON array goes to the success Handler as a List with what 1;
 * a connection failure or a body that will not parse goes to the error Handler as a
 * ResultGenericObject with what 0.
 */
package os.android.applications.legerweb.controller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.android.applications.legerweb.model.SurveyData;
import os.android.applications.legerweb.operations.OSURLOperation;

/**
 * One instance can run all four requests, and each feed has its own pair of Handler fields, so
 * registering a Handler for one feed never affects replies from another.
 */
public class SurveyController
{

	private Context _context = null;

	public SurveyController(Context objContext)
	{
		_context = objContext;
	}

	// GetDailyQuiz Start ---------------------------------------------------------------------------------------------------------------------------------------------------------

	private Handler _GetDailyQuizSuccessHandler;

	/**
	 * The Handler is only stored here; the reply Handler built in GetDailyQuiz reads this field
	 * when the response arrives, so a Handler set after the request but before the reply still
	 * receives it.
	 */
	public void setGetDailyQuizSuccessHandler(Handler GetDailyQuizSuccessHandler)
	{
		_GetDailyQuizSuccessHandler = GetDailyQuizSuccessHandler;
	}

	/**
	 * With the field null, a reply arriving later is dropped without notice; nothing here stops
	 * the request itself.
	 */
	public void removeGetDailyQuizSuccessHandler()
	{
		_GetDailyQuizSuccessHandler = null;
	}

	/**
	 * Read by the reply Handler both for connection failures and for replies that are not a JSON
	 * array.
	 */
	private Handler _GetDailyQuizErrorHandler;

	public void setGetDailyQuizErrorHandler(Handler GetDailyQuizErrorHandler)
	{
		_GetDailyQuizErrorHandler = GetDailyQuizErrorHandler;
	}

	public void removeGetDailyQuizErrorHandler()
	{
		_GetDailyQuizErrorHandler = null;
	}

	/**
	 * Only the password goes in the POST body; the other values fill the query string.
	 * URLEncoder.encode throws on null, so none of the four arguments may be null. The reply
	 * Handler is created with new Handler(), which binds it to the calling thread's Looper, so
	 * this must be called from a thread that has one.
	 */
	public void GetDailyQuiz(String sProfileGUID, String sEmail, String sPassword, String sLanguage)
	{
		// Prepare the handle where to send the Message
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				// A new result object is made for each reply, so error text from one reply never
				// carries over into another.
				ResultGenericObject objResultGenericObject = new ResultGenericObject();

				// Only the two OSURLOperation codes are handled; any other what value falls
				// through the switch, and neither caller Handler hears anything.
				switch (message.what)
				{
				// Connection Error
				case OSURLOperation.OSURLOPT_DID_ERROR:
				{
					// The error code is expected to carry the Exception in obj; its message
					// becomes the text the error Handler receives, with granted set to false.
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					objResultGenericObject.setGranted(false);
					objResultGenericObject.setMessage(e.getMessage());

					// Handle User Errors
					if (_GetDailyQuizErrorHandler != null)
					{
						// what 0 marks an error and obj is the ResultGenericObject; success
						// replies use what 1 with a List in obj.
						Message ResponseMessageError = Message.obtain(_GetDailyQuizErrorHandler, 0, objResultGenericObject);
						_GetDailyQuizErrorHandler.sendMessage(ResponseMessageError);
					}

					break;
				}

				// Normal Message response (from the web service call)
				case OSURLOperation.OSURLOPT_DID_SUCCEED:
				{
					String response = (String) message.obj;

					// Prepare the objJSONResult container
					JSONArray objJSONResult = null;

					// Try to transform the JSON string response to a JSON object
					try
					{
						// A body that is not a JSON array, such as a single object or an HTML
						// page, throws here. objJSONResult then stays null and the error Handler
						// gets the INTERNAL ERROR text; granted is not set on that path.
						objJSONResult = new JSONArray(response);
					}
					catch (JSONException e1)
					{

						objResultGenericObject.setMessage("INTERNAL ERROR : " + e1.getMessage());
					}

					// We have JSON result response if we come this far
					if (objJSONResult != null)
					{
						// Prepare the object to return
						List<SurveyData> objAllDailyQuiz = new Vector<SurveyData>();

						// Loop through each item in the result

						for (int iCompteur = 0; iCompteur < objJSONResult.length(); iCompteur++)
						{
							// Each element is parsed inside its own try, so one bad element is
							// logged and skipped while the rest of the array is still returned. An
							// empty array yields an empty list sent to the success Handler, not an
							// error.
							try
							{
								JSONObject objSingleJSONResult;
								objSingleJSONResult = (JSONObject) objJSONResult.get(iCompteur);

								// Verify if the item is not NULL
								if (objSingleJSONResult != null)
								{
									SurveyData objSingleSurvey = new SurveyData();

									try
									{
										// A missing TOPIC throws JSONException, which the empty
										// catch swallows, so the survey is still added with its
										// subject unset. Each <br> becomes a line break, e.g.
										// "Quiz<br>today" becomes two lines.
										objSingleSurvey.setSubject(objSingleJSONResult.getString("TOPIC").replace("<br>", "\n"));
									}
									catch (Exception e)
									{
									}
									try
									{
										// Each field has its own catch, so a missing LINK does not
										// discard the subject already set.
										objSingleSurvey.setUrl(objSingleJSONResult.getString("LINK"));
									}
									catch (Exception e)
									{
									}

									// The survey is added even when both fields failed, so the
									// list holds one entry for every object element in the array.
									objAllDailyQuiz.add(objSingleSurvey);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						// Handle User Response
						if (_GetDailyQuizSuccessHandler != null)
						{
							// The list goes out as the Message obj; it is built new for each reply
							// and the controller keeps no reference to it.
							Message ResponseMessageSucceed = Message.obtain(_GetDailyQuizSuccessHandler, 1, objAllDailyQuiz);
							_GetDailyQuizSuccessHandler.sendMessage(ResponseMessageSucceed);
						}

					}
					// No JSON 
					else
					{
						// Handle User Errors
						if (_GetDailyQuizErrorHandler != null)
						{
							// Reached only when parsing failed, so the result object carries the
							// parse error text.
							Message ResponseMessageError = Message.obtain(_GetDailyQuizErrorHandler, 0, objResultGenericObject);
							_GetDailyQuizErrorHandler.sendMessage(ResponseMessageError);
						}
					}

					break;
				}

				}

			}
		};

		// Prepare the URL where to get the JSON Feed
		String sUrl = "https://surveys.example/json/jdailyquiz.asp?L=[LANGUAGE]&LMID=[PROFILEGUID]&EMAIL=[EMAIL]&Model=[DEVICEMODEL]";

		// Replace Parameters in the URL
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
		// The model comes from the device itself, so callers never pass it.
		sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(android.os.Build.MODEL));

		// Prepare the URL Operation
		OSURLOperation objOSURLOperation = new OSURLOperation(handler);

		// Launch the POST URL Operation: the password goes in its body, out of the URL that servers and proxies log
		objOSURLOperation.post(sUrl, "PASSWORD=" + URLEncoder.encode(sPassword));

	}
	// GetDailyQuiz End-----------------------------------------------------------------------------------------------------------------------------------------------------------

	// GetSurveyPending Start------------------------------------------------------------------------------------------------------------------------------------------------------

	private Handler _GetSurveyPendingSuccessHandler;

	/**
	 * Read by the GetSurveyPending reply Handler when the response arrives, not when the request
	 * is made.
	 */
	public void setGetSurveyPendingSuccessHandler(Handler GetSurveyPendingSuccessHandler)
	{
		_GetSurveyPendingSuccessHandler = GetSurveyPendingSuccessHandler;
	}

	/**
	 * Clearing the field drops any pending reply that arrives afterward.
	 */
	public void removeGetSurveyPendingSuccessHandler()
	{
		_GetSurveyPendingSuccessHandler = null;
	}

	private Handler _GetSurveyPendingErrorHandler;

	public void setGetSurveyPendingErrorHandler(Handler GetSurveyPendingErrorHandler)
	{
		_GetSurveyPendingErrorHandler = GetSurveyPendingErrorHandler;
	}

	public void removeGetSurveyPendingErrorHandler()
	{
		_GetSurveyPendingErrorHandler = null;
	}

	/**
	 * Same request and reply flow as GetDailyQuiz, but over GET and without a password. Longitude
	 * and latitude are the only arguments allowed to be null; the other three are encoded without
	 * a check.
	 */
	public void GetSurveyPending(String sProfileGUID, String sEmail, String sLanguage, String sLongitude, String sLatitude)
	{
		// Prepare the handle where to send the Message
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				ResultGenericObject objResultGenericObject = new ResultGenericObject();

				switch (message.what)
				{
				// Connection Error
				case OSURLOperation.OSURLOPT_DID_ERROR:
				{
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					objResultGenericObject.setGranted(false);
					objResultGenericObject.setMessage(e.getMessage());

					// Handle User Errors
					if (_GetSurveyPendingErrorHandler != null)
					{
						Message ResponseMessageError = Message.obtain(_GetSurveyPendingErrorHandler, 0, objResultGenericObject);
						_GetSurveyPendingErrorHandler.sendMessage(ResponseMessageError);
					}

					break;
				}

				// Normal Message response (from the web service call)
				case OSURLOperation.OSURLOPT_DID_SUCCEED:
				{
					String response = (String) message.obj;

					// Prepare the objJSONResult container
					JSONArray objJSONResult = null;

					// Try to transform the JSON string response to a JSON object
					try
					{
						// On failure the error Handler gets the INTERNAL ERROR text, exactly as in
						// the daily quiz reply.
						objJSONResult = new JSONArray(response);
					}
					catch (JSONException e1)
					{

						objResultGenericObject.setMessage("INTERNAL ERROR : " + e1.getMessage());
					}

					// We have JSON result response if we come this far
					if (objJSONResult != null)
					{
						// Prepare the object to return
						List<SurveyData> objAllSurveysPending = new Vector<SurveyData>();

						// Loop through each item in the result

						for (int iCompteur = 0; iCompteur < objJSONResult.length(); iCompteur++)
						{
							try
							{
								JSONObject objSingleJSONResult;
								objSingleJSONResult = (JSONObject) objJSONResult.get(iCompteur);

								// Verify if the item is not NULL
								if (objSingleJSONResult != null)
								{
									Date Now = new Date();

									SurveyData objSingleSurvey = new SurveyData();

									try
									{
										// CODESURVEY becomes the survey's GUID; as with every
										// field here, a missing key leaves it unset and the survey
										// is still listed.
										objSingleSurvey.setGUID(objSingleJSONResult.getString("CODESURVEY"));
									}
									catch (Exception e)
									{
									}

									try
									{
										objSingleSurvey.setUrl(objSingleJSONResult.getString("LINK"));
									}
									catch (Exception e)
									{
									}

									try
									{
										objSingleSurvey.setSubject(objSingleJSONResult.getString("TOPIC").replace("<br>", "\n"));
									}
									catch (Exception e)
									{
									}

									try
									{
										// getInt accepts a JSON number or a numeric string, so 5
										// and "5" both give 5; a non-numeric value throws and
										// leaves the count unset.
										objSingleSurvey.setChancesQty(objSingleJSONResult.getInt("CHANCES"));
									}
									catch (Exception e)
									{
									}

									try
									{
										objSingleSurvey.setDollarsQty(objSingleJSONResult.getInt("DOLLARS"));
									}
									catch (Exception e)
									{
									}

									try
									{
										// LOQ is stored as the duration in minutes and goes
										// through the same integer conversion as CHANCES and
										// DOLLARS.
										objSingleSurvey.setDurationInMinutes(objSingleJSONResult.getInt("LOQ"));
									}
									catch (Exception e)
									{
									}

									// The survey is added whatever subset of the six fields was
									// read.
									objAllSurveysPending.add(objSingleSurvey);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						// Handle User Response
						if (_GetSurveyPendingSuccessHandler != null)
						{
							Message ResponseMessageSucceed = Message.obtain(_GetSurveyPendingSuccessHandler, 1, objAllSurveysPending);
							_GetSurveyPendingSuccessHandler.sendMessage(ResponseMessageSucceed);
						}

					}
					// No JSON 
					else
					{
						// Handle User Errors
						if (_GetSurveyPendingErrorHandler != null)
						{
							Message ResponseMessageError = Message.obtain(_GetSurveyPendingErrorHandler, 0, objResultGenericObject);
							_GetSurveyPendingErrorHandler.sendMessage(ResponseMessageError);
						}
					}

					break;
				}

				}

			}
		};

		// Prepare the URL where to get the JSON Feed
		String sUrl = "https://surveys.example/json/JMysurveys.asp?L=[LANGUAGE]&LMID=[PROFILEGUID]&EMAIL=[EMAIL]&Model=[DEVICEMODEL]&LONGI=[LONGITUDE],[LATITUDE]";

		// Replace Parameters in the URL
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
		sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(android.os.Build.MODEL));
		// A null coordinate becomes the literal 0, so with both missing the query ends in
		// LONGI=0,0. Both coordinates share one parameter, joined by the template's comma: -73.5
		// and 45.5 give LONGI=-73.5,45.5, because encoding leaves - and . unchanged.
		if (sLongitude != null)
			sUrl = sUrl.replace("[LONGITUDE]", URLEncoder.encode(sLongitude));
		else
			sUrl = sUrl.replace("[LONGITUDE]", "0");

		// Latitude is checked on its own, so a known longitude with a missing latitude gives, for
		// example, LONGI=-73.5,0.
		if (sLatitude != null)
			sUrl = sUrl.replace("[LATITUDE]", URLEncoder.encode(sLatitude));
		else
			sUrl = sUrl.replace("[LATITUDE]", "0");

		// Prepare the URL Operation
		OSURLOperation objOSURLOperation = new OSURLOperation(handler);

		// Launch the GET URL Operation
		objOSURLOperation.get(sUrl);

	}
	// GetSurveyPending End------------------------------------------------------------------------------------------------------------------

	// GetSurveyHistory Start------------------------------------------------------------------------------------------------------------------------------------------------------

	private Handler _GetSurveyHistorySuccessHandler;

	/**
	 * Read by the GetSurveyHistory reply Handler only when the response arrives.
	 */
	public void setGetSurveyHistorySuccessHandler(Handler GetSurveyHistorySuccessHandler)
	{
		_GetSurveyHistorySuccessHandler = GetSurveyHistorySuccessHandler;
	}

	/**
	 * After this, a later history reply is parsed and then discarded.
	 */
	public void removeGetSurveyHistorySuccessHandler()
	{
		_GetSurveyHistorySuccessHandler = null;
	}

	private Handler _GetSurveyHistoryErrorHandler;

	public void setGetSurveyHistoryErrorHandler(Handler GetSurveyHistoryErrorHandler)
	{
		_GetSurveyHistoryErrorHandler = GetSurveyHistoryErrorHandler;
	}

	public void removeGetSurveyHistoryErrorHandler()
	{
		_GetSurveyHistoryErrorHandler = null;
	}

	/**
	 * Same flow as GetSurveyPending over GET, but without coordinates. Each history entry gets a
	 * date string and an approval state instead of a link and a duration.
	 */
	public void GetSurveyHistory(String sProfileGUID, String sEmail, String sLanguage)
	{
		// Prepare the handle where to send the Message
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				ResultGenericObject objResultGenericObject = new ResultGenericObject();

				switch (message.what)
				{
				// Connection Error
				case OSURLOperation.OSURLOPT_DID_ERROR:
				{
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					objResultGenericObject.setGranted(false);
					objResultGenericObject.setMessage(e.getMessage());

					// Handle User Errors
					if (_GetSurveyHistoryErrorHandler != null)
					{
						Message ResponseMessageError = Message.obtain(_GetSurveyHistoryErrorHandler, 0, objResultGenericObject);
						_GetSurveyHistoryErrorHandler.sendMessage(ResponseMessageError);
					}

					break;
				}

				// Normal Message response (from the web service call)
				case OSURLOperation.OSURLOPT_DID_SUCCEED:
				{
					String response = (String) message.obj;

					// Prepare the objJSONResult container
					JSONArray objJSONResult = null;

					// Try to transform the JSON string response to a JSON object
					try
					{
						objJSONResult = new JSONArray(response);
					}
					catch (JSONException e1)
					{

						objResultGenericObject.setMessage("INTERNAL ERROR : " + e1.getMessage());
					}

					// We have JSON result response if we come this far
					if (objJSONResult != null)
					{
						// Prepare the object to return
						List<SurveyData> objAllSurveysHistory = new Vector<SurveyData>();

						// Loop through each item in the result

						for (int iCompteur = 0; iCompteur < objJSONResult.length(); iCompteur++)
						{
							try
							{
								JSONObject objSingleJSONResult;
								objSingleJSONResult = (JSONObject) objJSONResult.get(iCompteur);

								// Verify if the item is not NULL
								if (objSingleJSONResult != null)
								{
									Date Now = new Date();

									SurveyData objSingleSurvey = new SurveyData();

									try
									{
										// CODESURVEY fills the GUID here too, so entries from the
										// pending and history feeds carry the same kind of
										// identifier.
										objSingleSurvey.setGUID(objSingleJSONResult.getString("CODESURVEY"));
									}
									catch (Exception e)
									{
									}

									try
									{
										objSingleSurvey.setSubject(objSingleJSONResult.getString("TOPIC").replace("<br>", "\n"));
									}
									catch (Exception e)
									{
									}

									try
									{
										objSingleSurvey.setChancesQty(objSingleJSONResult.getInt("CHANCES"));
									}
									catch (Exception e)
									{
									}

									try
									{
										objSingleSurvey.setDollarsQty(objSingleJSONResult.getInt("DOLLARS"));
									}
									catch (Exception e)
									{
									}

									try
									{
										// DATE is stored as the raw string from the feed; nothing
										// here parses or checks its format.
										objSingleSurvey.setDate(objSingleJSONResult.getString("DATE"));
									}
									catch (Exception e)
									{
									}

									try
									{
										// toUpperCase makes the test case-insensitive, so N or n
										// marks the survey approved and honored. Any other value,
										// such as Y or an empty string, marks it as still in
										// approval. A missing INPROCESS key throws, so the state
										// stays unset.
										if (objSingleJSONResult.getString("INPROCESS").toUpperCase().equals("N"))
											objSingleSurvey.setInProcessState(SurveyData.InProcessStates.APPROVED_AND_HONORED);
										else
											objSingleSurvey.setInProcessState(SurveyData.InProcessStates.APPROVAL_IN_PROGRESS);
									}
									catch (Exception e)
									{
									}

									// Entries are added whether or not the state was set, so
									// callers must allow for a SurveyData without one.
									objAllSurveysHistory.add(objSingleSurvey);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						// Handle User Response
						if (_GetSurveyHistorySuccessHandler != null)
						{
							// If no success Handler is registered, the parsed history list is
							// discarded.
							Message ResponseMessageSucceed = Message.obtain(_GetSurveyHistorySuccessHandler, 1, objAllSurveysHistory);
							_GetSurveyHistorySuccessHandler.sendMessage(ResponseMessageSucceed);
						}

					}
					// No JSON 
					else
					{
						// Handle User Errors
						if (_GetSurveyHistoryErrorHandler != null)
						{
							Message ResponseMessageError = Message.obtain(_GetSurveyHistoryErrorHandler, 0, objResultGenericObject);
							_GetSurveyHistoryErrorHandler.sendMessage(ResponseMessageError);
						}
					}

					break;
				}

				}

			}
		};

		// Prepare the URL where to get the JSON Feed
		String sUrl = "https://surveys.example/json/JMysurveysHistory.asp?L=[LANGUAGE]&LMID=[PROFILEGUID]&EMAIL=[EMAIL]&Model=[DEVICEMODEL]";

		// Replace Parameters in the URL
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
		sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(android.os.Build.MODEL));
		// Prepare the URL Operation
		OSURLOperation objOSURLOperation = new OSURLOperation(handler);

		// Launch the GET URL Operation
		objOSURLOperation.get(sUrl);

	}
	// GetSurveyHistory End-----------------------------------------------------------------------------------------------------------------------------------------------------------

	// GetSurveyResults Start------------------------------------------------------------------------------------------------------------------------------------------------------

	private Handler _GetSurveyResultsSuccessHandler;

	/**
	 * Read by the GetSurveyResults reply Handler when the response arrives.
	 */
	public void setGetSurveyResultsSuccessHandler(Handler GetSurveyResultsSuccessHandler)
	{
		_GetSurveyResultsSuccessHandler = GetSurveyResultsSuccessHandler;
	}

	public void removeGetSurveyResultsSuccessHandler()
	{
		_GetSurveyResultsSuccessHandler = null;
	}

	private Handler _GetSurveyResultsErrorHandler;

	public void setGetSurveyResultsErrorHandler(Handler GetSurveyResultsErrorHandler)
	{
		_GetSurveyResultsErrorHandler = GetSurveyResultsErrorHandler;
	}

	/**
	 * Clearing the field drops later error replies for this feed.
	 */
	public void removeGetSurveyResultsErrorHandler()
	{
		_GetSurveyResultsErrorHandler = null;
	}

	/**
	 * Same flow over GET. The reply elements use TITLE and BUDY rather than TOPIC and also carry
	 * an image URL, so the keys read in the reply Handler differ from the other three feeds.
	 */
	public void GetSurveyResults(String sProfileGUID, String sEmail, String sLanguage)
	{
		// Prepare the handle where to send the Message
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				ResultGenericObject objResultGenericObject = new ResultGenericObject();

				switch (message.what)
				{
				// Connection Error
				case OSURLOperation.OSURLOPT_DID_ERROR:
				{
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					objResultGenericObject.setGranted(false);
					objResultGenericObject.setMessage(e.getMessage());

					// Handle User Errors
					if (_GetSurveyResultsErrorHandler != null)
					{
						Message ResponseMessageError = Message.obtain(_GetSurveyResultsErrorHandler, 0, objResultGenericObject);
						_GetSurveyResultsErrorHandler.sendMessage(ResponseMessageError);
					}

					break;
				}

				// Normal Message response (from the web service call)
				case OSURLOperation.OSURLOPT_DID_SUCCEED:
				{
					String response = (String) message.obj;

					// Prepare the objJSONResult container
					JSONArray objJSONResult = null;

					// Try to transform the JSON string response to a JSON object
					try
					{
						objJSONResult = new JSONArray(response);
					}
					catch (JSONException e1)
					{

						objResultGenericObject.setMessage("INTERNAL ERROR : " + e1.getMessage());
					}

					// We have JSON result response if we come this far
					if (objJSONResult != null)
					{
						// Prepare the object to return
						List<SurveyData> objAllSurveysResults = new Vector<SurveyData>();

						// Loop through each item in the result

						for (int iCompteur = 0; iCompteur < objJSONResult.length(); iCompteur++)
						{
							try
							{
								JSONObject objSingleJSONResult;
								objSingleJSONResult = (JSONObject) objJSONResult.get(iCompteur);

								// Verify if the item is not NULL
								if (objSingleJSONResult != null)
								{
									SurveyData objSingleSurvey = new SurveyData();

									try
									{
										// TITLE fills the same subject field that TOPIC fills in
										// the other feeds, with the same <br> to newline
										// conversion.
										objSingleSurvey.setSubject(objSingleJSONResult.getString("TITLE").replace("<br>", "\n"));
									}
									catch (Exception e)
									{
									}
									try
									{
										// BUDY becomes the description and also has each <br>
										// turned into a newline.
										objSingleSurvey.setDescription(objSingleJSONResult.getString("BUDY").replace("<br>", "\n"));
									}
									catch (Exception e)
									{
									}
									try
									{
										objSingleSurvey.setUrl(objSingleJSONResult.getString("LINK"));
									}
									catch (Exception e)
									{
									}
									try
									{
										// IMAGE is kept as a string; nothing here fetches or
										// checks it.
										objSingleSurvey.setImageUrl(objSingleJSONResult.getString("IMAGE"));
									}
									catch (Exception e)
									{
									}
									try
									{
										// DATE is passed through as the raw string, as in the
										// history feed.
										objSingleSurvey.setDate(objSingleJSONResult.getString("DATE"));
									}
									catch (Exception e)
									{
									}

									objAllSurveysResults.add(objSingleSurvey);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						// Handle User Response
						if (_GetSurveyResultsSuccessHandler != null)
						{
							// If no success Handler is registered, the parsed results list is
							// discarded.
							Message ResponseMessageSucceed = Message.obtain(_GetSurveyResultsSuccessHandler, 1, objAllSurveysResults);
							_GetSurveyResultsSuccessHandler.sendMessage(ResponseMessageSucceed);
						}

					}
					// No JSON 
					else
					{
						// Handle User Errors
						if (_GetSurveyResultsErrorHandler != null)
						{
							Message ResponseMessageError = Message.obtain(_GetSurveyResultsErrorHandler, 0, objResultGenericObject);
							_GetSurveyResultsErrorHandler.sendMessage(ResponseMessageError);
						}
					}

					break;
				}

				}

			}
		};

		// Prepare the URL where to get the JSON Feed
		String sUrl = "https://surveys.example/json/JSurveyResults.asp?L=[LANGUAGE]&EMAIL=[EMAIL]&LMID=[PROFILEGUID]&MODEL=[DEVICEMODEL]";

		// Replace Parameters in the URL
		sUrl = sUrl.replace("[LANGUAGE]", URLEncoder.encode(sLanguage));
		// The template puts EMAIL before LMID and spells MODEL in capitals, but each replace finds
		// its placeholder by name, so the order of these calls does not matter.
		sUrl = sUrl.replace("[PROFILEGUID]", URLEncoder.encode(sProfileGUID));
		sUrl = sUrl.replace("[EMAIL]", URLEncoder.encode(sEmail));
		sUrl = sUrl.replace("[DEVICEMODEL]", URLEncoder.encode(android.os.Build.MODEL));

		// Prepare the URL Operation
		OSURLOperation objOSURLOperation = new OSURLOperation(handler);

		// Launch the GET URL Operation
		objOSURLOperation.get(sUrl);

	}
}
