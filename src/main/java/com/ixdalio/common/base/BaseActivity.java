/*
 * Base activity that gives subclasses a main-thread handler, one reused toast, one alert at a
 * time, a progress dialog that removes itself, and the default shared preferences. onCreate builds
 * the handler and toast that the message and alert methods post through. onDestroy clears them, so
 * later posts are skipped. A static flag makes all instances share one open alert, which OK, back,
 * a timeout or onDestroy clears.
 */
package com.ixdalio.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixdalio.common.utils.AppUtils;

public class BaseActivity extends Activity {

	/**
	 * Created in onCreate on the main thread, so runnables posted to it run there, even when
	 * callers are on other threads.
	 */
	protected Handler mHandler;
	/**
	 * Start time of the latest showLoading call. Every watcher thread reads this one value, so a
	 * new call also extends the time left for older watchers.
	 */
	private long mLoadingTimeOut;
	/**
	 * Static, so it is shared across every instance of this class and its subclasses.
	 */
	private static boolean mShowDialog; // only one dialog at a time
	private ProgressDialog mProgressDial;
	/**
	 * Reused for all messages, so new text replaces the toast on screen instead of queuing behind
	 * it.
	 */
	private Toast m_toast;
	protected String mLoadingMessage = "loading";
	protected String mErrorMessage = "error";
	protected String mAppName = "appname";
	/**
	 * Zero or below means alerts are built without an icon.
	 */
	private static int mIconId = 0;

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mSettings;

	// ///////////////////////////////////////////////////////////////////////
	// LIFE CYCLE
	// ///////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		m_toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetched here rather than in onCreate, so getPreferences and getEditor return null until
		// the first onStart.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSettings = mPrefs.edit();
	}

	public void setIconAppId(int iconResId) {
		mIconId = iconResId;
	}

	/**
	 * This no-argument overload returns the app-wide default preferences, not the activity-private
	 * ones of Activity.getPreferences(int).
	 */
	public SharedPreferences getPreferences() {
		return mPrefs;
	}

	public SharedPreferences.Editor getEditor() {
		return mSettings;
	}

	@Override
	public void onDestroy() {
		// An alert still open goes with the activity, so the next one may show.
		mShowDialog = false;
		mProgressDial = null;
		m_toast = null;
		mHandler = null;
		super.onDestroy();
	}

	public void callBackNotifier(String message, String extra) {
		// nothing here
	}

	public void cleanAndExit() {
		finish();
	}

	// ///////////////////////////////////////////////////////////////////////
	// TOOLS
	// ///////////////////////////////////////////////////////////////////////

	public void showMessage(final String mess) {
		if (mHandler == null || m_toast == null)
			return;
		// The toast is checked again inside the runnable because onDestroy may null it before the
		// posted code runs.
		mHandler.post(new Runnable() {
			public void run() {
				if (m_toast != null) {
					m_toast.setText(mess);
					m_toast.show();
				}
			}
		});
	}

	/**
	 * The method is synchronized, so two threads cannot both pass this check. A request made while
	 * an alert is open is dropped, not queued.
	 */
	public synchronized void showAlert(final String title, final String mess) {
		if (mShowDialog) // there is an alert??
			return;
		mShowDialog = true;

		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					AlertDialog dial;
					// The two branches differ only in the icon. AppUtils.URLDecode turns a null
					// title or message into an empty string.
					if (mIconId > 0)
						dial = new AlertDialog.Builder(BaseActivity.this)
								.setTitle(AppUtils.URLDecode(title))
								.setIcon(mIconId)
								.setMessage(AppUtils.URLDecode(mess))
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												mShowDialog = false;
											}
										}).create();
					else
						dial = new AlertDialog.Builder(BaseActivity.this)
								.setTitle(AppUtils.URLDecode(title))
								.setMessage(AppUtils.URLDecode(mess))
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												mShowDialog = false;
											}
										}).create();

					// Closed with the back key, the alert lets the next one show too.
					dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							mShowDialog = false;
						}
					});
					dial.show();

					final AlertDialog dialCopy = dial;
					// Polls once a second and force-dismisses the alert if it is still open after
					// 30 seconds. An alert shown at t=0 therefore closes between 30 s and about 31
					// s.
					new Thread() {
						@Override
						public void run() {
							long start = System.currentTimeMillis();
							while (mShowDialog) {
							// mShowDialog is false when the OK button is
							// pushed somehow
								if (System.currentTimeMillis() - start >= 30000)
									break;
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}
							}
							if (mShowDialog) // the dialog is still visible
							{
								try {
									mShowDialog = false;
									dialCopy.dismiss();
								} catch (Exception e) {
								}
							}
						}
					}.start();
				}
			});
		}
	}

	/**
	 * Uses a toast and leaves the alert flag untouched, so it never waits on an open alert or
	 * blocks one.
	 */
	public synchronized void showAlertNoBlock(String mess) {
		showMessage(mess);
	}

	/**
	 * Like showAlert, but titled with mErrorMessage and with no timeout. OK finishes the activity
	 * through cleanAndExit; closing with back leaves it running.
	 */
	public synchronized void showAlertAndExit(final String mess) {
		if (mShowDialog) // there is an alert??
			return;
		mShowDialog = true;

		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					AlertDialog dial;

					if (mIconId > 0)
						dial = new AlertDialog.Builder(BaseActivity.this)
								.setIcon(mIconId)
								.setTitle(AppUtils.URLDecode(mErrorMessage))
								.setMessage(AppUtils.URLDecode(mess))
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												mShowDialog = false;
												cleanAndExit();
											}
										}).create();
					else
						dial = new AlertDialog.Builder(BaseActivity.this)
								.setTitle(AppUtils.URLDecode(mErrorMessage))
								.setMessage(AppUtils.URLDecode(mess))
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												mShowDialog = false;
												cleanAndExit();
											}
										}).create();

					// Closed with the back key, the alert lets the next one show too.
					dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							mShowDialog = false;
						}
					});
					dial.show();
				}
			});
		}
	}

	public boolean isLoadingVisible() {
		return mProgressDial != null;
	}

	public void showLoading() {
		mLoadingTimeOut = System.currentTimeMillis();

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// A dialog still shown is replaced, not left behind without a reference.
					if (mProgressDial != null)
						mProgressDial.dismiss();
					mProgressDial = ProgressDialog.show(BaseActivity.this, "",
							mLoadingMessage, true);
					mProgressDial.show();
				} catch (Exception e) {
				}
			}
		});

		// Every second, checks whether more than 10 seconds have passed since mLoadingTimeOut and,
		// if so, calls removeLoading. The loop also ends once the dialog reference is cleared.
		new Thread() {
			@Override
			public void run() {
				while (mProgressDial != null) {
					try {
						if (System.currentTimeMillis() - mLoadingTimeOut > 10000) {
							removeLoading();

							break;
						}
						Thread.sleep(1000);

					}

					catch (Exception e) {
						continue;
					}
				}
			}
		}.start();
	}

	public void removeLoading() {
		// Runs on the main thread, where the dialog was created. The reference is cleared only
		// after dismiss succeeds.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDial != null) {
					try {
						mProgressDial.dismiss();
						mProgressDial = null;
					} catch (Exception e) {
					}
				}
			}
		});
	}

}
