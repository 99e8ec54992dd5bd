/*
 * Builds the help popup's windows and places them around an anchor view. showIfEnoughPlace
 * inflates a frame layout chosen by the relative position, puts the caller's content inside it,
 * measures it and computes an offset from the anchor. Only if the result fits the screen does it
 * show an anchor-sized highlight window plus the popup, then dim what lies behind the highlight. A
 * global layout listener on the anchor calls redrawPopup to move both windows while the popup
 * shows, and dismisses the popup when it no longer fits. The anchor is held weakly, so each use
 * checks that it still exists.
 */
package com.ixdalio.android.userhelp;

import android.app.Service;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixdalio.spikemoreapps.R;

import java.lang.ref.WeakReference;

/**
 * Used by HelpPopup to build and place the popup views.
 */

class HelpPopupView {

	/**
	 * Weak, so the popup does not keep the anchor alive. get() returns null once the anchor is
	 * collected, which stops showing and redrawing.
	 */
	private WeakReference<View> anchorView;
	private HelpPopup helpPopup;
	/**
	 * Anchor-sized window laid over the anchor. The dim flag is set on this window.
	 */
	private PopupWindow popupMask;
	/**
	 * Null until a show succeeds. The layout listener and redrawPopup treat null or not showing as
	 * having nothing to follow.
	 */
	private PopupWindow popupWindow;
	private HelpPopup.PopupRelativePosition relativePosition;
	private int layoutId;
	
	public HelpPopupView(View anchorView, int layoutId, HelpPopup.PopupRelativePosition relativePosition) {
        this.anchorView = new WeakReference<View>(anchorView);
        this.layoutId = layoutId;
        this.relativePosition = relativePosition;
    }
	
		
	/**
	 * Must be set before showIfEnoughPlace, which uses the popup's activity for inflation and
	 * window metrics.
	 */
	public void setHelpPopup(HelpPopup helpPopup) {
		this.helpPopup = helpPopup;
	}
		
	public View getViewAnchor() {
		return anchorView.get();
	}

	public boolean showIfEnoughPlace() {

		// If not anchored anymore, abort !
    	if(anchorView.get() != null) {

            int resId = 0;

            // Each constant selects a frame layout. All five constants are covered, so resId is
            // never left at 0 here.
            switch(relativePosition) {
                case RIGHT: resId = R.layout.help_popup_right; break;
                case LEFT: resId = R.layout.help_popup_left; break;
                case TOP: resId = R.layout.help_popup_top; break;
                case BOTTOM: resId = R.layout.help_popup_bottom; break;
                case CENTER: resId = R.layout.help_popup_center; break;
            }


            // new view for popup, with pointer to anchor view
            View popupView = helpPopup.getContext().getLayoutInflater().inflate(resId, null);
            // The frame layout carries a pointer view; its direction is set below so that it faces
            // the anchor.
            PointerView pointerView = (PointerView) popupView.findViewById(R.id.pointer);

            // inflate our view inside helpPopup
            View contentView = helpPopup.getContext().getLayoutInflater().inflate(layoutId, null);
            FrameLayout frameContent = (FrameLayout)popupView.findViewById(R.id.content_popup);
            frameContent.addView(contentView);

            // Make completely free measurement so as to get size for calculating popup offset.
            int widthSpecification = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);
            int heightSpecification = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);
            // UNSPECIFIED specs let the popup take its natural size, which the offsets below need
            // before it is shown.
            popupView.measure(widthSpecification, heightSpecification);

