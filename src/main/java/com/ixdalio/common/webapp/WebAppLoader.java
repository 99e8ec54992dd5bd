package com.ixdalio.common.webapp;

import android.os.Build;

import com.ixdalio.common.utils.AppUtils;
import com.ixdalio.common.utils.HttpManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Class to load a page in a thread and cache it
 */
public class WebAppLoader extends Thread {

	/*
	 * Interface callback for classes interested in the page loaded. Two cases :
	 * first one : with cache second one : no cache
	 */
	public interface IMogoWebappHttpLoader {
		public static final int STATUS_LOADING = 1;
		public static final int STATUS_ENDLOADING = 2;

		public void postProcess(final int reqId, final Exception ex, String pageName, final String pageData);

		public void notifyLoadingStatus(final int loadingStatus);
	}

	// Needed static params to reuse in the webapp where pages can be loaded from different activities
	public static String MAIN_URL;
	public static String mSessionName = null;
	public static String mSessionID = null;

	// Params that can be used in the webapp. Can be modified externally (by the app for example)
	public static String EXTRA_PARAMS = "";

	// Contains the parent (the interested class that will be notified of the loading
	private IMogoWebappHttpLoader mParent;

	// Contains the loading thread infos
	protected String mCurUrl;
	protected String mCurPostData;

	// Contains the loaded page name
	private String mPageName = "";
	
	// Contains the loaded page datas
	private String mPageData;
	private String mMd5;
	
	// Contains the application request id (for retrieving the correct data)
	private int mReqId;

	// Cache of pages data
	private static HashMap<String, String> mCachePages = null;

	public static void setWebAppURL(String webappUrl) {
		MAIN_URL = webappUrl;
	}
	
	public static void setExtraParams(String extraParams) {
		EXTRA_PARAMS = extraParams;
	}
	
	/*
	 * Constructor
	 */
	public WebAppLoader(IMogoWebappHttpLoader parent) {
		mParent = parent;
		// The page cache is created by the first loader built, and created again after clean() has
		// set it to null.
		if (mCachePages == null)
			mCachePages = new HashMap<String, String>();
	}

	/*
	 * cleaning session datas Accessed and needed in other classes
	 */
	public synchronized static void clean() {
		mSessionName = null;
		mSessionID = null;
		if (mCachePages != null)
			mCachePages.clear();
		mCachePages = null;
	}

	/*
	 * Return true if page exists Accessed and needed in other classes
	 */
	public synchronized static boolean checkExists(String pageName) {
		if (mCachePages == null)
			return false;
		
		return mCachePages.containsKey(pageName);
	}
	
	/*
	 * Return the cached page if exists Accessed and needed in other classes
	 */
	public synchronized static String getCachePage(String pageName) {
		if (mCachePages == null)
			return null;

		if (mCachePages.containsKey(pageName))
			return mCachePages.get(pageName);
		else
			return null;
	}

	/*
	 * Remove a page from cache Accessed and needed in other classes
	 */
	public synchronized static void removeCachePage(String pageName) {
		if (mCachePages == null)
			return;
		
		if (mCachePages.containsKey(pageName)) {
			mCachePages.remove(pageName);
			// Besides dropping the entry from memory, this asks AppUtils to delete the stored page
			// of the same name.
			AppUtils.deleteFile(pageName);
		}
	}

	/*
	 * Put a page into the cache Accessed and needed in other classes
	 */
	public synchronized static void addCachePage(String pageName, String pageData) {
		if (mCachePages == null)
			return;

		mCachePages.put(pageName, pageData);
	}
	
	/*
	 * Login the user
	 */
	public void doLogin(final int reqId) {
		if (MAIN_URL == null) {
			throw new IllegalStateException("setWebAppURL must be called before calling doLogin");
		}
		
		mReqId = reqId;
		mCurUrl = MAIN_URL + "login.php";

		// Log in parameters for mogopage webapp
		AppUtils utils = AppUtils.getInstance();
		// Without AppUtils no thread is started, and the parent gets no callback.
		if (utils == null)
			return;

		mCurPostData = "LOGANDROID=1&uid=" + utils.getSimSerialNumber() + "&seed=" + utils.getUID() + "&lang=" + utils.getIsoLanguage() +
						"&locale=" + utils.getLocale() + "&mev=" + utils.getVersionCode() + EXTRA_PARAMS;

		start();
	}

