package os.android.applications.legerweb.interfaces;

/**
 * Implemented by tab content that can be put back to its initial state on demand.
 */
public interface TabBaseInterface {

    /**
     * Reset the tab content state.
     */
    void ResetTabState();

}
