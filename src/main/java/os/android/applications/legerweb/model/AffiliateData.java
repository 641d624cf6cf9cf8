/*
 * Carries the result of an affiliate request as a message, a granted flag, a link and a post text.
 * Each value can be read or written either through its public field or through the matching getter
 * and setter, and both routes touch the same field.
 */
package os.android.applications.legerweb.model;

public class AffiliateData {

    public String _sMessage;
    public boolean _bGranted;
    public String _sAffiliateLink;
    public String _sAffiliatePost;

    /**
     * Leaves both strings null and the granted flag false, so an empty record reads as not granted
     * until set.
     */
    public AffiliateData() {

    }

    public AffiliateData(
            String sMessage, 
            boolean bGranted,
            String sAffiliateLink,
            String sAffiliatePost,
            int iChanceQty,
            int iDollarsQty)
    {

        this._sMessage = sMessage;
        this._bGranted = bGranted;
        this._sAffiliateLink=sAffiliateLink;
        this._sAffiliatePost=sAffiliatePost;

    }

    public void setMessage(String sMessage) {
        this._sMessage = sMessage;
    }

    public String getMessage() {
        return this._sMessage;
    }

    public void setGranted(boolean bGranted) {
        this._bGranted = bGranted;
    }

    public boolean getGranted() {
        return this._bGranted;
    }

    public void setAffiliateLink(String sAffiliateLink) {
        this._sAffiliateLink = sAffiliateLink;
    }

    public String getAffiliateLink() {
        return this._sAffiliateLink;
    }

    public void setAffiliatePost(String sAffiliatePost) {
        this._sAffiliatePost = sAffiliatePost;
    }

    public String getAffiliatePost() {
        return this._sAffiliatePost;
    }


}
