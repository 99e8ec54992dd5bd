/*
 * Fetches a per-language list of promoted apps from a web service, keeps its items in shared
 * preferences and its images in a cache subdirectory, and shows them in an activity, falling back
 * to the store's developer page. load starts a background task that picks between the network
 * reply and the stored copy by age and version number. It then downloads missing images, saves the
 * new list and prunes old image files, and reports the outcome to a listener through
 * publishProgress. Preference keys are built from fixed prefixes plus the language, and for items
 * also the index, and the same keys are read back by loadFromPreferences, isOutOfDate and
 * getStoredMoreappsVersion. The image directory is a static field set by init, so the static path
 * helpers need a manager to have been constructed first.
 */
package com.ixdalio.android.moreapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MoreappsManager {

	public static final String 	MOREAPPS_DIRECTORY = "moreapps";
	/**
	 * Given in seconds; isOutOfDate multiplies by 1000 to compare with milliseconds, so 3600 means
	 * 3,600,000 ms, one hour.
	 */
	public static final int		VALIDITY_TIME = 3600;
	/**
	 * For language "en" the stored version is kept under moreapps_version_en, and the title of
	 * item 2 under moreapps_item_en_2_title.
	 */
	public static final String PREFERENCE_VERSION_PREFIX = "moreapps_version_";
	public static final String PREFERENCE_TIME_PREFIX = "moreapps_time_";	
	public static final String PREFERENCE_ITEM_PREFIX = "moreapps_item_";
	
	/**
	 * Static, so it is shared by every instance and by the static path getters; each init
	 * overwrites it with the same cacheDir/moreapps location.
	 */
	private static File directory;

	//debugging flags
	public static boolean			LOG_MOREAPPS;
	/**
	 * When true, the background task fetches from the network even while the stored list is still
	 * fresh.
	 */
	public static boolean 			DEBUG_FORCE_LOADING = false;

	/**
	 * Non-null while a load is running; load refuses to start a second task while it is set, and
	 * it is cleared at the end of doInBackground or by cancel.
	 */
	private AsyncTask 	      		task = null;
	/**
	 * Set by cancel and consumed once by showMoreapps, which then returns without showing
	 * anything; also reset after a result is delivered.
	 */
	private boolean 			    cancelled = false;
	/**
	 * Receives one outcome and is then cleared; calling load while a task runs replaces it, so the
	 * running task reports to the newest listener.
	 */
	private TaskListener 			taskListener;
	private int 				 	store;
	private Moreapps 			  	moreapps;
	private SharedPreferences 	  	preferences;
	private Context 			 	context;
	private String 			    	language;
	private String 				 	version;
	private String 					app;
	private String 				 	analyticsId;

	/**
	 * Registers nothing with Analytics, so analyticsId stays null and is passed as null to the
	 * activity.
	 */
	public MoreappsManager(Context context, int store){
		this.context = context;
		this.store = store;
		init();
	}

	/**
	 * The same id is registered for two analytics networks before init runs.
	 */
	public MoreappsManager(Context context, int store, String analyticsId){
		this.context = context;
		this.store = store;
		this.analyticsId = analyticsId;
		Analytics.setAppStore(store);
		Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, analyticsId);
		Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, analyticsId);
		init();
	}
	
	public void addAnalyticsId(Analytics.AnalyticsNetwork network, String id){
		Analytics.addId(network, id);
	}

	/**
	 * The version name read here is sent to the server with each request; the preferences file is
	 * named after the package.
	 */
	private void init() {
		version = AppUtil.getVersionName(context);
		if ( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.init: packageName=" + context.getPackageName() );
		preferences = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
		directory = new File(context.getCacheDir(), MOREAPPS_DIRECTORY );
		app = context.getPackageName();
	}

	/**
	 * Replaces the package name sent in the request and passed to the activity; it affects only
	 * loads started after the call.
	 */
	public void setApp( String app ) {
		this.app = app;
	}

	/**
	 * Uses the language field set by load or loadFromPreferences. A missing timestamp reads as 0,
	 * so nothing stored counts as out of date. Example: saved at 10:00:00.000, the check is false
	 * at 10:59:59 and true from 11:00:00.001, when the difference passes 3,600,000.
	 */
	public boolean isOutOfDate() {
		boolean result = false;
		long timeFromPreferences = preferences.getLong( PREFERENCE_TIME_PREFIX + language, 0 );
		long currentTime = System.currentTimeMillis();
		result = ( currentTime - timeFromPreferences ) > VALIDITY_TIME * 1000;
		if ( LOG_MOREAPPS ) Log.v( "IDMOBILE", "MoreappsManager.isOutOfDate: timeFromPreferences=" + timeFromPreferences + ", returns " + result );
		return result;
	}

	/**
	 * True only when no task is running and a non-empty list whose stored timestamp is still
	 * within the hour is held in memory.
	 */
	public boolean isReady(){
		if ( LOG_MOREAPPS ) Log.i("IDMOBILE", "MoreappsManager.isReady: task=" + task + " moreapps=" + moreapps + " isOutOfDate()=" + isOutOfDate() );
		return task == null && moreapps != null && moreapps.size() > 0 && !isOutOfDate();
	}

	/**
	 * Returns true when a new task was started. Returns false when one is already running; then
	 * only the listener is swapped, and the running task keeps the language it started with.
	 */
	public boolean load(final String language, final TaskListener listener) {
		if ( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.load: task=" + task + " listener=" + listener );
		if (task == null) {
			taskListener = listener;
			this.language = language;
			task = new AsyncTask() {				

				@Override
				protected Object doInBackground(Object... params) {
					// Read before any network call, so it is the same version that loadFromNetwork
					// sends to the server and the one the reply is compared against.
					int versionFromPreferences = preferences.getInt( PREFERENCE_VERSION_PREFIX + language, 0 );
					if ( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.load: versionFromPreferences=" + versionFromPreferences );

					if ( !isCancelled() ) {
						// When the stored data is fresh, no request is made and moreapps keeps
						// whatever it already held, possibly null, which the next block then fills
						// from preferences.
						if( isOutOfDate() || DEBUG_FORCE_LOADING ) {
							if( LOG_MOREAPPS ) Log.v( "IDMOBILE", "MoreappsManager.load: isOutOfDate() || DEBUG_FORCE_LOADING, " +
									"moreapps=" + moreapps + ", calling loadFromNetwork" );
							moreapps = loadFromNetwork( language );
							if ( LOG_MOREAPPS ) Log.e( "IDMOBILE", "MoreappsManager.load: moreapps from network=" + moreapps );
						} else {
							if ( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.load: moreapps is recent enough" );
						}
					}
					
					if ( LOG_MOREAPPS ) Log.v( "IDMOBILE", "MoreappsManager.load: moreapps=" + moreapps );

					if ( !isCancelled() ) {
						if (LOG_MOREAPPS) Log.v("IDMOBILE", "MoreappsManager.load: versionFromPreferences=" + versionFromPreferences);
						if ( LOG_MOREAPPS && moreapps != null ) Log.v("IDMOBILE", "MoreappsManager.load: moreapps.getVersion()=" + moreapps.getVersion());
						// Three outcomes: no list at all falls back to the stored copy; a list
						// with the stored version number reuses the stored items; any other
						// version is treated as new data.
						if( moreapps == null ){ //no moreapps from the network, fall back to preferences
							moreapps = loadFromPreferences( language );
						}
						else if ( moreapps.getVersion() == versionFromPreferences ) {
							if(LOG_MOREAPPS) Log.i("IDMOBILE", "MoreappsManager.load: same version, versionFromPreferences=" + versionFromPreferences);
							//take moreapps from preferences as it is up to date
							moreapps = loadFromPreferences( language );

							//but update the time in preferences as the network loading succeeded
							if( LOG_MOREAPPS ) Log.v( "IDMOBILE", "MoreappsManager.load: updating versionFromPreferences" );
							// Example: with version 5 stored and a reply carrying version 5, the
							// items come from preferences and only the time key moves forward,
							// keeping isOutOfDate false for another hour.
							preferences.edit().putLong( PREFERENCE_TIME_PREFIX + language, System.currentTimeMillis() ).commit();
						}
						else { //moreapps are from network, must load missing images
							loadMissingImages( moreapps ); //this method blocks until all images are loaded
							if ( !isCancelled() ) {
								//now all images are loaded and stored in the cache directory, so we can save moreapps in preferences
								//before calling the listener.onSucceed() so he can read paths from the newly saved preferences
								saveInPreferences( moreapps );
								// Runs after the images for the new list are on disk, so pruning
								// keeps exactly the file names its items now reference.
								deleteUnusedImages( moreapps );
							}
						}
					}
					// Cleared before publishing, so by the time the listener runs, isReady can
					// return true and a new load can start.
					task = null;
					// The outcome is handed to onProgressUpdate, which runs on the UI thread,
					// instead of being returned from doInBackground.
					publishProgress();

					return null;
				}

				@Override
				protected void onProgressUpdate(Object... values) {
					if ( LOG_MOREAPPS ) Log.i("IDMOBILE", "MoreappsManager.onProgressUpdate: moreapps=" + moreapps + " moreapps.size=" + moreapps.size() + " listener=" + listener);
					// The listener gets one of onCancelled, onFailed(null) or onSucceed; an empty
					// list counts as a failure.
					if ( taskListener != null ) {
						if ( isCancelled() ) {
							taskListener.onCancelled();
						} else {
							if (moreapps == null || moreapps.size() == 0) {
								taskListener.onFailed( null );
							}
							else {
								taskListener.onSucceed(moreapps);
							}
						}	
						taskListener = null;
					}
					
					cancelled = false;
					super.onProgressUpdate(values);
				}
			};
			task.execute();
			return true;
		} else {
			taskListener = listener;
		}

		return false;
	}

	/**
	 * cancel(true) may interrupt the worker thread, and dropping the reference lets a new load
	 * start at once; the flag makes the next showMoreapps call return without showing.
	 */
	public void cancel() {
		cancelled = true;
		if ( task != null ) {
			task.cancel( true );
			task = null;
		}
	}

	/**
	 * Returns 0 when nothing is stored for that language; that value goes to the server as the
	 * moreapps parameter.
	 */
	public int getStoredMoreappsVersion( String language ) {
		return preferences.getInt( PREFERENCE_VERSION_PREFIX + language, 0 );
	}

	//deletes all images for the same logo or visual that have a different name
	private void deleteUnusedImages( String url ) {
		// Only the last path segment is compared, because images are stored under that name alone.
		String[] split = url.split( "/" );
		String originalImageName = split[split.length - 1];
		/*
		 * if the image is a logo, it will be something like
		 * item_3_logo_a38b3d3f61f81396553f74da510ea97a.png so we keep
		 * item_3_logo_
		 * 
		 * if it's a visual, it will be similar but have visual instead of logo
		 */
		split = originalImageName.split("_");
		// A name with fewer than three underscore-separated parts, such as item_3.png, uses the
		// whole name as prefix, so only other files whose names start with item_3.png are removed.
		String prefix = split.length > 2 ? split[0] + "_" + split[1] + "_" + split[2] + "_" : originalImageName; //keep item_X_logo_
		// list returns null when the directory does not exist, which the next check covers.
		String[] files = directory.list();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].startsWith(prefix) && !files[i].equals(originalImageName)) {
					if (LOG_MOREAPPS) Log.i("IDMOBILE", "MoreappsManager.deleteUnusedImages: deleting " + files[i]);
					new File(directory, files[i]).delete();
				}
			}
		}
	}

	//this is done to clean the file system and remove image files that are not part of current
	//moreapps anymore
	//this is called after loading moreapps and images are loaded
	private void deleteUnusedImages( Moreapps currentMoreapps ) {
		MoreappsItem item;
		String url;
		// Logo and visual are pruned separately; null or empty URLs are skipped, so their old
		// files stay.
		for ( int i = 0; i < currentMoreapps.size(); ++i ) {
			item = currentMoreapps.get( i );

			url = item.getLogo();
			if ( url != null && !url.equals("") ) {
				deleteUnusedImages( url );
			}

			url = item.getVisual();
			if ( url != null && !url.equals("") ) {
				deleteUnusedImages( url );
			}
		}
	}

	/**
	 * The language comes from the list itself rather than the field. Old item keys are removed
	 * first because loadFromPreferences reads indices until the first missing title: if 5 items
	 * were stored and 3 are saved, keys for indices 3 and 4 would otherwise survive and 5 items
	 * would be read back.
	 */
	private void saveInPreferences( Moreapps moreapps ) {
		if( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.saveInPreferences" );
		String language = moreapps.getLanguage();
		//loop through preferences and remove items for this language
		//this is the straightforward way but might create visible delays if moreapps contain
		//thousands of items
		SharedPreferences.Editor editor;
		editor = preferences.edit();
		// getAll gives a snapshot, so iterating it while queueing removals in the editor is fine;
		// everything is applied together by commit.
		Map<String, ?> preferencesMap = preferences.getAll();
		for ( String key : preferencesMap.keySet() ) {
			// The trailing underscore keeps language "en" from also matching keys for a longer
			// code that begins with "en".
			if ( key.startsWith( PREFERENCE_ITEM_PREFIX + language + "_" ) ) {
				if( LOG_MOREAPPS ) Log.v( "IDMOBILE", "MoreappsManager.save: removing key=" + key );
				editor.remove( key );
			}
		}

		editor.putInt( PREFERENCE_VERSION_PREFIX + language, moreapps.getVersion() );
		if( LOG_MOREAPPS ) Log.w( "IDMOBILE", "MoreappsManager.saveInPreferences: " + PREFERENCE_TIME_PREFIX + language + "=>" + moreapps.getTime() );
		// For a network list this is the fetch time set in loadFromNetwork, so the one-hour
		// validity counts from the download.
		editor.putLong( PREFERENCE_TIME_PREFIX + language, moreapps.getTime() );
		for ( int i = 0; i < moreapps.size(); ++i ) {
			editor.putString( PREFERENCE_ITEM_PREFIX + language + "_" + i + "_title", moreapps.get(i).getTitle() );
			editor.putString( PREFERENCE_ITEM_PREFIX + language + "_" + i + "_text", moreapps.get(i).getText() );
			editor.putString( PREFERENCE_ITEM_PREFIX + language + "_" + i + "_button_title", moreapps.get(i).getButtonTitle() );
			editor.putString( PREFERENCE_ITEM_PREFIX + language + "_" + i + "_url", moreapps.get(i).getUrl() );
			editor.putString( PREFERENCE_ITEM_PREFIX + language + "_" + i + "_logo", moreapps.get(i).getLogo() );
			editor.putString( PREFERENCE_ITEM_PREFIX + language + "_" + i + "_visual", moreapps.get(i).getVisual() );
		}
		// commit writes synchronously on the background thread, so the values are on disk before
		// the listener is notified.
		editor.commit();	
	}

	/**
	 * Reads one JSON object; known string fields are copied, while JSON nulls and unknown keys are
	 * skipped. Returns null on a read error, and the caller stores that null under the app's key
	 * as it is.
	 */
	private MoreappsItem nextItem( JsonReader jsonReader ) {
		MoreappsItem result = new MoreappsItem();
		try {
			jsonReader.beginObject();
			while ( jsonReader.hasNext() ) {
				String string = jsonReader.nextName();
				if ( string.equals( "title" ) ) {
					if( jsonReader.peek() != JsonToken.NULL ) {
						result.setTitle( jsonReader.nextString() );
					} else {
						jsonReader.skipValue();
					}
				}
				else if ( string.equals( "logo" ) ) {
					if( jsonReader.peek() != JsonToken.NULL ) {
						result.setLogo( jsonReader.nextString() );
					} else {
						jsonReader.skipValue();
					}
				}
				else if ( string.equals( "buttonTitle" ) ) {
					if( jsonReader.peek() != JsonToken.NULL ) {
						result.setButtonTitle( jsonReader.nextString() );
					} else {
						jsonReader.skipValue();
					}
				}
				else if ( string.equals( "text" ) ) {
					if( jsonReader.peek() != JsonToken.NULL ) {
						result.setText( jsonReader.nextString() );
					} else {
						jsonReader.skipValue();
					}
				}
				else if ( string.equals( "visual" ) ) {
					if( jsonReader.peek() != JsonToken.NULL ) {
						result.setVisual( jsonReader.nextString() );
					} else {
						jsonReader.skipValue();
					}
				}
				else if ( string.equals( "url" ) ) {
					if( jsonReader.peek() != JsonToken.NULL ) {
						result.setUrl( jsonReader.nextString() );
					} else {
						jsonReader.skipValue();
					}
				}
				else {
					jsonReader.skipValue();
				}
			}			
			jsonReader.endObject();
		} catch ( IOException e ) {
			Log.e( "IDMOBILE", "MoreappsManager.moreapps item cannot be parsed", e );
			result = null;
		}		
		return result;
	}

	private Moreapps loadFromNetwork( String language ) {
		Moreapps moreappsFromNetwork = null;
		
		// Sends the app id, the stored list version, language, app version name and store name,
		// letting the server compare against what the device already holds.
		String url = "https://moreapps.example/moreapps.php?app=" + app + "&moreapps=" + getStoredMoreappsVersion( language ) + "&lang=" + language + "&version=" + version + "&store=" + AppUtil.getStoreName(store);
		if( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.loadFromNetwork: url=" + url );

		InputStream inputStream = null;
		try {
			inputStream = NetworkUtil.getInputStreamForUrl(url);
		} catch (IOException e) {
			Log.e( "IDMOBILE", "MoreappsManager.cannot get InputStream for " + url, e );
		}
		// No stream means no request result, which load treats as a network failure and answers
		// from preferences.
		if ( inputStream == null ) {
			return null;
		}

		moreappsFromNetwork = new Moreapps( store, language ); 
		JsonReader jsonReader = null;
		try {
			jsonReader = new JsonReader( new InputStreamReader(inputStream, "UTF-8") );
			// Expected shape: a top-level object with success, error and content; content holds
			// order, an apps object keyed by app id with one item object each, and version.
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				// A new map is made for each top-level key; only the one filled while reading
				// content is passed to setOrder.
				Map<String, MoreappsItem> mapOfItems = new HashMap<String, MoreappsItem>();
				String name = jsonReader.nextName();
				if ( name.equals( "success" ) ) {
					moreappsFromNetwork.setSuccess( jsonReader.nextBoolean() );
				} else if ( name.equals( "error" ) ) {
					if( jsonReader.peek() != JsonToken.NULL ) {
						moreappsFromNetwork.setError( jsonReader.nextString() );
					} else {
						jsonReader.skipValue();
					}
				} else if ( name.equals( "content" ) ) {
					if( jsonReader.peek() != JsonToken.NULL ) {
						String order = null;
						jsonReader.beginObject();
						while ( jsonReader.hasNext() ) {
							name = jsonReader.nextName();
							
							if ( name.equals( "order" ) ) {
								// If content has no order key, setOrder receives null together
								// with the map.
								order = jsonReader.nextString();
							}
							else if ( name.equals( "apps" ) ) {
								jsonReader.beginObject();
								while ( jsonReader.hasNext() ) {
									name = jsonReader.nextName();
									MoreappsItem nextItem = nextItem( jsonReader );
									mapOfItems.put( name, nextItem );
								}
								jsonReader.endObject();
							}
							else if ( name.equals( "version" ) ) {
								if( jsonReader.peek() != JsonToken.NULL ) {
									moreappsFromNetwork.setVersion( jsonReader.nextInt() );
								} else {
									jsonReader.skipValue();
								}
							}
							else {
								jsonReader.skipValue();
							}
						}
						jsonReader.endObject();
						
						moreappsFromNetwork.setOrder( order, mapOfItems );
					} else {
						jsonReader.skipValue();
					}
				} else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			// Stamped only after the whole reply has been parsed without error.
			moreappsFromNetwork.setTime( System.currentTimeMillis() );

		} catch (UnsupportedEncodingException e) {
			Log.e( "IDMOBILE", "MoreappsManager.utf8 is not supported", e );
			return null;
		} catch (IOException e) {
			Log.e( "IDMOBILE", "MoreappsManager.error parsing moreapps json", e );
			return null;
		} finally {
			// Each close is attempted in its own try, so a failure closing the reader does not
			// stop the stream from being closed.
			if ( jsonReader != null ) {
				try {
					jsonReader.close();
				} catch (IOException e) {
					Log.e( "IDMOBILE", "MoreappsManager.error closing JsonReader", e );
				}
			}
			if ( inputStream != null ) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e( "IDMOBILE", "MoreappsManager.error closing InputStream", e );
				}
			}
		}
		if( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.loadFromNetwork: moreappsFromNetwork=" + moreappsFromNetwork );

		// A reply that reports no success is a failed load, which keeps the stored list.
		return moreappsFromNetwork.success ? moreappsFromNetwork : null;
	}

	/**
	 * Maps a remote URL to its local file by last path segment: a URL ending in
	 * /img/item_3_logo_ab.png gives cacheDir/moreapps/item_3_logo_ab.png. It does not check that
	 * the file exists. Null or empty input returns null, and so does "/", which splits into an
	 * empty array.
	 */
	public static String getPathForImage( String filename ) {
		if ( filename == null || filename.equals("") ) return null;

		String result = null;
		String[] split = filename.split( "/" );
		if ( split.length == 0 ) return result;
		String localFilename = split[split.length - 1];	
		File resultFile = new File( directory, localFilename );
		result = resultFile.getAbsolutePath();
		return result;
	}

	/**
	 * Both getters resolve through getPathForImage, so they share its null and directory rules.
	 */
	public static String getVisualPath( MoreappsItem item ) {
		return getPathForImage( item.getVisual() );
	}

	public static String getLogoPath( MoreappsItem item ) {
		return getPathForImage( item.getLogo() );
	}

	/**
	 * A file already present under the same last segment is reused without a request, so an image
	 * counts as changed only when its URL ends in a new name.
	 */
	private void loadMissingImage( String sourceUrl ) {
		if ( sourceUrl == null ) return;
		String[] split = sourceUrl.split( "/" );
		String localFilename = split[split.length - 1];
		File image = new File( directory, localFilename );
		if ( LOG_MOREAPPS ) Log.v( "IDMOBILE", "MoreappsManager.loadMissingImage: image=" + image );
		if ( !image.exists() ) {
			if ( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.loadMissingImage: loading " + sourceUrl );
			InputStream inputStream = null;
			OutputStream output = null;
			try {
				URL url = new URL( sourceUrl );
				URLConnection connection = url.openConnection();
				inputStream = connection.getInputStream();
				
				// The image is decoded and re-encoded as PNG, so the stored file is PNG whatever
				// the source format, under the original name; PNG ignores the quality value 100.
				Bitmap bitmap = BitmapFactory.decodeStream( inputStream );
	
				// No file is made for an image that cannot be decoded, so it is tried again later.
				if ( bitmap == null ){
					Log.e( "IDMOBILE", "MoreappsManager.loadMissingImage: cannot decode image stream, url=" + sourceUrl );
				} else {
					// The output file is created only after a successful decode, so a failed
					// download leaves no partial file for image.exists to mistake for a cached
					// one.
					output = new FileOutputStream( image );
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				}
			} catch ( MalformedURLException e ) {
				Log.e( "IDMOBILE", "MoreappsManager.loadMissingImage: MalformedURLException, url=" + sourceUrl, e );
			} catch ( IOException e ) {
				Log.e( "IDMOBILE", "MoreappsManager.loadMissingImage: IOException, url=" + sourceUrl, e );
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					//nothing more to do if closing fails
				}
			}
		}
	}

	/**
	 * mkdir creates only the last level; the cache directory itself comes from the context. Images
	 * are fetched one after another and each failure is only logged, so a list can be saved while
	 * some of its images are still absent.
	 */
	private void loadMissingImages( Moreapps currentMoreapps ) {
		if ( !directory.exists() ) {
			directory.mkdir();
		}
		MoreappsItem item;
		for ( int i = 0; i < currentMoreapps.size(); ++i ) {
			item = currentMoreapps.get( i );

			loadMissingImage( item.getLogo() );
			loadMissingImage( item.getVisual() );
		}
	}

	/**
	 * The title key marks whether an item exists at that index; a missing title returns null and
	 * ends the list for loadFromPreferences.
	 */
	private MoreappsItem loadItemFromPreferences( String language, int index ) {
		MoreappsItem result = null;
		String title = preferences.getString( PREFERENCE_ITEM_PREFIX + language + "_" + index + "_title", null );
		if ( title != null ) {
			result = new MoreappsItem();
			result.setTitle( title );			
			result.setText( preferences.getString( PREFERENCE_ITEM_PREFIX + language + "_" + index + "_text", null ) );
			result.setButtonTitle( preferences.getString( PREFERENCE_ITEM_PREFIX + language + "_" + index + "_button_title", null ) );
			result.setUrl( preferences.getString( PREFERENCE_ITEM_PREFIX + language + "_" + index + "_url", null ) );
			result.setLogo( preferences.getString( PREFERENCE_ITEM_PREFIX + language + "_" + index + "_logo", null ) );
			result.setVisual( preferences.getString( PREFERENCE_ITEM_PREFIX + language + "_" + index + "_visual", null ) );
		}
		return result;
	}

	/**
	 * Also sets the language field that isOutOfDate reads. Reads indices 0, 1, 2 and so on until
	 * the first gap. With nothing stored it returns an empty list, not null, with version 0 and
	 * time 0.
	 */
	public Moreapps loadFromPreferences( String language ) {
		if ( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.loadFromPreferences: language=" + language );
		this.language = language;
		Moreapps moreapps = new Moreapps( store, language );
		moreapps.setVersion( preferences.getInt( PREFERENCE_VERSION_PREFIX + language, 0 ) );

		MoreappsItem item;
		int i = 0;
		item = loadItemFromPreferences( language, i );
		while ( item != null ) {
			moreapps.add( item );
			++i;
			item = loadItemFromPreferences( language, i );
		}
		moreapps.setTime( preferences.getLong( PREFERENCE_TIME_PREFIX + language, 0 ) );
		if( LOG_MOREAPPS ) Log.v( "IDMOBILE", "MoreappsManager.loadFromPreferences: " + i + " items" );
		return moreapps;
	}

	/**
	 * Displays moreapps, either in a new activity or, when none are
	 * available, on the developer page of the store.
	 */
	public void showMoreapps() {
		if ( LOG_MOREAPPS ) Log.i( "IDMOBILE", "MoreappsManager.showMoreapps: cancelled=" + cancelled );

		// The flag set by cancel suppresses exactly one call and is then reset.
		if ( cancelled ) {
			cancelled = false;
			return;
		}

		if ( LOG_MOREAPPS ) Log.v( "IDMOBILE", "MoreappsManager.showMoreapps: language=" + language + " moreapps=" + moreapps );

		// Without a prior load, the device locale picks the language used to read the stored list.
		if ( language == null ){
			Configuration configuration = context.getResources().getConfiguration();
			// The two-letter language code, e.g. "en".
			language = configuration.locale.getLanguage();
			if ( LOG_MOREAPPS ) Log.w( "IDMOBILE", "MoreappsManager.showMoreapps: language=null, forcing " + language );
		}
		
		// loadFromPreferences does not return null, so whether anything is shown depends on the
		// size check that follows.
		if ( moreapps == null ){
			moreapps = loadFromPreferences( language );
		}

		if ( moreapps != null && moreapps.size() > 0){//always open an activity to show the moreapps
			// The activity gets language, store, analytics id and app as extras to work from.
			Intent intent = new Intent( context, MoreappsActivity.class );
			if ( LOG_MOREAPPS ) Log.d("IDMOBILE", "MoreappsManager.showMoreapps: store=" + store + " language=" + language + " analyticsId=" + analyticsId);
			intent.putExtra("language", language);
			intent.putExtra("store", store);
			intent.putExtra("analyticsId", analyticsId);
			intent.putExtra("app", app);
			// Needed because the context may not be an Activity, and starting an activity from
			// such a context requires a new task.
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity( intent );

			//analytics
			Analytics.getInstance(context).onEvent("show-moreapps");
		} else {//load from preferences was not possible, open developer page on the store as a fallback
			// Reached when no items are stored for the language, so the store's developer page is
			// opened instead.
			String url = AppUtil.getDeveloperPageUrl( store );
			Intent urlIntent = AppUtil.getUrlIntent( url );
			context.startActivity( urlIntent );

			//analytics			
			Analytics.getInstance(context).onEvent("show-url", url);
		}
	}
}
