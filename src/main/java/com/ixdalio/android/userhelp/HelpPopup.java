package com.ixdalio.android.userhelp;

import android.app.Activity;
import android.view.View;

/**
 * Joins a HelpPopupView to a display policy, with state persisted per identifier.
 * setManagerAndInit must be called before showing or dismissing: it loads the stored state and
 * gives the view and the policy their back reference.
 */
public class HelpPopup {

    public enum PopupRelativePosition {
        RIGHT, LEFT, TOP, BOTTOM, CENTER
    }

    private ManagerViewHelpPopup managerViewPopup;
    private HelpPopupView helpPopupView;
    private HelpPopupDisplayPolitics helpPopupDisplayPolitics;

    private Activity activity;
    public int identifier;

    public HelpPopup(Activity activity, int identifier, View anchorView,
                     int layoutId, PopupRelativePosition relativePosition,
                     boolean isAllowedByProgrammerToShowUp) {
        this.activity = activity;
        helpPopupDisplayPolitics = new HelpPopupDisplayPolitics(
                isAllowedByProgrammerToShowUp);
        helpPopupView = new HelpPopupView(anchorView, layoutId, relativePosition);
        this.identifier = identifier;
    }

    public HelpPopup(Activity activity, int identifier, View anchorView,
                     int layoutId, PopupRelativePosition relativePosition) {
        this(activity, identifier, anchorView, layoutId, relativePosition, true);
    }

    public HelpPopup(Activity activity, int identifier, View anchorView,
                     int layoutId) {
        // Defaults to a centered popup that the programmer allows.
        this(activity, identifier, anchorView, layoutId, PopupRelativePosition.CENTER,
                true);
    }

    public Activity getContext() {
        return activity;
    }

    public int getId() {
        return identifier;
    }

    /**
     * Closes both windows, stores that the user does not want this popup again, and tells the
     * manager. The manager must already be set.
     */
    public void onPopupDismissedByUser() {
        helpPopupView.close();
        helpPopupDisplayPolitics.setUserPermission(false);
        managerViewPopup.onPopupDismissed();
    }

    /**
     * Set the manager and init even politics and view.
     */
    public void setManagerAndInit(ManagerViewHelpPopup managerViewPopup) {
        this.managerViewPopup = managerViewPopup;
        helpPopupDisplayPolitics.setHelpPopup(this);
        helpPopupView.setHelpPopup(this);
    }

    public View getAnchorView() {
        return helpPopupView.getViewAnchor();
    }

    /**
     * Is this popup is allowed to show up by the increasing number of times shown and user's
     * permission.
     */
    public boolean isAllowedToBeShown() {
        return helpPopupDisplayPolitics.isAllowedToBeShown();
    }

    /**
     * Show popup if there is enough place.
     *
     * @return true if popup was shown, false if it wasn't shown. Check
     * isAllowedToBeShown() to know if the failure is because of politics.
     */
    public boolean showIfEnoughPlace() {
        // The count rises even when the view is not shown, for lack of room or a lost anchor. With
        // a maximum of one, a failed attempt still uses up the only allowed showing.
        helpPopupDisplayPolitics.increaseNumberTimeShown();
        return helpPopupView.showIfEnoughPlace();
    }

    /**
     * Close popup.
     */
    public void closePopup() {
        helpPopupView.close();
    }

    /**
     * Reset user permission of popup.
     */
    public void resetUserPermissions() {
        helpPopupDisplayPolitics.resetPopupPermissions();
    }
}
