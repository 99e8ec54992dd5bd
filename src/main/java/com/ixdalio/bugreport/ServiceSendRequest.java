/*
 * Started and bound service that sends one bug report at a time as an HTTP GET and keeps the
 * outcome until a client consumes it. Clients bind through LocalBinder, register a weakly held
 * listener and pass a URL to startRequest. The AsyncTask reads a JSON reply and stores success and
 * error in the service fields. In onPostExecute it notifies the listener if one is still attached,
 * otherwise getResult holds the outcome until notifyResultConsumed clears it. onStartCommand can
 * also send an automatic report when its intent carries a message extra.
 */
package com.ixdalio.bugreport;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSendRequest extends Service {

    private final IBinder mBinder = new LocalBinder();
    /**
     * Non-null while a task is running. isRequestActive and the single-request guard both depend
     * on it.
     */
    private SendInfoToMogo request;
    private final String baseURL = "https://bugs.example/add_bugreport.php?";

    /**
     * Held weakly so the service never keeps a destroyed activity alive. ActivityReport also
     * clears it in onPause.
     */
    private WeakReference<ServiceSendRequestListener> listenerWeakReference;
    /**
     * Null means there is no unconsumed result. The task sets it to false as soon as it starts.
     */
    private Boolean requestSuccessful = null;
    private String messageError = null;

    public ServiceSendRequest() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras()!=null) {
            // The extra key comes from a string resource. Only the first 600 characters are sent,
            // then Base64- and URL-encoded. A 1000-character message is cut to 600, while a
            // 20-character one is sent whole.
            String message = intent.getStringExtra(getString(R.string.bgr_transparent_message_key));
            if (message!=null) {
                try {
                    String messageToSend = URLEncoder.encode(Base64.encodeToString(message.substring(0,Math.min(600,message.length())).getBytes("UTF-8"), Base64.DEFAULT),"utf-8");

                    startRequest(getDefaultUrl()+ "&usageInfos="+messageToSend+"&message=automatic_report_failure");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed. Such a restart
        // can deliver a null intent, which the check above handles.
        return Service.START_STICKY;
    }

    public void startRequest(String url) {
        // A call made while a task exists is dropped silently, so at most one request is in
        // flight.
        if (request == null) {
            request = new SendInfoToMogo();
            request.execute(url);
        }
    }

    public String getDefaultUrl() {
        String packageName = null;
        String fullAppName = null;
        PackageInfo pInfo = null;

        // If a lookup or encoding step fails, the URL returned is the last value assigned, down to
        // the bare base URL.
        String url = baseURL;
        try {
            packageName = getPackageName();
            PackageManager pm = getPackageManager();
            fullAppName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            pInfo = pm.getPackageInfo(getPackageName(), 0);

            url = baseURL + "bundle=" + pInfo.packageName + "&" + "version=" + pInfo.versionName + "&" + "name=" + URLEncoder.encode(fullAppName, "UTF-8");
            // model carries only the unencoded manufacturer. device joins manufacturer and model
            // and is URL-encoded because of the space.
            url += "&model=" + android.os.Build.MANUFACTURER + "&device=" + URLEncoder.encode(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, "UTF-8");
            url += "&lang=" + Locale.getDefault().getLanguage() + "&type=android&os=" + android.os.Build.VERSION.RELEASE;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public ServiceSendRequest getService() {
            // Return this instance so clients can call public methods
            return ServiceSendRequest.this;
        }
    }

    /**
     * Only meaningful when isRequestActive is false; ActivityReport checks that first.
     */
    public Boolean getResult() {
        return requestSuccessful;
    }

    public void notifyResultConsumed() {
        requestSuccessful = null;
    }

    public String getMessageError() {
        return messageError;
    }

    public boolean isRequestActive() {
        return request!=null;
    }

    public void setListener(ServiceSendRequestListener listener) {
        listenerWeakReference = new WeakReference<ServiceSendRequestListener>(listener);
    }

    public void removeListener() {
        listenerWeakReference = null;
    }

    private class SendInfoToMogo extends AsyncTask<String, Object, Boolean> {


        @Override
        protected Boolean doInBackground(String... param) {
            HttpURLConnection urlConnection = null;
            // Starting from false means any exception below yields a failed result.
            requestSuccessful = false;
            String url= param[0];
            try {
                URL requestURL = new URL(url);
                urlConnection = (HttpURLConnection) requestURL.openConnection();
                Log.d("REPORT", url);

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at the end of the stream, which ends the loop. A count of 0 just
                // writes nothing.
                while((count = in.read(buffer, 0, buffer.length)) >= 0) {
                    out.write(buffer, 0, count);
                }
                byte[] result = out.toByteArray();
                String contents = new String(result, "UTF-8");

                JSONObject rootObject = new JSONObject(contents);

                requestSuccessful = rootObject.getBoolean("success");
                // getString throws when the reply has no error field. Control then lands in the
                // JSONException catch, with success already stored and messageError left
                // unchanged.
                messageError = rootObject.getString("error");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return requestSuccessful;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs on the main thread. It is skipped when no live listener is attached, which
            // leaves the result in requestSuccessful for the next bind.
            if (!isCancelled() && listenerWeakReference!=null && listenerWeakReference.get()!=null) {
                listenerWeakReference.get().onResult(result);
            }
            // Cleared only after the listener runs, so inside onResult isRequestActive still
            // returns true.
            request = null;
        }

    }

    /**
     * A cancelled AsyncTask never reaches onPostExecute, so request is cleared here instead.
     * stopSelf then ends the started service.
     */
    public void onKill() {
        if (request != null) {
            request.cancel(true);
            request = null;
        }
        stopSelf();
    }

    public interface ServiceSendRequestListener {
        void onResult(Boolean result);

    }

}
