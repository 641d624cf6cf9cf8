package os.android.applications.legerweb.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseDialogListener;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.InviteController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.model.AffiliateData;
import os.android.applications.legerweb.twitter.PrepareRequestTokenActivity;
import os.android.applications.legerweb.twitter.TwitterUtils;

/**
 * A dialog with Facebook, Twitter and Cancel buttons, always built through Builder.create().
 */
public class SocialNetworkDialog extends Dialog {

	public SocialNetworkDialog(final Context context, final int theme) {
		super(context, theme);
	}

	public SocialNetworkDialog(Context context) {
		super(context);
	}

	// ******************************************************************
	public static class Builder {
		// ******************************************************************
		Context context;

		/**
		 * Used to call LegerWeb's InviteController class
		 */
		InviteController _objInviteController = null;

		/**
		 * Gets legerweb Shared Preferences datas
		 */
		LegerWebSharedPreferences _objLegerWebSharedPreferences = null;

		/**
		 * Have the url to share when user click on social network button
		 */
		String _sSurveyUrlToShare = null;

		String _sSurveyTitleToShare = null;

		// Facebook variables
		private Facebook _mFacebook;
		private AsyncFacebookRunner _mAsyncRunner;

		// Twitter variables
		SharedPreferences _mTwitterPrefs;
		/**
		 * Handler() binds to the Looper of the thread that builds this Builder, so the Builder
		 * must be constructed on a thread with a Looper (normally the UI thread), or construction
		 * throws. Tweet notifications posted here run on that thread.
		 */
		final Handler _mTwitterHandler = new Handler();

		/**
		 * Null or empty makes both buttons fetch an affiliate link instead. Listeners read this
		 * field at click time, so it can also be set after create().
		 */
		public void setSurveyUrlToShare(String sSurveyUrlToShare) {
			this._sSurveyUrlToShare = sSurveyUrlToShare;
		}

		public void setSurveyTitleToShare(String sSurveyTitleToShare) {
			this._sSurveyTitleToShare = sSurveyTitleToShare;
		}

		/**
		 * Variables
		 */
		private String positiveButtonText;
		private String negativeButtonText;
		private String message;
		private String title;
		private View contentView;

		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            the context
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(
				int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(
				int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public SocialNetworkDialog create() {
			// Must run before any button can be clicked. It creates _mFacebook, _mAsyncRunner,
			// _objInviteController and the preference objects that the click listeners use.
			// Calling it again replaces them.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final SocialNetworkDialog dialog = new SocialNetworkDialog(context,
					R.style.Dialog);

			View layout = inflater.inflate(R.layout.social_network_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set a transparent background
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			Button _FacebookButton = (Button) layout
					.findViewById(R.id.FacebookButton);
			Button _TwitterButton = (Button) layout
					.findViewById(R.id.TwitterButton);
			Button _CancelButton = (Button) layout
					.findViewById(R.id.CancelButton);

			/**
			 * Facebook Init Objects
			 */
			_mFacebook = new Facebook(
					ConfigFile.FACEBOOK_APP_ID,
					R.drawable.facebook_icon);
			_mAsyncRunner = new AsyncFacebookRunner(_mFacebook);

			/**
			 * Legerweb Init Objects
			 */
			_objLegerWebSharedPreferences = new LegerWebSharedPreferences(
					context);
			_objInviteController = new InviteController(context);

			/**
			 * 1- Clic Facebook button, if _sSurveyUrlToShare is valid just open
			 * a share dialog on facebook, else must obtain the url to share by
			 * using AffiliateLink webservice
			 */
			_FacebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a URL already set, the link is shared directly, using the survey title
					// as the caption. Otherwise an affiliate link is requested first, and the
					// result arrives in getAffiliateLinkForFacebookSuccessHandler.
					if (_sSurveyUrlToShare != null
							&& _sSurveyUrlToShare.length() > 0) {
						String sUrlToSendToFacebook = _sSurveyUrlToShare;
						String sHyperlinkCaption = _sSurveyTitleToShare;
						String sTitle = "";
						String sFacebookMessage = "";
						SendLinkToFacebook(sUrlToSendToFacebook,
								sHyperlinkCaption, sTitle, sFacebookMessage);
					} else {
						// Show a loading popup dialog on the screen
						ShowProgressDialog();

						// Register appropriate message handler
						_objInviteController
								.setGetAffiliateLinkSuccessHandler(getAffiliateLinkForFacebookSuccessHandler());
						_objInviteController
								.setGetAffiliateLinkErrorHandler(getGenericErrorHandler());

						// Call method to get LegerWeb Invite AffiliateLinks
						String sUserGUID = _objLegerWebSharedPreferences
								.getCurrentProfileGUID();
						String sLogin = _objLegerWebSharedPreferences
								.getCurrentEmail();
						String sPassword = _objLegerWebSharedPreferences
								.getCurrentPassword();
						String sLanguageCode = LocalisationHelper
								.GetCurrentLanguageCode();
						// Both handlers are registered before this call so the web service reply
						// has a target. Whichever handler fires removes both, so the Facebook and
						// Twitter buttons can each register their own pair on the next click.
						_objInviteController.GetAffiliateLink(sUserGUID,
								sLogin, sPassword, sLanguageCode);
					}
				}
			});

