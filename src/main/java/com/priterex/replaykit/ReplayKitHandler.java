/*
 * Singleton that drives screen recording through a RecorderController and forwards every
 * RecordingCallback event to a ReplayKitListener, which is a UnityReplayKitListener unless
 * replaced. A start request is queued in prepareRecordingInternal. The first queued caller
 * discards the old recording in the background, asks for runtime permissions (RECORD_AUDIO when
 * the microphone is enabled), and then asks for screen-capture consent through a fragment. The
 * consent Intent is cached and every queued callback gets the single result. On success
 * startRecordingInternal hands the cached Intent to the controller. The controller reports back
 * through the callback methods, and onRecordingAvailable stores the file path that preview, save,
 * share and discard rely on.
 */
package com.priterex.replaykit;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.priterex.replaykit.internal.RecorderController;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import callbacks.PermissionResultCallback;
import callbacks.PrepareRecordingCallback;
import callbacks.RecordingCallback;
import callbacks.ReplayKitListener;
import callbacks.ScreenRecordingPermissionCallback;

import permissions.PermissionRequester;
import permissions.ScreenRecorderPermissionFragment;

import utils.RecordingUtils;

public class ReplayKitHandler implements RecordingCallback {

	// Static fields.
	private static String TAG           = "ReplayKitHandler";
	/**
	 * Created lazily by the first getInstance call; a context passed to a later call is ignored
	 * because the instance already exists.
	 */
	private static ReplayKitHandler INSTANCE = null;

	// Queue for collecting listeners.
	private ArrayList<PrepareRecordingCallback> 		prepareListeners = new ArrayList<>();

	// Internal state variables.
	private ScreenRecorderPermissionFragment 	screenRecorderPermissionFragment;
	/**
	 * Cast to Activity for the permission fragment, preview and showMessage, so it must be an
	 * Activity for those paths.
	 */
	private Context 							  				mContext;
	private String 												mRecordingPath;
	private String 												mRecordingServiceMessage;

	private boolean 											mPrioritiseAppAudioWhenUsingMicrophone;
	/**
	 * Set when a start request enters preparation and cleared in both prepare callbacks; while
	 * true, further startRecording calls return at once.
	 */
	private boolean 											startRecordingRequestProcessing;
	private boolean mMicrophoneEnabled;

	private RecorderController 						screenRecorderController;
	/**
	 * Cached screen-capture consent; once set, later preparations reuse a clone of it instead of
	 * showing the consent fragment again.
	 */
	private Intent 												screenRecordingPermissionIntentData;
	private ReplayKitListener							mListener;

