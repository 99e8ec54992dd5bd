/*
 * Keeps help popups appearing one at a time. Popups are registered by id through addPopup.
 * showPopupWhenPossible either shows a popup at once or queues its id and posts to its anchor
 * view. That posted callback marks the view ready and tries again. When the shown popup is
 * dismissed or data changes, the queue is walked and the first popup that manages to show is taken
 * off it. When the enabled flag is false, most public methods do nothing.
 */
package com.ixdalio.android.userhelp;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerViewHelpPopup {

    /**
     * Used only by resetHelpPopups, to reset stored data for ids that are not registered.
     */
    private Activity activity;
    /**
     * Checked on every call, so disabling later leaves registered popups in the maps but stops
     * showing, queueing and removing them.
     */
    private boolean enabled = true;
    private boolean currentlyDisplayingPopup = false;
    /**
     * 0 means no popup is displayed. It is reset to 0 whenever the displayed popup closes or is
     * cancelled.
     */
    private int currentlyDisplayedPopupID = 0;
    private HashMap<Integer, HelpPopup> mapHelpPopups = new HashMap<Integer, HelpPopup>(0);
    /**
     * False from addPopup until the anchor view's posted callback runs. A popup is shown only when
     * this is true.
     */
    private HashMap<Integer, Boolean> mapViewReady = new HashMap<Integer, Boolean>(0);
    /**
     * Ids waiting to be shown, in request order. showPopupWhenPossible checks contains before
     * adding, so no id appears twice.
     */
    private ArrayList<Integer> popupThatWantToBeDisplayed = new ArrayList<Integer>(0);

    public ManagerViewHelpPopup(Activity activity){
        this.activity = activity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addPopup(HelpPopup popup){
        if (this.enabled){
            // Re-adding an existing id replaces the popup and resets its ready flag to false, so
            // it must wait for a fresh post from its anchor view.
            popup.setManagerAndInit(this);
            mapViewReady.put(popup.identifier, false);
            mapHelpPopups.put(popup.identifier, popup);
        }
    }

    public void removePopup(int idPopup){
        if (this.enabled){
            // Cancelling runs before the map removal because cancelHelpPopup looks the popup up in
            // the map to close it.
            cancelHelpPopup(idPopup);
            mapHelpPopups.remove(new Integer(idPopup));
            mapViewReady.remove(new Integer(idPopup));
        }
    }

    public void onPopupDismissed(){
        if (this.enabled){
            currentlyDisplayingPopup = false;
            currentlyDisplayedPopupID = 0;
            // Queued ids are tried in order. Only the first one that shows is removed and the loop
            // stops, so one dismissal brings up at most one waiting popup. Breaking right after
            // remove(i) also avoids skipping the element that shifts into index i.
            int i = 0;
            while(i < popupThatWantToBeDisplayed.size()){
                if (showPopupWhenPossible(popupThatWantToBeDisplayed.get(i),false)){
                    popupThatWantToBeDisplayed.remove(i);
                    break;
                }
                i++;
            }
        }
    }

    public boolean showPopupWhenPossible(final int idPopup, boolean updateManagerIfNotReady){
        // An unregistered id, or a popup that does not allow itself to be shown, returns false
        // without being queued.
        if (this.enabled && mapHelpPopups.get(idPopup) != null && mapHelpPopups.get(idPopup).isAllowedToBeShown()){

            if (!currentlyDisplayingPopup && mapViewReady.get(idPopup) != null && mapViewReady.get(idPopup).booleanValue()){ // we can show the pop up
                // The id is recorded before the attempt. If showIfEnoughPlace returns false, the
                // displaying flag stays false and the call returns false.
                currentlyDisplayedPopupID = idPopup;
                currentlyDisplayingPopup  = mapHelpPopups.get(idPopup).showIfEnoughPlace();
                return currentlyDisplayingPopup;
            }
            else if (updateManagerIfNotReady && !popupThatWantToBeDisplayed.contains(new Integer(idPopup)) && (!currentlyDisplayingPopup || (currentlyDisplayedPopupID != idPopup))){ // popup currently not displayed or not the right one => we wait until the ID is good
                // Example: id 5 is requested just after addPopup. Its ready flag is false, so 5 is
                // queued and a callback is posted. When the callback runs, 5 is shown and dequeued
                // if nothing else is up. If popup 3 is showing, 5 stays queued until
                // onPopupDismissed retries it.
                popupThatWantToBeDisplayed.add(new Integer(idPopup));
                View view = mapHelpPopups.get(idPopup).getAnchorView();
                // Without an anchor view the id stays queued, but nothing here sets its ready
                // flag.
                if (view != null){
                    // the anchor view is ready once its layout pass has run
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            mapViewReady.put(idPopup,true);
                            // False, so this retry never queues or posts again. Once shown, the id
                            // leaves the queue.
                            if (showPopupWhenPossible(idPopup, false)) {
                                popupThatWantToBeDisplayed.remove(new Integer(idPopup));
                            }
                        }
                    });
                }
            }
        }
        // Reached when the manager is disabled, the id is unknown or not allowed, the id was only
        // queued, or showIfEnoughPlace failed.
        return false;
    }

    public void cancelHelpPopup(int idPopup){
        if (this.enabled){
            if (popupThatWantToBeDisplayed.contains(new Integer(idPopup))){
                popupThatWantToBeDisplayed.remove(new Integer(idPopup));
            }
            // The popup is closed only if it is the one currently displayed. For any other id,
            // only the waiting request is dropped.
            if (mapHelpPopups.get(idPopup) != null && currentlyDisplayingPopup && currentlyDisplayedPopupID == idPopup){
                mapHelpPopups.get(idPopup).closePopup();
                currentlyDisplayingPopup = false;
                currentlyDisplayedPopupID = 0;
            }
        }
    }

    /**
     * Not gated itself, but every attempt goes through showPopupWhenPossible, which returns false
     * when disabled. Passing true adds no duplicates, because each id tried here is already
     * queued.
     */
    public void notifyManagerDataChanged() {
        int i = 0;
        while(i < popupThatWantToBeDisplayed.size()){
            if (showPopupWhenPossible(popupThatWantToBeDisplayed.get(i),true)){
                popupThatWantToBeDisplayed.remove(i);
                break;
            }
            i++;
        }
    }

    // cancels all waiting popups and closes the displayed one
    public  void cancelAllHelpPopups(){
        // Runs even when disabled. The queue is cleared first, then the current popup is closed if
        // its id is still registered.
        popupThatWantToBeDisplayed.clear();
        if (mapHelpPopups.get(currentlyDisplayedPopupID) != null && currentlyDisplayingPopup){
            mapHelpPopups.get(currentlyDisplayedPopupID).closePopup();
            currentlyDisplayingPopup = false;
            currentlyDisplayedPopupID = 0;
        }
    }

    public void resetHelpPopups(int[] ids){
        if (this.enabled){
            for (int i = 0; i < ids.length; i++) {
                // Registered popups reset through their own object. Other ids have their stored
                // data reset through HelpDataPersistence with the activity.
                if (mapHelpPopups.get(ids[i]) != null){
                    mapHelpPopups.get(ids[i]).resetUserPermissions();
                }
                else {
                    HelpDataPersistence helpDataPersistence = new HelpDataPersistence();
                    helpDataPersistence.resetPopupData(activity, ids[i]);
                }
            }
        }
    }
}