			// The same default preferences store is read by TwitterUtils.isAuthenticated and
			// cleared by clearTwitterCredentials.
			_mTwitterPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			_TwitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_sSurveyUrlToShare != null
							&& _sSurveyUrlToShare.length() > 0) {
						String sTwitterMessage = context
								.getString(R.string.results_share_twitter_message_content);
						// With no title, the placeholder is still replaced by "" so the literal
						// token never reaches the tweet. For example, "<legerweb:ResultTitle>
						// <legerweb:ResultUrl>" with no title and URL "u" becomes " u".
						if (_sSurveyTitleToShare != null
								&& _sSurveyTitleToShare.length() > 0) {
							sTwitterMessage = sTwitterMessage.replace(
									"<legerweb:ResultTitle>",
									_sSurveyTitleToShare);
						} else {
							sTwitterMessage = sTwitterMessage.replace(
									"<legerweb:ResultTitle>", "");
						}
						sTwitterMessage = sTwitterMessage.replace(
								"<legerweb:ResultUrl>", _sSurveyUrlToShare);
						SendLinkToTwitter(_sSurveyUrlToShare, sTwitterMessage);
					} else {
						// Show a loading popup dialog on the screen
						ShowProgressDialog();

						// Register appropriate message handler
						_objInviteController
								.setGetAffiliateLinkSuccessHandler(getAffiliateLinkForTwitterSuccessHandler());
						_objInviteController
								.setGetAffiliateLinkErrorHandler(getGenericErrorHandler());

						// Call method to get LegerWeb Invite AffiliateLinks
						String sUserGUID = _objLegerWebSharedPreferences
								.getCurrentProfileGUID();
						String sLogin = _objLegerWebSharedPreferences
								.getCurrentEmail();
						String sPassword = _objLegerWebSharedPreferences
								.getCurrentPassword();
						String sLanguageCode = LocalisationHelper
								.GetCurrentLanguageCode();
						_objInviteController.GetAffiliateLink(sUserGUID,
								sLogin, sPassword, sLanguageCode);
					}
				}
			});

			_CancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}

		// ****************************************************************************************
		// ***   ProgressDialog
		// ****************************************************************************************
		ProgressDialog _objProgressDialog;
		/**
		 * Creates and shows a dialog only when none is showing, so repeated clicks before a reply
		 * do not stack dialogs, and one cancelled with Back is replaced.
		 */
		final void ShowProgressDialog() {
			if (_objProgressDialog == null || !_objProgressDialog.isShowing()) {
				_objProgressDialog = new ProgressDialog(context);
				_objProgressDialog
						.setMessage(context
								.getString(R.string.ProgressDialogMessage));
				_objProgressDialog.show();
			}
		}
		// Hide the loading popup dialog on the screen
		final void HideProgressDialog() {
			// The reference is cleared only after dismissing a dialog that is showing, so the next
			// ShowProgressDialog creates a fresh one.
			if (_objProgressDialog != null && _objProgressDialog.isShowing()) {
				_objProgressDialog.dismiss();
				_objProgressDialog = null;
			}
		}

		/**
		 * Display a Dialog box on the screen
		 */
		final void ShowDialogBoxMessage(String sTitle, String sErrorMessage) {
			// Any failure while building or showing the alert is swallowed, and no message
			// appears.
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				// Set the title
				if (sTitle != null && sTitle.length() > 0) {
					builder.setTitle(sTitle);
				}

				// Set the message to display
				if (sErrorMessage != null && sErrorMessage.length() > 0) {
					builder.setMessage(sErrorMessage);
				}
				// Back also closes the box, in addition to OK.
				builder.setCancelable(true);

				// Add button OK, and a listener to handle when the dialog box
				// is closed
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				// Display the Alert window
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception ex) {
			}
		}

		// ******************************************************************************************************************
		// ***   Launch Facebook activity OR retrieve the AffiliateLink for
		// facebook
		// ******************************************************************************************************************
		final Handler getAffiliateLinkForFacebookSuccessHandler() {
			Handler AffiliateLinkSuccessHandler = new Handler() {
				public void handleMessage(Message message) {
					AffiliateData objSingleAffiliateData = (AffiliateData) message.obj;

					// Handlers are detached before anything else, so a later click from either
					// button starts from an empty registration and does not receive this reply
					// again.
					_objInviteController
							.removeGetAffiliateLinkSuccessHandler();
					_objInviteController.removeGetAffiliateLinkErrorHandler();

					HideProgressDialog();

					/**
					 * Send the AffiliateLink to the Facebook module
					 */
					String sFacebookMessage = context
							.getString(R.string.invite_from_social_network_facebook_message_content);
					// The affiliate link becomes the Facebook "link" parameter. The fixed invite
					// text becomes the description.
					String sUrlToSendToFacebook = objSingleAffiliateData
							.getAffiliateLink();
					String sHyperlinkCaption = "";
					String sTitle = "";
					SendLinkToFacebook(sUrlToSendToFacebook,
							sHyperlinkCaption, sTitle, sFacebookMessage);
				}
			};

			return AffiliateLinkSuccessHandler;
		}

		final void SendLinkToFacebook(String sUrlToSendToFacebook,
				String sHyperlinkCaption, String sTitle,
				String sFacebookMessage) {
			try {
				/**
				 * 
				 * caption: the caption of the link (appears beneath the link
				 * name) name: the name of the link description: the description
				 * of the link (appears beneath the link caption) link: the link
				 * attached to this post
				 */
				Bundle parameters = new Bundle();
				// Null or empty values are left out of the Bundle rather than sent as empty
				// strings. The direct share path therefore never sends "name" or "description",
				// and the affiliate path never sends "caption" or "name".
				if (sHyperlinkCaption != null && sHyperlinkCaption.length() > 0) {
					parameters.putString("caption", sHyperlinkCaption);
				}
				if (sTitle != null && sTitle.length() > 0) {
					parameters.putString("name", sTitle);
				}
				if (sFacebookMessage != null && sFacebookMessage.length() > 0) {
					parameters.putString("description", sFacebookMessage);
				}

				if (sUrlToSendToFacebook != null
						&& sUrlToSendToFacebook.length() > 0) {
					parameters.putString("link", sUrlToSendToFacebook);
				}

				// The "feed" dialog reports its result to FB_PostWall_DialogListener.
				_mFacebook.dialog(context, "feed", parameters,
						new FB_PostWall_DialogListener());
			} catch (Exception ex) {
				Toast
						.makeText(
								context,
								context
										.getString(
												R.string.invite_from_social_network_facebook_internal_error_message)
										.replace("<legerweb:FacebookError>",
												ex.getMessage() != null ? ex.getMessage() : ex.toString()), Toast.LENGTH_LONG)
						.show();
			}
		}

		// Facebook class callback to get the result when wall post is send
		public class FB_PostWall_DialogListener extends BaseDialogListener {
			@Override
			public void onComplete(Bundle values) {
				// Only a returned post_id counts as success. Its presence also triggers a
				// follow-up request for that post. Any other completion shows the general error
				// toast.
				final String postId = values.getString("post_id");
				if (postId != null) {
					_mAsyncRunner.request(postId, new WallPostRequestListener());
					Toast
							.makeText(
									context,
									context
											.getString(R.string.invite_from_social_network_facebook_send_feed_success_message),
									Toast.LENGTH_LONG).show();
				} else {
					Toast
							.makeText(
									context,
									context
											.getString(R.string.invite_from_social_network_facebook_general_error_message),
									Toast.LENGTH_LONG).show();
				}
			}
		}

		public class WallPostRequestListener extends BaseRequestListener {
			@Override
			public void onComplete(final String response, final Object state) {
				// This value stays "<empty>" when the response is not JSON or is a Facebook error,
				// because both exceptions are swallowed.
				String message = "<empty>";
				try {
					message = Util.parseJson(response).getString("message");
				} catch (JSONException e) {
				} catch (FacebookError e) {
				}
				final String text = "Your Wall Post: " + message;
			}
		}

		// ******************************************************************************************************************
		// ***   Launch Twitter activity OR retrieve the AffiliateLink for
		// Twitter
		// ******************************************************************************************************************
		final void SendLinkToTwitter(String sUrlToSendToTwitter,
				String sTwitterMessage) {
			// A null or empty URL sends nothing and only shows the no-data toast.
			if (sUrlToSendToTwitter != null && sUrlToSendToTwitter.length() > 0) {

				try {

					/*
					 * Check if already logged in
					 */
					if (TwitterUtils.isAuthenticated(_mTwitterPrefs)) {
						sendTweet(sUrlToSendToTwitter, sTwitterMessage);
					} else {
						// Start the activity that will load the UI to get pin
						// number
						Intent i = new Intent(context,
								PrepareRequestTokenActivity.class);
						// The pending tweet text travels in the "tweet_msg" extra. In this branch
						// the Builder itself sends nothing.
						i.putExtra("tweet_msg", sTwitterMessage);
						context.startActivity(i);
					}

				} catch (Exception ex) {
					Toast
							.makeText(
									context,
									context
											.getString(R.string.invite_from_social_network_twitter_internal_error_message)
											.replace(
													"<legerweb:TwitterError>",
													ex.getMessage() != null ? ex.getMessage() : ex.toString()), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast
						.makeText(
								context,
								context
										.getString(R.string.invite_from_social_network_twitter_no_data_error_message),
								Toast.LENGTH_LONG).show();
			}
		}

		final Handler getAffiliateLinkForTwitterSuccessHandler() {
			Handler AffiliateLinkSuccessHandler = new Handler() {
				public void handleMessage(Message message) {
					AffiliateData objSingleAffiliateData = (AffiliateData) message.obj;

					_objInviteController
							.removeGetAffiliateLinkSuccessHandler();
					_objInviteController.removeGetAffiliateLinkErrorHandler();

					HideProgressDialog();

					/**
					 * Send the AffiliateLink to the Twitter module
					 */
					String sTweetMessage = context
							.getString(R.string.invite_from_social_network_twitter_message_content);
					// The affiliate tweet text uses the <legerweb:UrlToShare> placeholder, not
					// <legerweb:ResultUrl>, because it comes from a different string resource.
					sTweetMessage = sTweetMessage.replace(
							"<legerweb:UrlToShare>", objSingleAffiliateData
									.getAffiliateLink());

					SendLinkToTwitter(objSingleAffiliateData.getAffiliateLink(),
							sTweetMessage);
				}
			};

			return AffiliateLinkSuccessHandler;
		}

		final Handler getGenericErrorHandler() {
			Handler GenericErrorHandler = new Handler() {
				public void handleMessage(Message message) {
					// The web service message is shown without a title.
					ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;

					_objInviteController
							.removeGetAffiliateLinkSuccessHandler();
					_objInviteController.removeGetAffiliateLinkErrorHandler();

					HideProgressDialog();

					// Show the error message returned by the webservice
					ShowDialogBoxMessage(null,
							objResultGenericObject.getMessage());
				}
			};

			return GenericErrorHandler;
		}

		//
		// TWITTER : notification and error handlers used when sending a tweet
		//
		final Runnable mUpdateTwitterNotification = new Runnable() {
			public void run() {
				Toast
						.makeText(
								context,
								context
										.getString(R.string.invite_from_social_network_tweeter_send_feed_success_message), Toast.LENGTH_LONG)
						.show();
			}
		};

		/**
		 * Bound to the constructing thread's Looper like _mTwitterHandler. The background send
		 * thread in sendTweet reaches it through sendEmptyMessage, and it shows this toast for any
		 * exception thrown by TwitterUtils.sendTweet, whatever its cause.
		 */
		Handler SendTweetHandler = new Handler() {
			public void handleMessage(Message message) {
				Toast
						.makeText(
								context,
								context
										.getString(R.string.invite_from_social_network_tweeter_doublons_error_message),
								Toast.LENGTH_LONG).show();
			}
		};

		/**
		 * Send a tweet on the timeline. The network call is made from a
		 * background thread.
		 */
		public void sendTweet(String sUrlToShare, String sTwitterMessage) {
			// The anonymous Thread below can only capture a final local, hence this copy of the
			// parameter.
			final String sFinalTwitterMessage = sTwitterMessage;

			// Show a loading popup dialog on the screen
			if (_objProgressDialog == null) {
				_objProgressDialog = new ProgressDialog(context);
			}
			_objProgressDialog.setMessage(context
					.getString(R.string.ProgressDialogMessage));

			_objProgressDialog.show();

			Thread t = new Thread() {
				public void run() {

					boolean _bTwitterErrorWhileSendMessage = false;

					try {
						TwitterUtils.sendTweet(_mTwitterPrefs,
								sFinalTwitterMessage);
						// Posted only when sendTweet returned without throwing, so the success
						// toast and the error toast never both appear for one send.
						_mTwitterHandler.post(mUpdateTwitterNotification);
					} catch (Exception ex) {
						ex.printStackTrace();
						_bTwitterErrorWhileSendMessage = true;
					}

					// Hide the loading popup dialog on the screen, on the UI thread that owns the field,
					// so that another send's thread never finds it cleared
					_mTwitterHandler.post(new Runnable() {
						public void run() {
							HideProgressDialog();
						}
					});

					// The error toast is routed through SendTweetHandler so it is shown on the
					// handler's thread, not on this background thread.
					if (_bTwitterErrorWhileSendMessage) {
						SendTweetHandler.sendEmptyMessage(0);
					}
				}
			};
			t.start();
		}

		/**
		 * Removes the Twitter OAuth access token and secret.
		 */
		private void clearTwitterCredentials() {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();

			// These keys are removed from the same default preferences store that _mTwitterPrefs
			// reads. commit() writes synchronously.
			edit.remove("oauth_token");
			edit.remove("oauth_token_secret");

			edit.commit();
		}
	}

}
