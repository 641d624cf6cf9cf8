/*
 * Runs the first step of sign-up. It collects gender, first and last name, birthdate, username,
 * and email and password, each of the last two typed twice, and sends them to
 * ProfileController.AddProfileStep1. The birthdate is only set through a DatePickerDialog. Its
 * callback checks the date and stores year, month and day fields, which the submit listener later
 * turns back into a Date. Before each request, submit registers a success Handler and an error
 * Handler on the controller, and both unregister the pair when they run. Success saves the
 * returned profile to shared preferences and moves to SubscribeStep2Activity; an error shows the
 * returned message.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.ProfileController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.model.ProfileData;

public class SubscribeStep1Activity extends Activity {

	/**
	 * Id passed to showDialog. onCreateDialog maps it to the one prebuilt date picker.
	 */
	static final int DATE_DIALOG_ID = 0;

	private Context _context = null;

	private ImageView _HelpButton = null;

	private RadioButton _MaleRadioButton = null;
	private RadioButton _FemaleRadioButton = null;
	private EditText _FirstNameEditText = null;
	private EditText _LastNameEditText = null;
	private EditText _BirthdateEditText = null;
	private EditText _UsernameEditText = null;
	private EditText _EmailEditText = null;
	private EditText _EmailConfirmEditText = null;
	private EditText _PasswordEditText = null;
	private EditText _PasswordConfirmEditText = null;
	private Button _BirthdatePickButton = null;
	private Button _SubmitButton = null;

	/**
	 * Month is kept 0-based, as DatePicker gives it. -1 in any of these three means no valid date
	 * has been accepted yet, and submit treats that as a missing field.
	 */
	private int _iSelectedYear = -1;
	private int _iSelectedMonth = -1;
	private int _iSelectedDay = -1;
	/**
	 * checkDate rejects any birthdate whose year is at or below this value.
	 */
	private int _iBirthdateMinYear = 1900;

	private DatePickerDialog _objDatePickerDialog = null;

	private ProfileController _objProfileController = null;
	private ProgressDialog _objProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_step_1);
		// Sets a 32-bit window format and turns on dithering.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		_context = this;

		_MaleRadioButton = (RadioButton) findViewById(R.id.MaleRadioButton);
		_FemaleRadioButton = (RadioButton) findViewById(R.id.FemaleRadioButton);

		_FirstNameEditText = (EditText) findViewById(R.id.FirstNameEditText);
		_LastNameEditText = (EditText) findViewById(R.id.LastNameEditText);
		_BirthdateEditText = (EditText) findViewById(R.id.BirthdateEditText);
		_UsernameEditText = (EditText) findViewById(R.id.UsernameEditText);
		_EmailEditText = (EditText) findViewById(R.id.EmailEditText);
		_EmailConfirmEditText = (EditText) findViewById(R.id.EmailConfirmEditText);
		_PasswordEditText = (EditText) findViewById(R.id.PasswordEditText);
		_PasswordConfirmEditText = (EditText) findViewById(R.id.PasswordConfirmEditText);

		_BirthdatePickButton = (Button) findViewById(R.id.BirthdatePickButton);
		_SubmitButton = (Button) findViewById(R.id.SubmitButton);
		_SubmitButton.setOnClickListener(_SubmitButtonOnClickListener);

		// One controller serves the whole activity, and its handlers are swapped in for each
		// submit.
		_objProfileController = new ProfileController(_context);

		/** Listener for the pick button */
		_BirthdatePickButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDialog(DATE_DIALOG_ID);
					}
				});
		
		//Here we add a listener to open the date picker dialog when the next button is hit 
		// in the birthdate field
		_BirthdateEditText.setOnEditorActionListener(new OnEditorActionListener() {
			// Any editor action on the birthdate field (for example the keyboard's next key) opens
			// the picker instead of moving on. Returning false leaves the action to the default
			// handling as well.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});
		
		//Here we add a listener to open the date picker dialog when we touch the
		//field and manage correctly the loosing focus
		_BirthdateEditText.setOnFocusChangeListener (new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {				
				// The focus is cleared before the picker opens, so the field can gain focus again
				// and reopen the picker on the next touch.
				if(hasFocus) {
					try {
						_BirthdateEditText.clearFocus();
						showDialog(DATE_DIALOG_ID);
					} catch(Exception e) {}
				}
			}
		});

		_HelpButton = (ImageView) findViewById(R.id.HelpButton);
		_HelpButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// HelpActivity reads which header, title and content strings to show from these
				// three resource-id extras.
				Intent myIntent = new Intent(_context, HelpActivity.class);
				myIntent.putExtra("HelpHeaderResId",
						R.string.help_header_subscribe);
				myIntent
						.putExtra("HelpTitleResId", R.string.help_title_subscribe);
				myIntent.putExtra("HelpContentResId",
						R.string.help_content_subscribe);
				_context.startActivity(myIntent);
			}
		});

		final Calendar c = Calendar.getInstance();
		// The picker starts on today's date. Because the same dialog object is reused, it keeps
		// the last date the user chose.
		_objDatePickerDialog = new DatePickerDialog(this, mDateSetListener, c
				.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH));
		
		LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
		//We check if the window with informations is already viewed
		if(objLegerWebSharedPreferences.getIsPopupViewedSubscribeStep1() == false) {
			//We put the value to true so that the window is shown only the first time
			objLegerWebSharedPreferences.setIsPopupViewedSubscribeStep1(true);
			
			// The flag is saved before the popup is shown, so the intro message appears only on
			// the first visit, even if the dialog fails.
			ShowDialogBoxMessage(null, getString(R.string.popup_inscription1_intro));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = _objDatePickerDialog;
			break;
		}
		return dialog;
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear is 0-based, so 1 is added before parsing. For example, 5 January 2000
		// arrives as (2000, 0, 5) and is parsed from "2000-1-5". A rejected date is not stored,
		// and the error dialog reopens the picker.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Date dBirthdate = getFormatedDate(year, (monthOfYear + 1),
					dayOfMonth);

			if (checkDate(dBirthdate) < 0) {
				ShowDialogBoxMessageForBirthdateError(_context
						.getString(R.string.form_wrong_info_title_error_message),
						_context
								.getString(R.string.form_subscribe_step1_birthdate_too_old_error_message));
			} else if (checkDate(dBirthdate) > 0) {
				ShowDialogBoxMessageForBirthdateError(_context
						.getString(R.string.form_wrong_info_title_error_message),
						_context
								.getString(R.string.form_subscribe_step1_birthdate_in_future_error_message));
			} else {
				// Only a date that passes both checks reaches these fields. After that, focus
				// jumps to the username field and the keyboard is shown.
				_iSelectedYear = year;
				_iSelectedMonth = monthOfYear;
				_iSelectedDay = dayOfMonth;				
				
				//We set the focus on the next field
				_UsernameEditText.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            mgr.showSoftInput(_UsernameEditText, InputMethodManager.SHOW_IMPLICIT);
				updateDisplay();
			}
		}
	};

	private void updateDisplay() {
		// Writes month-day-year with a trailing space. For example, a selected month of 2, day 7
		// and year 1985 show as "3-7-1985 ".
		_BirthdateEditText.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(_iSelectedMonth + 1).append("-").append(_iSelectedDay)
				.append("-").append(_iSelectedYear).append(" "));
	}

	/**
	 * Returns 1 when the date is today or later. Both sides are cut to midnight first, so a
	 * birthdate of today counts as the future. Returns -1 when the calendar year is 1900 or
	 * earlier: getYear gives the year minus 1900, so a date in 1900 gives 0 + 1900 <= 1900.
	 * Returns 0 otherwise. The future check runs first, so it wins.
	 */
	private int checkDate(Date objDateToValidate) {
		Date dCurrentDate = new Date();
		if (removeTime(dCurrentDate).compareTo(removeTime(objDateToValidate)) <= 0) {
			return 1;
		} else if ((objDateToValidate.getYear() + 1900) <= _iBirthdateMinYear) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Keeps the calendar day and sets the time to midnight in the default time zone, so dates are
	 * compared by day only.
	 */
	public Date removeTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Expects a 1-based month. It builds "yyyy-M-d" text without zero padding and lets
	 * SimpleDateFormat parse it. If parsing fails, the trace is printed and null is returned.
	 */
	private Date getFormatedDate(int iYear, int iMonth, int iDay) {
		Date dSingleDate = null;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		try {
			dSingleDate = fmt.parse(new StringBuilder().append(iYear).append(
					"-").append(iMonth).append("-").append(iDay).toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dSingleDate;
	}

	private OnClickListener _SubmitButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			String sGender = null;
			String sFirstName = null;
			String sLastName = null;
			String sUsername = null;
			String sEmail = null;
			String sEmailConfirm = null;
			String sPassword = null;
			String sPasswordConfirm = null;
			Date dBirthdate = null;
			boolean bFormNotCompleted = false;

			// If neither radio button is checked, sGender stays null and counts as a missing
			// field.
			if (_FemaleRadioButton.isChecked()) {
				sGender = "F";
			} else if (_MaleRadioButton.isChecked()) {
				sGender = "M";
			}

			sFirstName = _FirstNameEditText.getText().toString();
			sLastName = _LastNameEditText.getText().toString();
			sUsername = _UsernameEditText.getText().toString();

			sEmail = _EmailEditText.getText().toString();
			sEmailConfirm = _EmailConfirmEditText.getText().toString();
			sPassword = _PasswordEditText.getText().toString();
			sPasswordConfirm = _PasswordConfirmEditText.getText().toString();

			// We check if every field is filled
			if (sGender == null || sGender.length() <= 0) {
				bFormNotCompleted = true;
			}
			if (sFirstName == null || sFirstName.length() <= 0) {
				bFormNotCompleted = true;
			}
			if (sLastName == null || sLastName.length() <= 0) {
				bFormNotCompleted = true;
			}
			if (sUsername == null || sUsername.length() <= 0) {
				bFormNotCompleted = true;
			}
			if (sEmail == null || sEmail.length() <= 0) {
				bFormNotCompleted = true;
			}
			if (sEmailConfirm == null || sEmailConfirm.length() <= 0) {
				bFormNotCompleted = true;
			}
			if (sPassword == null || sPassword.length() <= 0) {
				bFormNotCompleted = true;
			}
			if (sPasswordConfirm == null || sPasswordConfirm.length() <= 0) {
				bFormNotCompleted = true;
			}
			// The Date is rebuilt from the stored fields, adding 1 to the 0-based month again.
			if (_iSelectedYear >= 0 && _iSelectedMonth >= 0
					&& _iSelectedDay >= 0) {
				dBirthdate = getFormatedDate(_iSelectedYear,
						(_iSelectedMonth + 1), _iSelectedDay);
			} else {
				bFormNotCompleted = true;
			}

			// Checks run in a fixed order, and only the first failure is shown: email format,
			// email match, password match, birthdate too old, birthdate in the future. The
			// birthdate is checked again here against the current date.
			if (bFormNotCompleted == false) {
				if (checkEmail(sEmail) == false) {
					ShowDialogBoxMessage(
									_context.getString(R.string.form_wrong_info_title_error_message),
									_context.getString(R.string.form_subscribe_step1_email_invalid_error_message));
				} else if (sEmail.equals(sEmailConfirm) == false) {
					ShowDialogBoxMessage(
									_context.getString(R.string.form_wrong_info_title_error_message),
									_context.getString(R.string.form_subscribe_step1_email_confirm_error_message));
				} else if (sPassword.equals(sPasswordConfirm) == false) {
					ShowDialogBoxMessage(
									_context.getString(R.string.form_wrong_info_title_error_message),
									_context.getString(R.string.form_subscribe_step1_password_confirm_error_message));
				} else if (checkDate(dBirthdate) < 0) {
					ShowDialogBoxMessage(
									_context.getString(R.string.form_wrong_info_title_error_message),
									_context.getString(R.string.form_subscribe_step1_birthdate_too_old_error_message));
				} else if (checkDate(dBirthdate) > 0) {
					ShowDialogBoxMessage(
									_context.getString(R.string.form_wrong_info_title_error_message),
									_context.getString(R.string.form_subscribe_step1_birthdate_in_future_error_message));
				} else {

					LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(
							_context);

					// The location strings are read from shared preferences and passed on
					// unchanged.
					String sLongitude = objLegerWebSharedPreferences
							.getCurrentLongitude();
					String sLatitude = objLegerWebSharedPreferences
							.getCurrentLatitude();

					// The progress dialog stays up until one of the two handlers hides it.
					ShowProgressBar();

					// Both handlers must be set before AddProfileStep1, because the controller
					// reports its result through them.
					_objProfileController
							.setAddProfileStep1SuccessHandler(getAddProfileStep1SuccessHandler());
					_objProfileController
							.setAddProfileStep1ErrorHandler(getGenericErrorHandler());

					_objProfileController.AddProfileStep1(sUsername, sEmail,
							sPassword, LocalisationHelper
									.GetCurrentLanguageCode(), sFirstName,
							sLastName, dBirthdate, sGender, sLongitude,
							sLatitude);
				}
			} else {
				ShowDialogBoxMessage(_context
								.getString(R.string.form_missing_field_title_error_message),
						_context
								.getString(R.string.form_subscribe_step1_fill_all_field_error_message));
			}
		}
	};

	private boolean checkEmail(String email) {
		// Matches the whole string against the pattern kept in ConfigFile, not just a part of it.
		return ConfigFile.RegularExpression_EmailIsValid.matcher(email)
				.matches();
	}

	/**
	 * Builds a cancelable alert with one OK button. A null or empty title or message is left out.
	 * Any exception while building or showing the alert is dropped.
	 */
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (sTitle != null && sTitle.length() > 0) {
				builder.setTitle(sTitle);
			}

			if (sErrorMessage != null && sErrorMessage.length() > 0) {
				builder.setMessage(sErrorMessage);
			}
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {

		}

	}

	/**
	 * Works like ShowDialogBoxMessage, except that OK also reopens the date picker so the user can
	 * choose another date.
	 */
	private void ShowDialogBoxMessageForBirthdateError(String sTitle,
			String sErrorMessage) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (sTitle != null && sTitle.length() > 0) {
				builder.setTitle(sTitle);
			}

			if (sErrorMessage != null && sErrorMessage.length() > 0) {
				builder.setMessage(sErrorMessage);
			}
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							_objDatePickerDialog.show();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {

		}

	}

	private void FocusOnField(EditText objCurrentEditText) {
		objCurrentEditText.requestFocus();
		InputMethodManager objInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		objInputMethodManager.showSoftInput(objCurrentEditText,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Reuses the existing dialog if there is one; otherwise it builds a new one with the loading
	 * message.
	 */
	private void ShowProgressBar() {
		if (_objProgressDialog == null) {
			_objProgressDialog = new ProgressDialog(_context);
			_objProgressDialog
					.setMessage(_context.getString(R.string.ProgressDialogMessage));
		}
		_objProgressDialog.show();
	}

	private void HideProgressBar() {
		// The reference is cleared after dismissing, so the next ShowProgressBar builds a new
		// dialog.
		if (_objProgressDialog != null && _objProgressDialog.isShowing()) {
			_objProgressDialog.dismiss();
			_objProgressDialog = null;
		}
	}

	/**
	 * Same alert as the two-argument version. When bCloseViewWhenConfirm is true, pressing OK also
	 * finishes the activity. Exceptions from finish are dropped.
	 */
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage,
			boolean bCloseViewWhenConfirm) {
		// The parameter is copied to a final local so the anonymous OK listener can read it.
		final boolean bCloseViewWhenConfirmParam = bCloseViewWhenConfirm;

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			if (sTitle != null && sTitle.length() > 0) {
				builder.setTitle(sTitle);
			}

			if (sErrorMessage != null && sErrorMessage.length() > 0) {
				builder.setMessage(sErrorMessage);
			}
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							try {
								if (bCloseViewWhenConfirmParam == true) {
									finish();
								}
							} catch (Exception e1) {
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {

		}

	}

	private Handler getAddProfileStep1SuccessHandler() {
		// Built with the default constructor, so the Handler is tied to the looper of the thread
		// that creates it. Here that is the UI thread running the submit click, so handleMessage
		// can touch views.
		Handler GetAddProfileStep1SuccessHandler = new Handler() {
			public void handleMessage(Message message) {
				Intent i;
				// The controller is expected to put a ProfileData in message.obj.
				ProfileData objProfileData = (ProfileData) message.obj;

				// Both handlers are removed so that no later message reaches this activity.
				_objProfileController.removeAddProfileStep1SuccessHandler();
				_objProfileController.removeAddProfileStep1ErrorHandler();

				LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(
						_context);
				objLegerWebSharedPreferences.setCurrentEmail(objProfileData
						.getEmail());
				objLegerWebSharedPreferences.setCurrentPassword(objProfileData
						.getPassword());
				objLegerWebSharedPreferences
						.setCurrentProfileGUID(objProfileData.getGUID());
				// Records that sign-up is in progress, together with the saved credentials and
				// GUID, for the later steps.
				objLegerWebSharedPreferences
						.setSubscriptionIsInProcess(true);
				
				//We save first / last names in the shared preferences
				objLegerWebSharedPreferences.setCurrentFirstName(objProfileData.getFirstName());
				objLegerWebSharedPreferences.setCurrentLastName(objProfileData.getLastName());

				HideProgressBar();

				i = new Intent(_context, SubscribeStep2Activity.class);
				startActivity(i);
				// Finishing removes step 1 from the back stack, so Back from step 2 does not
				// return to this form.
				finish();
			}

		};
		return GetAddProfileStep1SuccessHandler;
	}

	private Handler getGenericErrorHandler() {
		Handler GenericErrorHandler = new Handler() {
			public void handleMessage(Message message) {
				// The controller is expected to put a ResultGenericObject in message.obj. Its
				// message is shown with no title.
				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;

				_objProfileController.removeAddProfileStep1SuccessHandler();
				_objProfileController.removeAddProfileStep1ErrorHandler();

				HideProgressBar();
				// False keeps the activity open after OK, so the user can correct the form and
				// submit again.
				ShowDialogBoxMessage(null, objResultGenericObject.getMessage(),
						false);
			}

		};
		return GenericErrorHandler;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts an analytics session each time the activity becomes visible, using the key from
		// ConfigFile. onStop ends it.
		FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
