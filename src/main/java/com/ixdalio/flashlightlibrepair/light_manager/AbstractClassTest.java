package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * the tests procedure runs in the context of this class.
 * this class is override to execute different tests
 */

public abstract class AbstractClassTest {
    protected AbstractTestManager manager;
    protected Context context;
    protected boolean testRunning=false; //lorsqu'un test a démarré on l'indique dans cette variable
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    protected Handler handler=new Handler(Looper.getMainLooper());;


    /**
     * @param manager sample of the AbstractTestManager that controls the test procedure
     */
    public AbstractClassTest(AbstractTestManager manager, Context context)
    {
        this.manager=manager;
        this.context=context;
    }

    public abstract boolean updateProgressBarVisibility(); //return true du test est en cours et progress bar est visible

    public abstract boolean updateQuestionVisibility(); //return true if the question text is visible

    public abstract boolean updateButtonsVisibility();// retourne true si les boutons de résultat sont visibles

    public abstract String updateQuestionText();   //retourne le texte à afficher dans le champs question

    public abstract int getResourceImageViewTestSuccess(); //retourne l'image qui représente le cas de succes du test

    public abstract int getResourceImageViewTestFail();    //retourne l'image qui représente le cas d'une fail du test

    public abstract String getFailMessage();                 //retourne le message à afficher aprés un test raté

    /**
     * Reflects only the flag set by start and stop; the manager calls start when the procedure
     * resumes and stop when it pauses.
     */
    public boolean isRunning()
    {
        return testRunning;
    }

    public void start()
    {
        testRunning=true;
    }

    public void stop()
    {
        testRunning=false;
    }
}