            // Manage popup button click ok
            Button button = (Button)popupView.findViewById(R.id.button_ok);
            // The OK button goes through HelpPopup, which closes both windows and stores that the
            // user declined further display.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpPopup.onPopupDismissedByUser();
                }
            });

            // Measurement of anchor size and device window size
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The screen size in pixels is the bound checked by isPopupInsideWindow.
            helpPopup.getContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Data used to align popup vertically and horizontally
            int[] viewAnchorSize = {anchorView.get().getWidth(), anchorView.get().getHeight()};
            int[] windowSize = {displayMetrics.widthPixels, displayMetrics.heightPixels};
            int[] popupSize = {popupView.getMeasuredWidth(), popupView.getMeasuredHeight()};
            int[] anchorLocation = new int[2];
            anchorView.get().getLocationOnScreen(anchorLocation);

            // Offsets are relative to the showAsDropDown origin, the anchor's bottom-left corner.
            // That is why the vertical offsets subtract anchor height to reach the anchor's middle
            // or top.
            int[] popupOffset = {0, 0};

            switch(relativePosition) {
                case RIGHT:
                    pointerView.setDirection(PointerView.DirectionPointer.LEFT);
                    popupOffset[0] = viewAnchorSize[0];
                    // Example: an anchor of 100x40 and a popup of 200x80 give x = 100, just right
                    // of the anchor, and y = -20 - 40 = -60. The popup's middle then lines up with
                    // the anchor's middle.
                    popupOffset[1] = (-viewAnchorSize[1]/2) -(popupSize[1]/2);
                    break;
                case LEFT:
                    pointerView.setDirection(PointerView.DirectionPointer.RIGHT);
                    popupOffset[0] = -popupSize[0];
                    popupOffset[1] = (-viewAnchorSize[1]/2) -(popupSize[1]/2);
                    break;
                case TOP:
                    pointerView.setDirection(PointerView.DirectionPointer.BOTTOM);
                    popupOffset[0] = (viewAnchorSize[0]/2) - (popupSize[0]/2);
                    // With anchor height 40 and popup height 80, y = -120, which puts the popup's
                    // bottom on the anchor's top edge.
                    popupOffset[1] = -viewAnchorSize[1] - popupSize[1];
                    break;
                case BOTTOM:
                    pointerView.setDirection(PointerView.DirectionPointer.TOP);
                    popupOffset[0] = (viewAnchorSize[0]/2) - (popupSize[0]/2);
                    // Zero leaves the popup directly under the anchor, where a drop-down lands by
                    // default.
                    popupOffset[1] = 0;
                    break;
                case CENTER:
                    // CENTER sets no pointer direction and centres the popup on the anchor on both
                    // axes.
                    popupOffset[0] = (viewAnchorSize[0]/2) - (popupSize[0]/2);
                    popupOffset[1] =  (-viewAnchorSize[1]/2) -(popupSize[1]/2);
                    break;
            }

            // Follow anchor layout changes while the popup is showing, otherwise stop listening
            anchorView.get().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Once the popup is not showing, including when it never showed
                            // because it did not fit, the listener removes itself on the next
                            // layout pass.
                            if (popupWindow == null || !popupWindow.isShowing()) {
                                if (anchorView.get() != null) {
                                    // removeOnGlobalLayoutListener exists from Jelly Bean on.
                                    // Older versions only have the removeGlobalOnLayoutListener
                                    // spelling.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        anchorView.get().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        anchorView.get().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            } else {
                                redrawPopup();
                            }
                        }
                    }
            );

            // Example with the RIGHT numbers, an anchor at (300, 500) and a 1080x1920 screen: the
            // popup spans x 400..600 and y 480..560, so it fits and is shown.
            if (isPopupInsideWindow(anchorLocation, popupOffset, popupSize, viewAnchorSize, windowSize)) {

                View layoutRect = helpPopup.getContext().getLayoutInflater().inflate(
                        R.layout.help_popup_highlighter, null);

                // Made the anchor's size and shown at y = -anchor height from the drop-down
                // origin, so it covers the anchor exactly.
                popupMask = new PopupWindow(layoutRect, viewAnchorSize[0], viewAnchorSize[1]);
                popupMask.setOutsideTouchable(true);

                popupMask.showAsDropDown(anchorView.get(), 0, -viewAnchorSize[1]);

                // Focusable, so that with outside touches enabled a tap outside dismisses it.
                popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                // Closed by a tap outside, the popup takes its mask with it.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Only the mask is closed here. This path does not call
                        // onPopupDismissedByUser, so no user permission is stored.
                        popupMask.dismiss();
                    }
                });

                popupWindow.showAsDropDown(anchorView.get(), popupOffset[0], popupOffset[1]);

                // Dim everything behind the highlighted anchor
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    // Below M, the content view is itself attached to the window, so its layout
                    // params are the window's params.
                    View containerPopupView = popupMask.getContentView();

                    WindowManager wm = (WindowManager)helpPopup.getContext().getSystemService(Service.WINDOW_SERVICE);
                    WindowManager.LayoutParams p = (WindowManager.LayoutParams)containerPopupView.getLayoutParams();
                    // NOT_TOUCH_MODAL lets touches outside the mask reach other windows,
                    // NOT_FOCUSABLE keeps focus off the mask, and DIM_BEHIND darkens what lies
                    // below it.
                    p.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                    // Dims by half.
                    p.dimAmount = 0.5f;
                    wm.updateViewLayout(containerPopupView, p);

                } else {

                    View containerPopupView;

                    // From M on, the content view is wrapped in a container. That container is the
                    // view attached to the window and holds the window params.
                    containerPopupView = (View)popupMask.getContentView().getParent();

                    WindowManager wm = (WindowManager)helpPopup.getContext().getSystemService(Service.WINDOW_SERVICE);
                    WindowManager.LayoutParams p = (WindowManager.LayoutParams)containerPopupView.getLayoutParams();
                    p.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                    p.dimAmount = 0.5f;
                    wm.updateViewLayout(containerPopupView, p);

                }

	    		// True only when both windows were shown.
	    		return true;
			}
		}
		// Reached when the anchor is gone or when the popup would leave the screen.
		return false;
	}

    private void redrawPopup() {
        // Runs only while the popup shows and the anchor still exists.
        if(anchorView.get() != null && popupWindow != null && popupWindow.isShowing()) {
            // Measurement of anchor size and device window size
            DisplayMetrics displayMetrics = new DisplayMetrics();
            helpPopup.getContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Data used to align popup vertically and horizontally
            int[] viewAnchorSize = {anchorView.get().getWidth(), anchorView.get().getHeight()};
            int[] windowSize = {displayMetrics.widthPixels, displayMetrics.heightPixels};
            // Reuses the size measured at the first show. The content is not measured again.
            int[] popupSize = {popupWindow.getContentView().getMeasuredWidth(),
                    popupWindow.getContentView().getMeasuredHeight()};
            int[] anchorLocation = new int[2];
            anchorView.get().getLocationOnScreen(anchorLocation);

            int[] popupOffset = {0, 0};

            switch (relativePosition) {
                case RIGHT:
                    popupOffset[0] = viewAnchorSize[0];
                    popupOffset[1] = (-viewAnchorSize[1] / 2) - (popupSize[1] / 2);
                    break;
                case LEFT:
                    popupOffset[0] = -popupSize[0];
                    popupOffset[1] = (-viewAnchorSize[1] / 2) - (popupSize[1] / 2);
                    break;
                case TOP:
                    popupOffset[0] = (viewAnchorSize[0] / 2) - (popupSize[0] / 2);
                    popupOffset[1] = -viewAnchorSize[1] - popupSize[1];
                    break;
                case BOTTOM:
                    popupOffset[0] = (viewAnchorSize[0] / 2) - (popupSize[0] / 2);
                    popupOffset[1] = 0;
                    break;
                case CENTER:
                    popupOffset[0] = (viewAnchorSize[0] / 2) - (popupSize[0] / 2);
                    popupOffset[1] = (-viewAnchorSize[1] / 2) - (popupSize[1] / 2);
                    break;
            }

            // Uses the same offsets as showIfEnoughPlace but leaves the pointer alone. The mask
            // follows the anchor with the same overlay offset.
            if (isPopupInsideWindow(anchorLocation, popupOffset, popupSize, viewAnchorSize, windowSize)) {
                popupWindow.update(anchorView.get(), popupOffset[0], popupOffset[1],
                        popupSize[0], popupSize[1]);

                popupMask.update(anchorView.get(), 0, -viewAnchorSize[1],
                        viewAnchorSize[0], viewAnchorSize[1]);
            } else {
                // A popup that no longer fits is dismissed as if by the user, which also stores
                // the permission as refused.
                helpPopup.onPopupDismissedByUser();
            }
        }
    }

    /**
     * Checks that the popup rectangle lies within 0..width by 0..height. The top is computed from
     * the anchor's bottom, matching the showAsDropDown origin.
     */
    public static boolean isPopupInsideWindow(int[] locationAnchor,
                                               int[] popupOffset, int[] popupSize, int[] anchorSize, int[] windowSize) {

        int offsetX = locationAnchor[0] + popupOffset[0];
        // Anchor height is added back because popupOffset[1] is measured from the anchor's bottom.
        int offsetY = locationAnchor[1] + anchorSize[1] + popupOffset[1];
        int[] popupInWindowBorders = new int[]
                {offsetX, offsetY, offsetX + popupSize[0], offsetY + popupSize[1]};

        return popupInWindowBorders[0] >= 0 && popupInWindowBorders[1] >= 0
                && popupInWindowBorders[2] <= windowSize[0]
                && popupInWindowBorders[3] <= windowSize[1];
    }

    public void close() {
		// Either window may be null if the popup was never shown, so close can be called at any
		// time.
		if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (popupMask != null) {
            popupMask.dismiss();
        }
    }
    
}
