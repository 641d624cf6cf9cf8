/*
 * Reads and writes one private SharedPreferences file under fixed keys. When a key is absent, each
 * getter falls back to null for strings and false for flags. Every setter commits at once and
 * synchronously through putString or putBoolean, so the value is written before the setter
 * returns. Two flags are kept per profile by appending the profile GUID to the key, so each
 * profile on the device has its own answer.
 */
package os.android.applications.legerweb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The member's stored sign-in, position and the choices the app remembers. A string set to null
 * is removed.
 */
public class LegerWebSharedPreferences {
	/**
	 * Every instance uses the same file name and mode, so separate instances made from any Context
	 * of the app see the same values.
	 */
	private final SharedPreferences _prefs;

	public LegerWebSharedPreferences(Context context) {
		_prefs = context.getSharedPreferences("LegerWebSharedPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Removing the key instead of storing null makes the getter's null default come back, so a
	 * cleared value and a value never set read the same.
	 */
	private void putString(String sKey, String sValue) {
		if (sValue == null) {
			// Each call opens its own editor, so two setters called in a row are two separate
			// writes.
			_prefs.edit().remove(sKey).commit();
		} else {
			_prefs.edit().putString(sKey, sValue).commit();
		}
	}

	private void putBoolean(String sKey, boolean bValue) {
		_prefs.edit().putBoolean(sKey, bValue).commit();
	}

	/**
	 * The GUID, email and password are written together by AppTestSupport.storeSeededSignIn;
	 * nothing here ties them together, so each can be cleared on its own.
	 */
	public String getCurrentProfileGUID() { return _prefs.getString("CurrentProfileGUID", null); }
	public void setCurrentProfileGUID(String sValue) { putString("CurrentProfileGUID", sValue); }

	public String getCurrentEmail() { return _prefs.getString("CurrentEmail", null); }
	public void setCurrentEmail(String sValue) { putString("CurrentEmail", sValue); }

	public String getCurrentPassword() { return _prefs.getString("CurrentPassword", null); }
	public void setCurrentPassword(String sValue) { putString("CurrentPassword", sValue); }

	public String getCurrentFirstName() { return _prefs.getString("CurrentFirstName", null); }
	public void setCurrentFirstName(String sValue) { putString("CurrentFirstName", sValue); }

	public String getCurrentLastName() { return _prefs.getString("CurrentLastName", null); }
	public void setCurrentLastName(String sValue) { putString("CurrentLastName", sValue); }

	public String getCurrentLatitude() { return _prefs.getString("CurrentLatitude", null); }
	public void setCurrentLatitude(String sValue) { putString("CurrentLatitude", sValue); }

	public String getCurrentLongitude() { return _prefs.getString("CurrentLongitude", null); }
	public void setCurrentLongitude(String sValue) { putString("CurrentLongitude", sValue); }

	/**
	 * Every flag reads false until first set, so on a fresh install each popup counts as not yet
	 * viewed.
	 */
	public boolean getSubscriptionIsInProcess() { return _prefs.getBoolean("SubscriptionIsInProcess", false); }
	public void setSubscriptionIsInProcess(boolean bValue) { putBoolean("SubscriptionIsInProcess", bValue); }

	public boolean getIsPopupViewedSubscribeStep1() { return _prefs.getBoolean("IsPopupViewedSubscribeStep1", false); }
	public void setIsPopupViewedSubscribeStep1(boolean bValue) { putBoolean("IsPopupViewedSubscribeStep1", bValue); }

	public boolean getIsPopupViewedSubscribeStep2() { return _prefs.getBoolean("IsPopupViewedSubscribeStep2", false); }
	public void setIsPopupViewedSubscribeStep2(boolean bValue) { putBoolean("IsPopupViewedSubscribeStep2", bValue); }

	public boolean getIsPopupViewedInviteIntro() { return _prefs.getBoolean("IsPopupViewedInviteIntro", false); }
	public void setIsPopupViewedInviteIntro(boolean bValue) { putBoolean("IsPopupViewedInviteIntro", bValue); }

	public boolean getIsPopupViewedInviteEmail() { return _prefs.getBoolean("IsPopupViewedInviteEmail", false); }
	public void setIsPopupViewedInviteEmail(boolean bValue) { putBoolean("IsPopupViewedInviteEmail", bValue); }

	public boolean getIsPopupViewedInviteSocialNetwork() { return _prefs.getBoolean("IsPopupViewedInviteSocialNetwork", false); }
	public void setIsPopupViewedInviteSocialNetwork(boolean bValue) { putBoolean("IsPopupViewedInviteSocialNetwork", bValue); }

	/**
	 * Keyed per profile: for GUID 1001 the key is IsGcmEnabled_1001, while a null GUID gives
	 * IsGcmEnabled_null, which every null call shares.
	 */
	public boolean getIsGcmEnabled(String sProfileGUID) { return _prefs.getBoolean("IsGcmEnabled_" + sProfileGUID, false); }
	public void setIsGcmEnabled(String sProfileGUID, boolean bValue) { putBoolean("IsGcmEnabled_" + sProfileGUID, bValue); }

	public boolean getIsPopupViewedAskGcmForProfile(String sProfileGUID) { return _prefs.getBoolean("IsPopupViewedAskGcmForProfile_" + sProfileGUID, false); }
	public void setIsPopupViewedAskGcmForProfile(String sProfileGUID, boolean bValue) { putBoolean("IsPopupViewedAskGcmForProfile_" + sProfileGUID, bValue); }
}
