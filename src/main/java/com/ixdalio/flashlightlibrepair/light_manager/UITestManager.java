/*
 * Declares what a light test shows on its screen: the container for a camera surface, counter and
 * question text, pass/fail images, input and progress switches, and notices for camera, LED and
 * connectivity failures.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

import android.widget.FrameLayout;

public interface UITestManager {

    FrameLayout getFrameLayout();

    void updateMethodCounter(boolean isVisible, String countText, String labelText);
    void updateTextQuestion(boolean isVisible, String text);
    void setImageTestFail(int resource);
    void setImageTestSuccess(int resource);
    void signalAllTestFinished(boolean success);

    void onCameraUnavailable();
    void onLEDUndetected();

    void setInputEnabledFromUser(boolean isEnabled);
    void showProgress(boolean isVisible);

    void onInternetUnavailable();



}
