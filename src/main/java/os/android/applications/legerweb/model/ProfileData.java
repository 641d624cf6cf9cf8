/*
 * Holds a user profile: sign-in details, personal details, location, postal address, phone number
 * and two integer quantities, each behind its own setter and getter with no checks or conversion.
 * Eleven of these fields can also be filled at once through the eleven-argument ProfileData
 * method, while the GUID, the address parts, the phone number and the quantities are set one by
 * one.
 */
package os.android.applications.legerweb.model;

import java.util.Date;

public class ProfileData {

    private String _sLanguage = null;
    private String _sEmail = null;
    private String _sDeviceModel = null;
    private String _sPassword = null;
    private String _sUsername = null;
    private String _sFirstName = null;
    private String _sLastName = null;
    private String _sGender = null;
    /**
     * Held by reference: the setter and the bulk method store the caller's Date object, so later
     * changes to that object also change this profile's birthdate.
     */
    private Date _dBirthdate = null;
    /**
     * Latitude and longitude start as empty strings rather than null, unlike the other strings, so
     * a read before any set gets a non-null value; both are kept as text, not numbers.
     */
    private String _sLatitude = "";
    private String _sLongitude = "";
    private String _sGUID = null;
    private String _sAddress = null;
    private String _sAppartment = null;
    private String _sCity = null;
    private String _sProvince = null;
    private String _sCountry = null;
    private String _sPostalCode = null;
    private String _sPhoneNumber = null;
    /**
     * Both quantities start at zero and change only through their own setters.
     */
    private int _iChanceQty = 0;
    private int _iDollarsQty = 0;

    /**
     * This declares a void return type, so it is an ordinary method, not a constructor; new
     * ProfileData() uses the implicit constructor and leaves every field at its initializer.
     */
    public void ProfileData() {

    }

    /**
     * Also an ordinary method, so it is called on an existing instance. It overwrites the eleven
     * listed fields and leaves the other ten untouched. The argument order, language then username
     * then email, differs from the field order, where email comes before username.
     */
    public void ProfileData(
            String sLanguage,
            String sUsername, 
            String sEmail, 
            String sDeviceModel, 
            String sPassword,             
            String sFirstName,
            String sLastName,
            String sGender,
            Date dBirthdate,
            String sLatitude,
            String sLongitude)
    {

        this._sLanguage = sLanguage;
        this._sEmail = sEmail;
        this._sDeviceModel = sDeviceModel;
        this._sPassword = sPassword;
        this._sUsername = sUsername;
        this._sFirstName = sFirstName;
        this._sLastName = sLastName;
        this._sGender = sGender;
        this._dBirthdate = dBirthdate;
        this._sLatitude = sLatitude;
        this._sLongitude = sLongitude;

    }
  
    public void setLanguage(String sLanguage) {
        this._sLanguage = sLanguage;
    }

    public String getLanguage() {
        return this._sLanguage;
    }

    public void setEmail(String sEmail) {
        this._sEmail = sEmail;
    }

    public String getEmail() {
        return this._sEmail;
    }

    public void setDeviceModel(String sDeviceModel) {
        this._sDeviceModel = sDeviceModel;
    }

    public String getDeviceModel() {
        return this._sDeviceModel;
    }

    public void setUsername(String sUsername) {
        this._sUsername = sUsername;
    }

    public String getUsername() {
        return this._sUsername;
    }

    public void setPassword(String sPassword) {
        this._sPassword = sPassword;
    }

    public String getPassword() {
        return this._sPassword;
    }

    public void setFirstName(String sFirstName) {
        this._sFirstName = sFirstName;
    }

    public String getFirstName() {
        return this._sFirstName;
    }

    public void setLastName(String sLastName) {
        this._sLastName = sLastName;
    }

    public String getLastName() {
        return this._sLastName;
    }

    public void setGender(String sGender) {
        this._sGender = sGender;
    }

    public String getGender() {
        return this._sGender;
    }

    /**
     * Stores the reference as given, and a null clears the birthdate.
     */
    public void setBirthdate(Date dBirthdate) {
        this._dBirthdate = dBirthdate;
    }

    public Date getBirthdate() {
        return this._dBirthdate;
    }

    /**
     * No format check is made; any string, including null, replaces the empty default.
     */
    public void setLatitude(String sLatitude) {
        this._sLatitude = sLatitude;
    }

    public String getLatitude() {
        return this._sLatitude;
    }

    public void setLongitude(String sLongitude) {
        this._sLongitude = sLongitude;
    }

    public String getLongitude() {
        return this._sLongitude;
    }

    public void setGUID(String sGUID) {
        this._sGUID = sGUID;
    }

    public String getGUID() {
        return this._sGUID;
    }

    public void setAddress(String sAddress) {
        this._sAddress = sAddress;
    }

    public String getAddress() {
        return this._sAddress;
    }

    public void setAppartment(String sAppartment) {
        this._sAppartment = sAppartment;
    }

    public String getAppartment() {
        return this._sAppartment;
    }

    public void setCity(String sCity) {
        this._sCity = sCity;
    }

    public String getCity() {
        return this._sCity;
    }

    public void setProvince(String sProvince) {
        this._sProvince = sProvince;
    }

    public String getProvince() {
        return this._sProvince;
    }

    public void setCountry(String sCountry) {
        this._sCountry = sCountry;
    }

    public String getCountry() {
        return this._sCountry;
    }

    public void setPostalCode(String sPostalCode) {
        this._sPostalCode = sPostalCode;
    }

    public String getPostalCode() {
        return this._sPostalCode;
    }

    public void setPhoneNumber(String sPhoneNumber) {
        this._sPhoneNumber = sPhoneNumber;
    }

    public String getPhoneNumber() {
        return this._sPhoneNumber;
    }

    public void setChanceQty(int iChanceQty) {
        this._iChanceQty = iChanceQty;
    }

    public int getChanceQty() {
        return this._iChanceQty;
    }

    public void setDollarsQty(int iDollarsQty) {
        this._iDollarsQty = iDollarsQty;
    }

    public int getDollarsQty() {
        return this._iDollarsQty;
    }

}
