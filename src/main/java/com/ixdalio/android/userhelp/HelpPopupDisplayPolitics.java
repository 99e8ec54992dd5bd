/*
 * Decides whether a help popup may appear by combining a flag from the caller, a user permission
 * and a count of show attempts. The permission and the count are loaded from, and written to,
 * HelpDataPersistence under the popup's id. setHelpPopup must run before any of the writing
 * methods, because it creates the persistence object and loads the stored values.
 */
package com.ixdalio.android.userhelp;

/**
 * Used by HelpPopup to check if a popup is allowed to show up.
 */
class HelpPopupDisplayPolitics {

    private static final boolean DEBUG_ALWAYS_SHOW = false;
    /**
     * With a limit of 1, a popup passes only while its count is 0. After one attempt, the check 1
     * < 1 fails.
     */
    private static final int MAX_NUMBER_TIMES_SHOWN = 1;


    private HelpPopup helpPopup;
    private HelpDataPersistence helpDataPersistence;
    private int numberTimesShown = 0;
    private boolean allowedByProgrammerToShowUp = true;
    /**
     * Stays false until setHelpPopup loads the stored value.
     */
    private boolean allowedByUserToShowUp = false;

    public HelpPopupDisplayPolitics(boolean isAllowedByProgrammerToShowUp) {
        this.allowedByProgrammerToShowUp = isAllowedByProgrammerToShowUp;
    }

    public void setHelpPopup(HelpPopup helpPopup) {
        this.helpPopup = helpPopup;
        helpDataPersistence = new HelpDataPersistence();

        allowedByUserToShowUp = helpDataPersistence.getUserPermission(
                this.helpPopup.getContext(), this.helpPopup.getId());
        numberTimesShown = helpDataPersistence.getNumberTimeShown(
                this.helpPopup.getContext(), this.helpPopup.getId());
    }

    public void resetPopupPermissions() {
        allowedByUserToShowUp = true;
        numberTimesShown = 0;
        helpDataPersistence.resetPopupData(helpPopup.getContext(),
                helpPopup.getId());
    }

    public void increaseNumberTimeShown() {
        // Counts attempts, not successful displays. HelpPopup calls this before the view checks
        // whether there is room.
        numberTimesShown++;
        helpDataPersistence.setNumberTimeShown(helpPopup.getContext(),
                numberTimesShown, helpPopup.getId());
    }

    public void setUserPermission(boolean permission) {
        allowedByUserToShowUp = permission;
        helpDataPersistence.setUserPermission(helpPopup.getContext(),
                allowedByUserToShowUp, helpPopup.getId());
    }

    public boolean isAllowedToBeShown() {
        return DEBUG_ALWAYS_SHOW ||
                (allowedByUserToShowUp && allowedByProgrammerToShowUp && numberTimesShown < MAX_NUMBER_TIMES_SHOWN);
    }


}
