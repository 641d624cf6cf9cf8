/*
 * Holds one invitation as a name, email, message and code plus two integer quantities. The strings
 * start as null and the quantities at zero, and each value is read and written through its own
 * getter and setter.
 */
package os.android.applications.legerweb.model;

public class InviteData {

    private String _sName = null;
    private String _sMessage = null;
    private String _sCode = null;
    private String _sEmail = null;
    private int _iChanceQty = 0;
    private int _iDollarsQty = 0;

    public InviteData() {

    }

    /**
     * Email is the second argument, although it is the last string field assigned. Positional
     * callers must pass name, email, message, code in that order, or the values land in the wrong
     * fields.
     */
    public InviteData(
            String sName, 
            String sEmail,
            String sMessage,
            String sCode,
            int iChanceQty,
            int iDollarsQty)
    {

        this._sName = sName;
        this._sMessage = sMessage;
        this._sCode = sCode;
        this._sEmail=sEmail;
        this._iChanceQty = iChanceQty;
        this._iDollarsQty = iDollarsQty;

    }

    public void setName(String sName) {
        this._sName = sName;
    }

    public String getName() {
        return this._sName;
    }

    public void setMessage(String sMessage) {
        this._sMessage = sMessage;
    }

    public String getMessage() {
        return this._sMessage;
    }

    public void setCode(String sCode) {
        this._sCode = sCode;
    }

    public String getCode() {
        return this._sCode;
    }

    public void setEmail(String sEmail) {
        this._sEmail = sEmail;
    }

    public String getEmail() {
        return this._sEmail;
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
