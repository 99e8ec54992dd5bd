/*
 * Tests WebAppLoader against the stub server. A login request returns two session fields, which
 * are stored with setSession. A page load then hands its HTML to the parent and caches it by page
 * name. A loader built before clean() still works afterwards, and a failed fetch still ends with
 * the end-of-loading status and an error. Parent records the callbacks, and await blocks until
 * page data arrives, then checks that it came without an error.
 */
package com.ixdalio.common.webapp;

import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdalio.common.utils.AppUtils;
import com.ixdalio.stubs.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebAppLoaderTest {

    /** Keeps what the loader hands to its parent. */
    private static class Parent implements WebAppLoader.IMogoWebappHttpLoader {
        /**
         * The fields are volatile so a write made on any thread is visible to the condition being
         * waited on.
         */
        volatile String data;
        volatile Exception error;
        volatile int status;

        public void postProcess(int reqId, Exception ex, String pageName, String pageData) {
            error = ex;
            data = pageData;
        }

        public void notifyLoadingStatus(int loadingStatus) {
            status = loadingStatus;
        }
    }

    private static String await(final Parent parent) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits on data and not on status, because the status alone does not show that a
                // page arrived.
                return parent.data != null;
            }
        });
        assertNull(parent.error);
        // A successful delivery must also have set the end-of-loading status.
        assertEquals(WebAppLoader.IMogoWebappHttpLoader.STATUS_ENDLOADING, parent.status);
        return parent.data;
    }

    private static void logIn() throws Exception {
        Parent login = new Parent();
        new WebAppLoader(login).doLogin(1);
        // The login reply is trimmed and split on the section sign; the first two parts are passed
        // to setSession.
        String[] session = await(login).trim().split("\u00A7");
        WebAppLoader.setSession(session[0], session[1]);
    }

    @Test
    public void logsInAndDeliversAPage() throws Exception {
        WebServices.start();
        // AppUtils is set up with the application before any loader is built.
        AppUtils.getInstance(RuntimeEnvironment.getApplication());
        // The base URL points at localhost, where the stub server answers.
        WebAppLoader.setWebAppURL("http://localhost/webapp/");
        logIn();

        Parent home = new Parent();
        new WebAppLoader(home).loadPage(2, "home");
        String page = await(home);
        assertTrue(page.contains("<h1>Welcome</h1>"));
        // The delivered page equals the cache entry for "home", so loadPage fills the cache.
        assertEquals(page, WebAppLoader.getCachePage("home"));
    }

    @Test
    public void aLoaderBuiltBeforeCleanStillLoadsAndAFailedRequestEndsTheLoading() throws Exception {
        WebServices.start();
        AppUtils.getInstance(RuntimeEnvironment.getApplication());
        WebAppLoader.setWebAppURL("http://localhost/webapp/");
        Parent home = new Parent();
        WebAppLoader loader = new WebAppLoader(home);
        // clean() runs after the loader exists and before login, and the loader must still deliver
        // afterwards.
        WebAppLoader.clean();
        logIn();
        loader.loadPage(2, "home");
        assertTrue(await(home).contains("</html>"));

        WebServices.stop();
        final Parent failed = new Parent();
        // With the server stopped, data may never arrive, so the wait is on the end-of-loading
        // status and the error is checked after it.
        new WebAppLoader(failed).fetchUrl(3, "http://localhost/webapp/index.php?p=home");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return failed.status == WebAppLoader.IMogoWebappHttpLoader.STATUS_ENDLOADING;
            }
        });
        assertNotNull(failed.error);
    }
}