	/**
	 * Runs discardRecording on a new thread so file deletion does not block the caller;
	 * discardRecording is synchronized with the other methods that write mRecordingPath.
	 */
	private void discardRecordingAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				discardRecording();
			}
		}).start();
	}

	public static ReplayKitHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ReplayKitHandler(UnityPlayer.currentActivity);
		}
		return INSTANCE;
	}

	public static ReplayKitHandler getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ReplayKitHandler(context);
		}
		return INSTANCE;
	}

	/**
	 * The listener is set before the controller exists, so no controller callback can arrive while
	 * mListener is still null.
	 */
	private ReplayKitHandler(Context context) {
		this.mContext = context;
		setListener(new UnityReplayKitListener());
		this.screenRecorderController = new RecorderController(mContext, this);
	}

	/**
	 * Fetches the error reason for permission denied.
	 * @return Message explaining the reason for failure
	 */
	private String getPermissionDeniedForRecordingMessage(boolean microphoneEnabled){
		// With the microphone enabled and RECORD_AUDIO not granted, the result is
		// "MICROPHONE_PERMISSION_UNAVAILABLE"; in every other case, including a denial with the
		// microphone off, it is "UNKNOWN".
		String errorMsg = "UNKNOWN";
		if(microphoneEnabled && !RecordingUtils.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)){
			errorMsg = "MICROPHONE_PERMISSION_UNAVAILABLE";
		}
		return errorMsg;
	}

	/**
	 * Returns the list of permissions required for screen recording to function.
	 * @return List of required permissions.
	 */
	private ArrayList<String> getRequiredPermissions(boolean microphoneEnabled){
		// Returns an empty list when the microphone is off, so the permission request is made with
		// no permissions.
		ArrayList<String> permissions = new ArrayList<>();
		if(microphoneEnabled){
			permissions.add(Manifest.permission.RECORD_AUDIO);
		}
		return permissions;
	}

	/**
	 * Internal function to handle the queued listeners for prepare request.
	 * @param errorMsg Message explaining permission denial reason.
	 */
	private void notifyPrepareRecordingListeners(String errorMsg){
		// A null message sends onSuccess to every queued listener, and any other message sends
		// onFailure with it. The queue is then cleared so the next preparation starts a new round.
		Log.d(TAG, "Notifying prepare recording listeners..." + errorMsg);
		// Invoke any listeners in the queue.
		if(prepareListeners.size() > 0){
			for(PrepareRecordingCallback listener : prepareListeners){
				if(errorMsg != null && errorMsg != ""){
					listener.onFailure(errorMsg);
				}else{
					listener.onSuccess();
				}
			}
		}
		// Dismiss all listeners in the queue.
		prepareListeners.clear();
	}

	/**
	 * Requests the screen recording permission and stores its result.
	 */
	private void onPermissionGrantForRecording(boolean audioEnabled, int qualityIndex, float scale){
		// Failure is routed to onRecordingFailed, and a result only updates the cached consent
		// without notifying anyone.
		requestScreenRecordingPermissionFragment(new ScreenRecordingPermissionCallback() {
			@Override
			public void onFailure(String errorMsg) {
				onRecordingFailed(errorMsg);
			}

			@Override
			public void onResult(Intent data) {
				screenRecordingPermissionIntentData = data;
			}
		});
	}

	/**
	 * Adds a fragment to request for screen recording permission,
	 * unless the permission data is already available.
	 * @param callback Screen recording permission result handler.
	 */
	private void requestScreenRecordingPermissionFragment(final ScreenRecordingPermissionCallback callback){

		// The fragment is shown only when no consent is cached; otherwise the callback is answered
		// at once with a clone, so the receiver cannot alter the cached Intent.
		if(screenRecordingPermissionIntentData == null){
			screenRecorderPermissionFragment = new ScreenRecorderPermissionFragment();
			Activity activity = (Activity) mContext;
			FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
			fragmentTransaction.add(android.R.id.content, screenRecorderPermissionFragment);
			// The callback is attached before the transaction commits, so the fragment has its
			// callback when it is added.
			screenRecorderPermissionFragment.setCallback(callback);
			fragmentTransaction.commit();
		}else{
			if(callback != null){
				// Return a copy of the stored intent.
				callback.onResult((Intent) screenRecordingPermissionIntentData.clone());
			}
		}
	}

	/**
	 * Prepares for screen recording by acquiring the necessary permissions.
	 * @param callback Notified when the preparation for screen recording is done.
	 */
	private void prepareRecordingInternal(PrepareRecordingCallback callback){
		// Only the caller that makes the queue size 1 starts the permission flow. For example, if
		// prepareRecording runs while a startRecording is still waiting on the user, the queue
		// becomes 2 and no second request is made; both callbacks get the same result.
		prepareListeners.add(callback);
		if(prepareListeners.size() == 1){
			// The flag is captured once, so the denial message is built from the same setting that
			// chose the requested permissions, even if setMicrophoneStatus changes in between.
			final boolean microphoneEnabled = mMicrophoneEnabled;
			ArrayList<String> permissions = getRequiredPermissions(microphoneEnabled);
			// The previous recording file is removed in the background at the start of each new
			// preparation round.
			discardRecordingAsync();
			PermissionRequester.request(mContext, permissions, new PermissionResultCallback() {
				@Override
				public void onDenied() {
					String errorMsg = getPermissionDeniedForRecordingMessage(microphoneEnabled);
					notifyPrepareRecordingListeners(errorMsg);
				}

				@Override
				public void onGranted() {
					// All permissions are acquired.
					// Now request for permission specific to screen recording.
					requestScreenRecordingPermissionFragment(new ScreenRecordingPermissionCallback() {
						@Override
						public void onFailure(String errorMsg) {
							notifyPrepareRecordingListeners(errorMsg);
						}

						@Override
						public void onResult(Intent data) {
							// Store the permission data and notify.
							screenRecordingPermissionIntentData = data;
							notifyPrepareRecordingListeners(null);
						}
					});
				}
			});
		}
	}

	/**
	 * Internal method for starting screen recording.
	 * @param audioEnabled If true, then it will also record the microphone audio.
	 * @param recordingServiceMessage Message shown while recording is in progress.
	 */
	private void startRecordingInternal(final boolean audioEnabled, final int qualityIndex, final float scale, final String recordingServiceMessage) {
		Log.d(TAG, "Start Recording");
		if (isRecordingApiAvailable()) {
			// Stored before the controller is called; the same message is also passed to the
			// controller directly.
			mRecordingServiceMessage = recordingServiceMessage;

			// Invoke screen recorder start recording.
			screenRecorderController.startRecording(audioEnabled, qualityIndex, scale,
							screenRecordingPermissionIntentData, mPrioritiseAppAudioWhenUsingMicrophone, recordingServiceMessage);

		} else {
			// If recording API not found, then further execution not required.
			onRecordingFailed("API_UNAVAILABLE");
		}
	}

	public void hideCameraPreview() {

	}

	public void initialise() {
		onInitialiseSuccess();
	}

	public boolean isPreviewAvailable() {
		// The path is set by onRecordingAvailable and cleared by onRecordingFailed and
		// discardRecording, so this reports whether a finished recording is still held.
		return (mRecordingPath != null);
	}

	public boolean isRecording() {
		// Returns false when no controller exists instead of throwing.
		if (screenRecorderController != null) {
			return screenRecorderController.isRecording();
		} else
			return false;
	}

	public void prepareRecording() {
		prepareRecordingInternal(new PrepareRecordingCallback() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "Prepare recording successful");
				onPrepareRecordingSuccess();
			}

			@Override
			public void onFailure(String errorMsg) {
				Log.e(TAG, "Prepare recording failed with error : " + errorMsg);
				onPrepareRecordingFailed(errorMsg);
			}
		});
	}

	public boolean previewRecording() {
		if (!isRecordingApiAvailable()) {
			return false;
		}
		boolean status = false;

		if (mRecordingPath != null) {
			final Context context = mContext;
			File file = new File(mRecordingPath);
			// FileProvider builds a content URI under the authority from RecordingUtils; the
			// recording must lie in a path that provider is configured for, or getUriForFile
			// throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(mContext, RecordingUtils.getFileProviderAuthority(mContext), file);

			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/mp4");
			// Grants the viewing app read access to the content URI, since it cannot open the
			// private file path.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);

			Runnable activityRunnable = new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			};
			Activity activity = (Activity) context;
			// The activity is started on the UI thread, so true means the viewer was posted, not
			// that it opened.
			activity.runOnUiThread(activityRunnable);
			status = true;
		} else {
			Log.e(TAG, "No recording found!");
		}
		return status;
	}

	public void savePreviewRecordingToGallery(String videoTitle) {
		// A missing or empty path reports "PREVIEW_UNAVAILABLE" through the listener and saves
		// nothing.
		if (mRecordingPath == null || mRecordingPath.equals("")) {
			onPreviewSaveFailed("PREVIEW_UNAVAILABLE");
			return;
		}

		final String name;

		if (videoTitle == null || videoTitle.equals("")) {
			// Without a title, the file is named after the current time in milliseconds as a digit
			// string.
			name = System.currentTimeMillis() + "";
		} else {
			name = videoTitle;
		}

		final Context context = mContext;
		// On Android Q and later the video is inserted with IS_PENDING=1, which hides it while it
		// is written. A failed copy deletes the entry; the finally block closes the files and
		// resets IS_PENDING to 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentResolver contentResolver = mContext.getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.Video.Media.TITLE, name);
			contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, name);
			contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
			// Places the video under Movies/ followed by the app name from RecordingUtils, in
			// shared storage.
			contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/" + RecordingUtils.getAppName(mContext));

			Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			Uri uriSavedVideo = contentResolver.insert(collection, contentValues);

			FileInputStream fis = null;
			ParcelFileDescriptor pfd = null;
			FileOutputStream fos = null;
			try {
				File videoFile = new File(mRecordingPath);
				fis = new FileInputStream(videoFile);
				pfd = mContext.getContentResolver().openFileDescriptor(uriSavedVideo, "w");
				fos = new FileOutputStream(pfd.getFileDescriptor());

				// Copies in 2 KB chunks until read returns -1 at end of file.
				byte[] buffer = new byte[2 * 1024];
				int len = 0;
				while ((len = fis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				// The streams are closed before success is reported; the finally block closes them
				// again and ignores the resulting IOExceptions.
				fos.close();
				fis.close();
				pfd.close();
				onPreviewSaveSuccess();
			} catch (Exception e) {
				onPreviewSaveFailed("UNKNOWN");
				contentResolver.delete(uriSavedVideo, null, null);
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure on one does not skip the
				// others; a null entry means that stream was never opened.
				for (Closeable file : new Closeable[] {fos, fis, pfd}) {
					try {
						if (file != null) file.close();
					} catch (IOException ignored) {
					}
				}
				contentValues.clear();
				contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
				contentResolver.update(uriSavedVideo, contentValues, null, null);
			}
		} else {
			// Before Android Q, writing to the shared gallery folder requires
			// WRITE_EXTERNAL_STORAGE, requested here with a rationale message.
			RecordingUtils.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Need external storage access for saving video to gallery",
							new PermissionResultCallback() {
								@Override
								public void onDenied() {
									String errorMsg = "STORAGE_PERMISSION_UNAVAILABLE";
									showMessage("Need external storage permission for saving video to gallery : " + errorMsg);
									onPreviewSaveFailed(errorMsg);

								}

								@Override
								public void onGranted() {
									String galleryPath = RecordingUtils.getGalleryDirectory(context, true);
									File galleryDir = new File(galleryPath);
									galleryDir.mkdirs();

									// The destination is galleryPath/name.mp4; mkdirs above
									// creates the folder if it is missing.
									File destFile = new File(galleryPath + "/" + name + ".mp4");
									File srcFile = new File(mRecordingPath);
									RecordingUtils.copyFile(srcFile, destFile);

									// Scan the media file.
									RecordingUtils.scanMediaFile(context, destFile.getAbsolutePath());
									// Success is reported after the copy and the media scan, so
									// the new file can be indexed by the media store.
									onPreviewSaveSuccess();
								}
							});
		}
	}

	/**
	 * Read at the next start, when it is passed to the controller with the cached consent.
	 */
	public void setIsAppAudioPriorityOverMicrophone(boolean val) {
		mPrioritiseAppAudioWhenUsingMicrophone = val;
	}

	public void setListener(ReplayKitListener listener) {
		mListener = listener;
	}

	/**
	 * Read by prepareRecordingInternal and by the two-argument startRecording, so it affects the
	 * next request and not one already underway.
	 */
	public void setMicrophoneStatus(boolean isEnabled) {
		mMicrophoneEnabled = isEnabled;
	}

	public void setRecordingUIVisibility(boolean isUIVisibile) {
		Log.e(TAG, "Not yet implemented on Android");
	}

	public void sharePreviewRecording(String title, String message) {
		if (mRecordingPath == null || mRecordingPath.equals("")) {
			return;
		}
		// An empty or missing path returns without any listener callback, unlike
		// savePreviewRecordingToGallery.
		RecordingUtils.shareVideo(mContext, mRecordingPath, title, message);
	}

	public boolean showCameraPreviewAt(int x, int y) {
		return false;
	}

	public void showMessage(String msg) {
		Log.w(TAG, msg);
		Activity activity = (Activity) mContext;
	}

	/**
	 * Uses the flag from setMicrophoneStatus. qualityIndex is the index into QualityPreset.values();
	 * scale places the bit rate within that quality's range.
	 */
	public void startRecording(int qualityIndex, float scale) {
		// Uses the default service message "Recording is in progress".
		startRecording(mMicrophoneEnabled, qualityIndex, scale, "Recording is in progress");
	}

	public void stopRecording() {
		Log.d(TAG, "Stop Recording");
		if (isRecordingApiAvailable()) {
			if (screenRecorderController != null) {
				screenRecorderController.stopRecording();
			}
		} else {
			if (mListener != null) {
				mListener.onRecordingFailed("API_UNAVAILABLE");
			}
		}
	}

	public void startRecording(boolean audioEnabled, int qualityIndex, float scale) {
		startRecording(audioEnabled, qualityIndex, scale, "Recording is in progress");
	}

	public void startRecording(final boolean audioEnabled, final int qualityIndex, final float scale, final String recordingServiceMessage) {
		// Ignores the call while a recording runs or a start request is still preparing, so only
		// one permission and start sequence can be pending.
		if (isRecording() || startRecordingRequestProcessing) {
			Log.d(TAG, "Already recording in progress!");
			return;
		}

		if (!startRecordingRequestProcessing) {
			startRecordingRequestProcessing = true;
		}

		prepareRecordingInternal(new PrepareRecordingCallback() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "[Start Recording] onPrepareSuccess");
				// The flag is cleared on both the success and the failure path before continuing,
				// so a later startRecording is accepted again.
				startRecordingRequestProcessing = false;
				startRecordingInternal(audioEnabled, qualityIndex, scale, recordingServiceMessage);
			}

			@Override
			public void onFailure(String errorMsg) {
				Log.e(TAG, "Failed while preparing for recording : " + errorMsg);
				startRecordingRequestProcessing = false;
				onRecordingFailed(errorMsg);
			}
		});

	}

	@Override
	public void onInitialiseSuccess() {
		if (mListener != null) {
			mListener.onInitialiseSuccess();
		}
	}

	@Override
	public void onInitialiseFailed(String errorMessage) {
		if (mListener != null) {
			mListener.onInitialiseFailed(errorMessage);
		}
	}

	@Override
	public void onRecordingStarted() {
		Log.d("ReplayKitHandler", "On recording started.");
		if (mListener != null) {
			mListener.onRecordingStarted();
		}
	}

	@Override
	public synchronized void onRecordingAvailable(String recordingPath) {
		Log.d("ReplayKitHandler", "onRecordingAvailable : " + recordingPath);
		mRecordingPath = recordingPath;
		if (mListener != null) {
			mListener.onRecordingAvailable(recordingPath);
		}
	}

	@Override
	public void onRecordingStopped() {
		Log.d("ReplayKitHandler", "On recording stopped.");
		if (mListener != null) {
			mListener.onRecordingStopped();
		}
	}

	@Override
	public synchronized void onRecordingFailed(String errorMsg) {
		Log.d("ReplayKitHandler", "onRecordingFailed : " + errorMsg);
		// Dropping the path makes isPreviewAvailable false and makes preview, save and share
		// refuse the old file.
		mRecordingPath = null;
		if (mListener != null) {
			mListener.onRecordingFailed(errorMsg);
		}
	}

	@Override
	public void onPrepareRecordingSuccess() {
		Log.d("ReplayKitHandler", "On prepare recording success");
		if (mListener != null) {
			mListener.onPrepareRecordingSuccess();
		}
	}

	@Override
	public void onPrepareRecordingFailed(String errorMsg) {
		Log.d("ReplayKitHandler", "On prepare recording failed : " + errorMsg);
		if (mListener != null) {
			mListener.onPrepareRecordingFailed(errorMsg);
		}
	}

	@Override
	public void onPreviewSaveSuccess() {
		Log.d("ReplayKitHandler", "On preview save success");
		if (mListener != null) {
			mListener.onPreviewSaveSuccess();
		}
	}

	@Override
	public void onPreviewSaveFailed(String errorMsg) {
		Log.d("ReplayKitHandler", "On preview save failed : " + errorMsg);
		if (mListener != null) {
			mListener.onPreviewSaveFailed(errorMsg);
		}
	}

	/**
	 * A path under the external storage root is removed through RecordingUtils.deleteMediaFile,
	 * which handles gallery entries; any other path is deleted as a plain file if it exists.
	 * Returns true whenever a path was held, even if no file was there, and clears the path in
	 * that case.
	 */
	public synchronized boolean discardRecording() {
		boolean status = false;
		if (isRecordingApiAvailable() && mRecordingPath != null) {
			File recordingFile = new File(mRecordingPath);
			// Delete file from gallery if stored.
			if (mRecordingPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				RecordingUtils.deleteMediaFile(mContext, recordingFile);
			} else {
				if (recordingFile.exists()) {
					recordingFile.delete();
				}
			}
			status = true;
			mRecordingPath = null;
		}
		return status;
	}

	public String getRecordingPath() {
		return mRecordingPath;
	}

	/**
	 * Always returns true, so each check of it in this class takes the recording branch.
	 */
	public boolean isRecordingApiAvailable() {
		return true;
	}

}
