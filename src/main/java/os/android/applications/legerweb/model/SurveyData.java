/*
 * Describes one survey: subject, GUID, URL, date, description, image URL, two integer quantities,
 * a duration in minutes and a progress state. Two constructors each fill a subset of these fields,
 * and the rest are set one by one through setters. Nothing is validated.
 */
package os.android.applications.legerweb.model;

public class SurveyData {

    /**
     * Three progress states; every instance starts at NOT_STARTED because of the field initializer
     * below.
     */
    public enum InProcessStates {

        NOT_STARTED,
        APPROVAL_IN_PROGRESS,
        APPROVED_AND_HONORED

    }

    private String _sSubject = null;
    private String _sGUID = null;
    private String _sUrl = null;
    /**
     * Has no initializer, so it stays null until setDate is called; no constructor sets it.
     */
    private String _sDate;
    private int _iChancesQty = 0;
    private int _iDollarsQty = 0;
    private int _iDurationInMinutes = 0;
    private InProcessStates _InProcessState = InProcessStates.NOT_STARTED;
    private String _sDescription = null;
    private String _sImageUrl = null;

    public SurveyData() {

    }

    /**
     * Sets only the subject and URL; the GUID stays null and the quantities and duration stay
     * zero.
     */
    public SurveyData(String sSubject, String sUrl)
    {

        this._sSubject = sSubject;
        this._sUrl = sUrl;

    }

    /**
     * Sets six fields, with the GUID first; the date, description and image URL stay null and the
     * state stays NOT_STARTED.
     */
    public SurveyData(
            String sGUID,
            String sSubject, 
            String sUrl, 
            int iChancesQty,
            int iDollarsQty,
            int iDurationInMinutes)
    {

        this._sGUID = sGUID;
        this._sSubject = sSubject;
        this._sUrl = sUrl;
        this._iChancesQty = iChancesQty;
        this._iDollarsQty = iDollarsQty;
        this._iDurationInMinutes = iDurationInMinutes;

    }

    public void setSubject(String sSubject) {
        this._sSubject = sSubject;
    }

    public String getSubject() {
        return this._sSubject;
    }

    public void setGUID(String sGUID) {
        this._sGUID = sGUID;
    }

    public String getGUID() {
        return this._sGUID;
    }
    
    public void setUrl(String sUrl) {
        this._sUrl = sUrl;
    }

    public String getUrl() {
        return this._sUrl;
    }

    public void setChancesQty(int iChancesQty) {
        this._iChancesQty = iChancesQty;
    }

    public int getChancesQty() {
        return this._iChancesQty;
    }

    public void setDollarsQty(int iDollarsQty) {
        this._iDollarsQty = iDollarsQty;
    }

    public int getDollarsQty() {
        return this._iDollarsQty;
    }

    public void setDurationInMinutes(int iDurationInMinutes) {
        this._iDurationInMinutes = iDurationInMinutes;
    }

    public int getDurationInMinutes() {
        return this._iDurationInMinutes;
    }

    /**
     * Stores any value, including null, so getInProcessState can return null after such a call.
     */
    public void setInProcessState(InProcessStates InProcessState) {
        this._InProcessState = InProcessState;
    }

    public InProcessStates getInProcessState() {
        return this._InProcessState;
    }

    public void setDate(String sDate) {
        this._sDate = sDate;
    }

    public String getDate() {
        return this._sDate;
    }

    public void setDescription(String sDescription) {
        this._sDescription = sDescription;
    }

    public String getDescription() {
        return this._sDescription;
    }

    public void setImageUrl(String sImageUrl) {
        this._sImageUrl = sImageUrl;
    }

    public String getImageUrl() {
        return this._sImageUrl;
    }
    
}
