package com.ixdalio.common.webapp;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

/**
 * Singleton cache for images referenced by webapp pages. Images listed under assets/img are used
 * in place; any other image is downloaded once into the app files directory and then served from
 * there.
 */
public class ImagesCache {
	private static boolean LOG = false;
	/**
	 * Default age limit of 5 days in milliseconds: 5*24*60*60*1000 = 432,000,000, which still fits
	 * in an int.
	 */
	private static long TIME_CACHE = 5*24*60*60*1000;
	public static ImagesCache mInstance = null;
	private static ArrayList<String> mListAssets = null;
	private static boolean[] mLoadedImgs;
	
	private Context mContext;
	
	public static void initInstance(Context ctx) {
		mInstance = new ImagesCache(ctx);
	}
	
	public static ImagesCache getInstance() {
		if (mInstance == null) {
			if (LOG) {
				Log.e("IDMOBILE", "ImagesCache getInstance: ERROR you must call initInstance before");
			}
		}
		return mInstance;
	}
	
	private ImagesCache(Context ctx) {
		mContext = ctx;
		// Logging is switched on or off for the whole class, depending on the device given to the
		// first constructed instance.
		LOG = AppUtil.isIdmobileDevice(ctx);
		
		// Each new instance starts a sweep of the files directory.
		clearOldCache();
	}
	
	/**
	 * getInstance returns null after this until initInstance is called again.
	 */
	public void clear() {
		mContext = null;
		mInstance = null;
	}
		
	/**
	 * @param days Max days a cached image file is kept before being deleted.
	 */	
	public static void setMaxCacheDays(int days) {
		// The cast to long comes before the multiplication. For 30 days the value is
		// 2,592,000,000, which is above the int maximum of 2,147,483,647 and would overflow in int
		// arithmetic.
		TIME_CACHE = (long)days*24*60*60*1000;
	}
	
	/**
	 * clearOldCache : check images files caches and delete obsolete images files
	 * obsolete files: image file older than the cache duration (5 days by default)
	 */
	public void clearOldCache() {
		// Runs on its own thread so that listing and deleting files does not block the
		// constructor's caller.
		new Thread("clearOldCache") {
		public void run() {
			
		try {
			long maxAge = TIME_CACHE;
			// clear() may have dropped the context before this thread gets to run.
			if (mContext == null) {
				return;
			}
			String pathAll = mContext.getFilesDir().getAbsolutePath();
			String listFiles[] = new File(pathAll).list();
			if (listFiles != null) {
				for (int i = 0; i < listFiles.length; i++) {
					if (LOG) {
						Log.d("IDMOBILE", "ImagesCache.clearOldCache: check file cache, " + listFiles[i]);
					}
					File file = new File(pathAll + "/" + listFiles[i]);
					// This applies to every entry in getFilesDir, whatever the file is, based on
					// its last-modified time.
					if (file.lastModified() < System.currentTimeMillis() - maxAge) {
						Date dateFile = new Date(file.lastModified());
						Date validDate = new Date(System.currentTimeMillis() - maxAge);
						Date curDate = new Date(System.currentTimeMillis());
						if (LOG) {
							Log.d("IDMOBILE", "ImagesCache.clearOldCache: clear cache, " + file.getName() + " file too old delete file date:" + dateFile.toString() + " date to compare:" + validDate.toString() + " cur date=" + curDate.toString());
						}
						if (!file.delete()) {
							if (LOG) {
								Log.e("IDMOBILE", "ImagesCache.clearOldCache: can't delete file cache:" + listFiles[i]);
							}
						}
					} 					
				}
			}
		} catch(Exception ex) {
			if (LOG) {
				Log.e("IDMOBILE", "ImagesCache.clearOldCache: Exception", ex);
			}
		}
		
		}
		}.start();
	}
	
	/**
	 * Flattens a path into one file name: the directory part becomes the absolute value of its
	 * hashCode. For example, "a/b/c.png" becomes "<abs(hash of "a/b")>-c.png". A name without a
	 * slash is returned unchanged.
	 */
	private String skipPrefix(String str) {
		if (str.indexOf("/") != -1) {
			int num = Math.abs(str.substring(0, str.lastIndexOf("/")).hashCode());
			return num + "-" + str.substring(str.lastIndexOf("/") + 1);
		}
		return str;
	}
	
