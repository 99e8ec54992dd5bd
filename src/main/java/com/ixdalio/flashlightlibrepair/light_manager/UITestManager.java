package com.ixdalio.flashlightlibrepair.light_manager;

import android.widget.FrameLayout;

/**
 * Hooks for showing each tested method's outcome, camera, LED and network failures, and input
 * locking.
 */
public interface UITestManager {

    FrameLayout getFrameLayout();

    void updateMethodCounter(boolean success, String currentMethod, String testCounter);
    void updateTextQuestion(boolean success, String typeOfTest);
    void setImageTestFail(int currentMethod);
    void setImageTestSuccess(int currentMethod);
    void signalAllTestFinished(boolean result);

    void onCameraUnavailable();
    void onLEDUndetected();

    void setInputEnabledFromUser(boolean enabled);
    void showProgress(boolean start);

    void onInternetUnavailable();



}
