/*
 * Holds one winner entry as six strings, with the price and date kept as text; each is null until
 * set.
 */
package os.android.applications.legerweb.model;

public class WinnerData {

    private String _sName = null;
    private String _sDate = null;
    private String _sProvince = null;
    private String _sPrice = null;
    private String _sImageUrl = null;
    private String _sNB = null;

    /**
     * This declares void, so it is an ordinary method, and new WinnerData() relies on the implicit
     * constructor, which leaves all six fields null.
     */
    public void WinnerData() {

    }

    /**
     * Also an ordinary method: called on an existing instance, it overwrites all six fields in
     * argument order, null arguments included.
     */
    public void WinnerData(
            String sName, 
            String sDate, 
            String sProvince, 
            String sPrice, 
            String sImageUrl, 
            String sNB)
    {

        this._sName = sName;
        this._sDate = sDate;
        this._sProvince = sProvince;
        this._sPrice = sPrice;
        this._sImageUrl = sImageUrl;
        this._sNB = sNB;

    }

    public void setName(String sName) {
        this._sName = sName;
    }

    public String getName() {
        return this._sName;
    }

    public void setDate(String sDate) {
        this._sDate = sDate;
    }

    public String getDate() {
        return this._sDate;
    }

    public void setProvince(String sProvince) {
        this._sProvince = sProvince;
    }

    public String getProvince() {
        return this._sProvince;
    }

    /**
     * The price is free text; no numeric parsing happens here.
     */
    public void setPrice(String sPrice) {
        this._sPrice = sPrice;
    }

    public String getPrice() {
        return this._sPrice;
    }

    public void setImageUrl(String sImageUrl) {
        this._sImageUrl = sImageUrl;
    }

    public String getImageUrl() {
        return this._sImageUrl;
    }

    public void setNB(String sNB) {
        this._sNB = sNB;
    }

    public String getNB() {
        return this._sNB;
    }

}
