/*
 * Holds a profile GUID, a message and a granted flag that travel together as one result value,
 * here used as the obj of error messages from PushAuthentificationController.
 */
package os.android.applications.legerweb.controller;

public class ResultGenericObject {

    /**
     * The fields are public, so they can be read or changed directly as well as through the
     * accessors.
     */
    public String _sProfileGUID;
    public String _sMessage;
    public boolean _bGranted;

    // Constructor
    public ResultGenericObject() {
    }

    /**
     * The no-argument constructor instead leaves both strings null and the flag false.
     */
    public ResultGenericObject(String aProfileGUID, String aMessage, boolean aGranted) {
        _sProfileGUID = aProfileGUID;
        _sMessage = aMessage;
        _bGranted = aGranted;
    }

    // GUID
    public void setProfileGUID(String aProfileGUID) {
        _sProfileGUID = aProfileGUID;
    }

    public String getProfileGUID() {
        return _sProfileGUID;
    }

    // Message
    public void setMessage(String aMessage) {
        _sMessage = aMessage;
    }

    public String getMessage() {
        return _sMessage;
    }

    // Granted
    public void setGranted(boolean aGranted) {
        _bGranted = aGranted;
    }

    public boolean getGranted() {
        return _bGranted;
    }

}