	/**
	 * checkImages: check images that was provide by html page
	 * if we already have images in assets/img or /data/data/APPNAME/files directory don't reload images from the internet
	 *
	 * @param imagesArrayPath will check if the image exist in files image cache and assets directory
	 * @param html html page where to check images names and replace 'src=xxx' paths for load local assets or files image work
	 * @param notify interface that will notify caller unless all images was loaded for use the true final html page
	 * @return String work html page
	 */
	public String checkImages(String imagesArrayPath, String html, IImagesCacheNotify notify) {
		// The asset list is read only once and kept in a static field. If listing fails, the list
		// stays empty and every image is treated as not bundled.
		if (mListAssets == null) {
			mListAssets = new ArrayList<String>();
			try {
				String listFiles[] = mContext.getAssets().list("img");
				if (listFiles != null) {
					for (int i = 0; i < listFiles.length; i++) {
						if (LOG) {
							Log.d("IDMOBILE", "ImagesCache.checkImages: ASSETS_DIR File, " + listFiles[i]);
						}
						mListAssets.add(listFiles[i]);
					}
				}
			} catch (IOException e) {
				if (LOG) {
					Log.e("IDMOBILE", "ImagesCache.checkImages: ASSETS_DIR, Can't List files!");
				}
			}
		}
		
		String pathAll = mContext.getFilesDir().getAbsolutePath();
		final ArrayList<String> mImagesLoadList = new ArrayList<String>();
		// imagesArrayPath is a list of image paths separated by colons.
		String[] imgs = imagesArrayPath.split(":");
		String work_html = html;
		for (int i = 0; i < imgs.length; i++) {
			// Assets are matched on the flattened name, not the raw path.
			if (!mListAssets.contains(skipPrefix(imgs[i]))) {
				File f = new File(pathAll + "/" + skipPrefix(imgs[i]));
				if (!f.exists()) {
					// This is called once for each missing image, not once per page.
					notify.notifyDownloadInProgress();
					mImagesLoadList.add(imgs[i]);
					if (LOG) {
						Log.v("IDMOBILE", "ImagesCache.checkImages: image " + skipPrefix(imgs[i]) + " not found, must be loaded, " + imgs[i]);
					}
				}
				// The src is pointed at the cache file even while it is still missing, because the
				// download task writes to this same flattened path.
				work_html = work_html.replaceAll("src='img/" + imgs[i], "src='file://" + pathAll + "/" + skipPrefix(imgs[i]));
			} else {
				work_html = work_html.replaceAll("src='img/" + imgs[i], "src='file:///android_asset/img/" + skipPrefix(imgs[i]));
			}
		}
		
		if (LOG) {
			Log.d("IDMOBILE", "ImagesCache.checkImages: " + mImagesLoadList.size() + " image(s) to load");
		}
		
		if (mImagesLoadList.size() > 0) {
			// One flag per pending download, indexed by the task id given below.
			mLoadedImgs = new boolean[mImagesLoadList.size()];
			for(int i = 0; i < mImagesLoadList.size(); i++) {
				mLoadedImgs[i] = false;
			}
			for(int i = 0; i < mImagesLoadList.size(); i++) {
				new BitmapDownloaderTask(i, notify).execute(mImagesLoadList.get(i));
			}
		}
		
		return work_html;
	}

	// Async task for loading the image file in the background
	class BitmapDownloaderTask extends AsyncTask<String, Void, byte[]> {

		private String mImageName;
		private int mId;
		private IImagesCacheNotify mInotify;
		// The flags of this task's own batch, which a later page's batch does not replace.
		private boolean[] mFlags;
		
		// Initialize the inotify
		public BitmapDownloaderTask(int id, IImagesCacheNotify notify) {
			mId = id;
			mInotify = notify;
			mFlags = mLoadedImgs;
		}

		// Do the time-consuming operation
		@Override
		protected byte[] doInBackground(String... params) {
			mImageName = params[0];
			
			if (LOG) {
				Log.d("IDMOBILE", "ImagesCache.doInBackground:" + mImageName);
			}
				
			// The URL uses the raw path, while the saved file uses the flattened name.
			return loadImageFromUrl(WebAppLoader.MAIN_URL + "img/" + mImageName);
		}