	/*
	 * Return the cur name page Accessed and needed in other classes
	 */
	public synchronized String getCurPageName() {
		return mPageName;
	}

	/*
	 * Load a page from the cache if present, otherwise in the thread Accessed and needed in other classes
	 */
	public synchronized void loadPage(final int reqId, final String pageName) {
		mReqId = reqId;
		mPageName = pageName;
		mMd5 = "noMd5";

		mPageData = null;

		// interne
		if (checkExists(this.mPageName)) {
			mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_ENDLOADING);
			mParent.postProcess(mReqId, null, mPageName, getCachePage(pageName));
			return;
		}
		// fichier
		byte[] data = AppUtils.loadFile(pageName);
		if (data != null) {
			mPageData = new String(data);

			// try to get md5 of page
			String[] chunks = mPageData.split("\u00A7");
			if (chunks != null && chunks.length > 3) {
				mMd5 = chunks[3].substring(0, 32);
			}
			
			// add the file content to the cache
			addCachePage(this.mPageName, mPageData);
		}
		
		mCurUrl = getBaseUrl(pageName);
		mCurPostData = getBasePostData(pageName);

		mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_LOADING);
		start();
	}

	/*
	 * Load a page Accessed and needed in other classes
	 */
	public void fetchUrl(final int reqId, final String url, final String postData) {
		mReqId = reqId;
		mCurUrl = url;
		mCurPostData = postData;
		
		mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_LOADING);
		start();
	}

	/*
	 * Load a page Accessed and needed in other classes
	 */
	public void fetchUrl(final int reqId, final String somePage) {
		// The URL is split at the first "?" only. For "page.php?a=1&b=2" the URL is "page.php" and
		// the post data is "a=1&b=2". With no "?" the post data is null.
		String[] strUrl = somePage.split("\\?", 2);
		
		String postData = null;
		if (strUrl.length > 1) {
			postData = strUrl[1];
		}
		
		fetchUrl(reqId, strUrl[0], postData);
	}

	/*
	 * Set the session id and name, sent by the webapp for some uses Accessed and needed in other classes
	 */
	public static void setSession(String sessionName, String sessionId) {
		// Both arguments must be non-null, because trim() is called on them.
		mSessionName = sessionName.trim();
		mSessionID = sessionId.trim();
	}

	/*
	 * Returns the webapp url Accessed and needed in other classes
	 */
	protected String getBaseUrl(final String pageName) {
		return MAIN_URL + "index.php";
	}

	/*
	 * Returns base params for mogopage url posts Accessed and needed in other classes
	 */
	protected String getBasePostData(final String pageName) {
		AppUtils utils = AppUtils.getInstance();
		return 	"p=" + pageName +
				"&uid=" + utils.getSimSerialNumber() +
				"&ifc=1" +
				"&dev=" + Build.PRODUCT +
				"&seed=" + utils.getUID() +
				"&lang=" + utils.getIsoLanguage() +
				"&locale=" + utils.getLocale() +
				"&mev=" + utils.getVersionCode() +
				"&md5=" + mMd5 +
				"&" + mSessionName +"=" + mSessionID +
				"&webkitanim=false" +
				EXTRA_PARAMS;
	}	
	
	// Sessionname=sessionid param
	public static String getSessionString() {
		return mSessionName + "=" + mSessionID;
	}
	
	// The thread that make http requests
	public void run() {
		StringBuffer out = new StringBuffer();
		InputStream inpStr = HttpManager.request(mCurUrl.trim(), mCurPostData, "Android");

		Exception ex = null;
		if (inpStr != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(inpStr, "utf-8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					out.append(line);
					out.append("\n");
				}
			} catch (Exception e) {
				ex = e;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
				// cache the page only when it is complete
				if (out.indexOf("</html>") != -1 && !mPageName.contains(",")) {
					synchronized (WebAppLoader.class) {
						if (mCachePages != null)
							mCachePages.put(mPageName, out.toString());
					}
				}

				// Both callbacks run on this loader thread, not on the caller's thread.
				mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_ENDLOADING);
				mParent.postProcess(mReqId, ex, mPageName, out.toString());
				// The parent is dropped after its single callback, so the finished thread keeps no
				// reference to it.
				mParent = null;
			}
		} else {
			// No stream: the parent is told that loading ended, with the failure.
			mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_ENDLOADING);
			mParent.postProcess(mReqId, new IOException("No response from " + mCurUrl), mPageName, out.toString());
			mParent = null;
		}
	}
}
