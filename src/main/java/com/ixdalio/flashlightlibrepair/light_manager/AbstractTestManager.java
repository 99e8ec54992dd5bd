package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.flashlightlibrepair.lights.AbstractLight;

import java.util.ArrayList;

/**
 * Methods must be implemented with precautions, the tests procedure is performed asynchronously and is stopped during pause state.
 * Methods must save the state of the test procedure to be able to continue where you left.
 */
public abstract class AbstractTestManager implements RequestServerManager.CallbackServer, AbstractLight.LightCallback
{
    /**
     * After updateUI hides the answer buttons, they come back 1000 ms later, and only when the
     * current test asks for them.
     */
    private final int BUTTON_INVISIBILITY_TIME_AFTER_TEST_START=1000; //disable the button for a time in milliseconds after the launch of a test.
    protected Context context;
    protected UITestManager uiTestManager;
    protected RequestServerManager serverCommunication;
    protected ArrayList<AbstractLight> lightsToTest;
    protected ArrayList<AbstractClassTest> tests;
    public AbstractLight currentLight;
    protected AbstractClassTest currentTest;
    /**
     * Both indexes are written by saveState and read back by init, so a recreated activity resumes
     * on the same light and test.
     */
    protected int indexLightToTest=0;                                    //on commence a tester la premiere lumiere (dans le tableau lightsToTest)
    protected int indexCurrentTest=0;
    /**
     * Guards continueTestProcedure and pauseTestProcedure, so repeated resume or pause calls
     * neither initialise the light twice nor release it twice.
     */
    protected boolean hasTestStarted=false;                            //indique que la procedure de test a commencée, on le laisse passer false lorsqu'on reprend procedure


    public AbstractTestManager(Context context,UITestManager manager)
    {
        tests=new ArrayList<AbstractClassTest>(0);
        this.uiTestManager=manager;
        lightsToTest=new ArrayList<AbstractLight>(0);
        this.context=context;
        serverCommunication=new RequestServerManager(this.context);
    }

    /**
     * Writes nothing when lightsToTest is empty, so init then starts from light 0 and test 0.
     * Light class simple names are stored as "light0" to "light{n-1}", with n under
     * "number_lights".
     */
    public void saveState(Bundle savedState)
    {
        if (lightsToTest != null && lightsToTest.size()>0)
        {
            savedState.putInt("index_light", indexLightToTest);
            savedState.putInt("index_test", indexCurrentTest);
            savedState.putInt("number_lights", lightsToTest.size());
            for (int i = 0; i < lightsToTest.size(); i++) {
                savedState.putString("light" + Integer.toString(i), lightsToTest.get(i).getClass().getSimpleName());
            }
        }
    }

    /**
     * Creates the tests and restores the light and test indexes from the saved state if present.
     * @param savedState may be null, in which case the procedure starts from the beginning.
     */
    public void init(Bundle savedState)
    {
        // The saved test index points into this list, so changing the order or count changes what
        // a restored index means.
        tests.add(new TestFlashIsOn(this,context));
        tests.add(new TestFlashStop(this,context));
        tests.add(new TestFlashLongOn(this,context));
        if (savedState != null && savedState.containsKey("index_light") && savedState.containsKey("index_test"))
        {
            indexLightToTest = savedState.getInt("index_light");
            indexCurrentTest = savedState.getInt("index_test");
        }
        // A restored index must be below tests.size(), which is 3 here, or get throws.
        currentTest=tests.get(indexCurrentTest);
    }

    /**
     * Starts the test procedure
     */
    public void continueTestProcedure()
    {
        if (!hasTestStarted)
        {
            // Set even when currentLight is null; later calls then do nothing until
            // pauseTestProcedure clears the flag.
            hasTestStarted=true;
            //if the light that is about to be tested is not null we initialize it
            if (currentLight != null)
            {
                // This manager is passed as the light callback; the test is started and the UI
                // refreshed right after the asynchronous init is requested.
                currentLight.initAsync(uiTestManager.getFrameLayout(),context,this);
                currentTest.start();
                updateUI();
            }
        }

    }

    public void pauseTestProcedure()
    {
        LogC.d("On pause la procédure de test: light = "+indexLightToTest+", test = "+indexCurrentTest);
        if (hasTestStarted)
        {
            LogC.d("on arrete la light et on release la caméra");
            hasTestStarted=false;
            currentTest.stop();
            if (currentLight != null)
            {
                currentLight.releaseAsync();
            }

        }
    }

    /**
     * Updates the UI with the current text test and the question, also blocks the buttons for some instants. UI Thread Mandatory.
     */
    public void updateUI()
    {
        if (currentLight!=null)
        {
            // The counter is 1-based; for example, index 0 with 4 lights shows "Method : 1/4".
            uiTestManager.updateMethodCounter(true,"Method : "+(indexLightToTest+1)+"/"+lightsToTest.size(),currentLight.getName());
            uiTestManager.updateTextQuestion(currentTest.updateQuestionVisibility(),currentTest.updateQuestionText());
            uiTestManager.showProgress(currentTest.updateProgressBarVisibility());
            // The buttons are always hidden first, so answering is impossible during the delay
            // below.
            uiTestManager.setInputEnabledFromUser(false);
            uiTestManager.setImageTestSuccess(currentTest.getResourceImageViewTestSuccess());
            uiTestManager.setImageTestFail(currentTest.getResourceImageViewTestFail());
            if (currentTest.updateButtonsVisibility()) //the buttons are shown again only after a delay
            {
                Handler handlerUnhideButtons=new Handler(Looper.getMainLooper());
                handlerUnhideButtons.postDelayed(new Runnable() {
                    public void run() {
                        uiTestManager.setInputEnabledFromUser(true);
                    }
                }, BUTTON_INVISIBILITY_TIME_AFTER_TEST_START);
            }
        }
        else
        {
            uiTestManager.updateMethodCounter(true,"Error","");
        }
    }

    /**
     * Called when the user reports a negative result for the current test.
     */
    public abstract void negativeResultNotified();


    /**
     * Called when the user reports a positive result for the current test.
     */
    public abstract void positiveResultNotified();


    protected boolean nextTest()
    {
        LogC.d("On passe au test suivant : "+(indexCurrentTest+1));
        // At the last test this returns false and leaves the index and currentTest unchanged; with
        // 3 tests, index 2 gives false.
        if (indexCurrentTest<tests.size()-1){
            indexCurrentTest++;
            currentTest=tests.get(indexCurrentTest);
            return true;
        } else return false;
    }

    protected boolean nextLight()
    {
        LogC.d("On passe à la classe suivante : "+(indexLightToTest+1));
        // Does not reset indexCurrentTest or currentTest, so the caller decides which test runs on
        // the new light.
        if (indexLightToTest<lightsToTest.size()-1)
        {
            indexLightToTest++;
            currentLight=lightsToTest.get(indexLightToTest);
            return true;
        } else
            return false;
    }



}