		// Downloads the image into the files cache and notifies once every image is loaded
		private byte[] loadImageFromUrl(String url) {
			FileOutputStream fo = null;
			DataInputStream ba = null;
			ByteArrayOutputStream baos = null;
			if (LOG) {
				Log.d("IDMOBILE", "ImagesCache.loadImageFromUrl:" + url);
			}
			try {
				// These are JVM-wide system properties, so clearing them affects every later
				// connection in the process that reads them.
				System.setProperty("http.proxyHost", "");
				System.setProperty("http.proxyPort", "");
			} catch(Exception ex) {
			}
			HttpGet loadUri = null;
			HttpResponse response = null;
			byte data[] = null;
			AndroidHttpClient httpClient = null;
			try {
				loadUri = new HttpGet(url);
				httpClient = AndroidHttpClient.newInstance("Android");

				// Set connection data to 10 secondes max
				HttpConnectionParams.setConnectionTimeout(
						httpClient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(),
						10000);

				response = httpClient.execute(loadUri);

				// Get the status code
				int status = response.getStatusLine().getStatusCode();
				StatusLine statusLine = response.getStatusLine();
				// any other status is an error
				if (status != HttpStatus.SC_OK) {
					throw new Exception("Error:" + statusLine.toString());
				}
				Header[] contentLengthHeaders = response
						.getHeaders("Content-Length");
				HttpEntity responseEntity = response.getEntity();
				InputStream inputStream = null;
				inputStream = responseEntity.getContent();
				ba = new DataInputStream(inputStream);
				// With a Content-Length, exactly that many bytes are read, in chunks of up to
				// 4096. For a length of 10000 the chunks are 4096, 4096 and 1808. An early end of
				// stream throws EOFException.
				if (contentLengthHeaders != null 
						&& contentLengthHeaders.length > 0) {
					int length = Integer
							.parseInt(contentLengthHeaders[0].getValue());
					if (length < 0) {
						throw new IOException("Invalid Content-Length:" + length);
					}
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int remaining = length;
					while (remaining > 0) {
						int read = ba.read(buffer, 0, Math.min(buffer.length, remaining));
						if (read == -1) {
							throw new EOFException();
						}
						baos.write(buffer, 0, read);
						remaining -= read;
					}
					data = baos.toByteArray();
					baos.close();
				} else {
					// Without a Content-Length, the body is read byte by byte until the end of the
					// stream.
					baos = new ByteArrayOutputStream();
					int inByte;
					while ((inByte = ba.read()) != -1) {
						baos.write(inByte);
					}
					data = baos.toByteArray();
					baos.close();
				}
				
				responseEntity.consumeContent();
				
				// A failed file write is ignored, and the image is still marked as loaded.
				if (data != null) {
					try {
						fo = new FileOutputStream(mContext
								.getFilesDir().getAbsolutePath()
								+ "/" + skipPrefix(mImageName));
						fo.write(data);
						fo.flush();
					} catch (Exception efo) {
					} finally {
						if (fo != null) {
							try {
								fo.close();
							} catch (Exception efo) {
							}
						}
					}
				}
				
				if (LOG) {
					Log.v("IDMOBILE", "ImagesCache.loadImage: end, url=" + url);
				}
			} catch (Exception ex) {
				if (loadUri != null) {
					loadUri.abort();
				}
				if (LOG) {
					Log.e("IDMOBILE",
							"ImagesCache.loadImage: loading image error, "
									+ ex.getMessage(), ex);
				}
			} finally {
				if (httpClient != null) {
					httpClient.close();
				}
				
				if (baos != null) {
					try {
						baos.close();
					} catch(Exception ex) {						
					}
				}

				if (ba != null) {
					try {
						ba.close();
					} catch(Exception ex) {
					}
				}
				
				// Set even on failure, so that other tasks' completion checks are not left waiting
				// on this one. notifyFinished fires once, when every flag of the batch is set.
				boolean isAllFinished = true;
				mFlags[mId] = true;
				for(int i = 0; i < mFlags.length; i++) 
				{
					if (!mFlags[i]) {
						isAllFinished = false;
						break;
					}
				}
				if (isAllFinished) {
					mInotify.notifyFinished();
				}
			}
			return data;
		}
	}
	
	public interface IImagesCacheNotify {
		public void notifyDownloadInProgress();
		public void notifyFinished();
	}
}
