/*
 * Holds one contact type as an integer ID and a name, which start as 0 and an empty string.
 */
package os.android.applications.legerweb.model;

public class ContactTypeData {

    private int _iID = 0;
    private String _sName = "";

    /**
     * These two members declare void, so they are plain methods; the class keeps its implicit
     * no-argument constructor.
     */
    public void ContactTypeData() {}

    public void ContactTypeData(int iID, String sName) {

        this._iID = iID;
        this._sName = sName;

    }

    public void setID(int iID) {
        this._iID = iID;
    }

    public int getID() {
        return this._iID;
    }
    
    public void setName(String sName) {
        this._sName = sName;
    }

    public String getName() {
        return this._sName;
    }

}
