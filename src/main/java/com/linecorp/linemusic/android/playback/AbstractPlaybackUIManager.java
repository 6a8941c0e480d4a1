/*
 * Drives a playback UI surface whose drawing is left to subclasses through onStartForeground,
 * onStopForeground and onPlaybackStatusChanged. Start, stop and status-change requests are posted
 * to the main thread 300 ms later, and each new request replaces the one still waiting. The class
 * builds the PendingIntents that buttons use to send playback actions or to open screens, and it
 * caches one album thumbnail keyed by its sized URL. Call initialize with a PlaybackManager first,
 * then setMetadata, because the launch intents, prev/next visibility and thumbnail loading all
 * read the last metadata.
 */
package com.linecorp.linemusic.android.playback;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.android.playback.service.PlaybackManager;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;
import com.linecorp.linemusic.android.util.ImageUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.File;

public abstract class AbstractPlaybackUIManager {

	public static final String TAG = "AbstractPlaybackUIManager";
	
    protected final String CLASSNAME;
    protected final String IDENTITY_HASHCODE;

	/**
	 * The one UI update still waiting on the main-thread handler; every scheduler removes it
	 * before posting a new one, so a burst of calls within 300 ms ends in only the last action.
	 */
	private Runnable pendingRunnable;
	/**
	 * albumThumbnail counts as a cache hit only while thumbnailKey equals the requested sized URL
	 * and the bitmap has not been recycled.
	 */
	private Bitmap albumThumbnail;
	private String thumbnailKey;
	
	private PlaybackStatus playbackStatus;

	protected PlaybackManager mPlaybackManager;
	protected MusicLibrary.MusicMetadata mLastMusicMetadata;
	
	/**
	 * Static, so it is shared by every manager; generatePlaybackPendinIntent puts it into each
	 * playback broadcast as the target class.
	 */
	private static Class<? extends Service> playbackServiceClass = AbstractPlaybackService.DEFAULT_CLASS;
    
	/**
	 * A null argument is ignored and the previously set service class stays in use.
	 */
	public static void setCurrentPlaybackService(Class<? extends Service> serviceClass) {
		if(serviceClass != null) {
			playbackServiceClass = serviceClass;
		}
	}
	
    protected AbstractPlaybackUIManager() {
    	// Taken from the runtime subclass, so log lines name the concrete manager.
    	CLASSNAME = JavaUtils.getClassName(getClass());
    	IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
    	playbackStatus = null;
    }
    
	/**
	 * Clears the metadata and drops any cached thumbnail, so no artwork from an earlier manager
	 * can be reused as a cache hit.
	 */
	public void initialize(PlaybackManager playbackManager) {
		JavaUtils.log(TAG, "initialize({0}) - playbackService: {1}", CLASSNAME, playbackManager);
		
		mPlaybackManager = playbackManager;
		mLastMusicMetadata = null;
		
		releaseAlbumThumbnail();
	}
	
	/**
	 * Any queued delayed update is cancelled first, so it cannot fire after the subclass has
	 * restored its view.
	 */
	public final void restore(boolean viewMode) {
		JavaUtils.log(TAG, "restore({0})", CLASSNAME);

		MainThreadExecutor.removeRunnableOnHandler(pendingRunnable);
		onRestore(viewMode);
	}
	
	public abstract void onRestore(boolean viewMode);
	
	/**
	 * Cancels the queued update before onRelease, so no callback reaches a released subclass.
	 */
	public final void release() {
        JavaUtils.log(TAG, "release({0})", CLASSNAME);
        
        MainThreadExecutor.removeRunnableOnHandler(pendingRunnable);
        onRelease();
	}

	public abstract void onRelease();
	
	/**
	 * The 300 ms delay lets a stopForeground or status change that comes soon after replace this
	 * request instead of running both.
	 */
	public final void startForeground() {
        JavaUtils.log(TAG, "startForeground({0})", CLASSNAME);
        
		MainThreadExecutor.removeRunnableOnHandler(pendingRunnable);
		pendingRunnable = new UiUpdateRunnable(UiUpdateRunnable.ACTION_STARTFOREGROUND);
		MainThreadExecutor.dispatchRunnableOnHandler(pendingRunnable, null, 300L);
	}

	public final void stopForeground() {
        JavaUtils.log(TAG, "stopForeground({0})", CLASSNAME);

        MainThreadExecutor.removeRunnableOnHandler(pendingRunnable);
		pendingRunnable = new UiUpdateRunnable(UiUpdateRunnable.ACTION_STOPFOREGROUND);
		MainThreadExecutor.dispatchRunnableOnHandler(pendingRunnable, null, 300L);
	}	

	/**
	 * The new status is always stored, but an update is scheduled only when needed. When there was
	 * no earlier status, an update is always posted. When the old referKey is empty, nothing is
	 * posted, even if the new status differs. When the referKey and ableState both match, nothing
	 * is posted. A null new status after a keyed old one is posted.
	 */
	public final void setPlaybackStatus(PlaybackStatus newPlaybackStatus) {
        JavaUtils.log(TAG, "setPlaybackStatus({0}) - playbackStatus: {1}", CLASSNAME, newPlaybackStatus);
        
		PlaybackStatus oldPlaybackStatus = playbackStatus;
		playbackStatus = newPlaybackStatus;
		
		if(oldPlaybackStatus != null) {
			String oldReferId = oldPlaybackStatus.referKey;

			if(TextUtils.isEmpty(oldReferId)) {
                JavaUtils.log(TAG, "setPlaybackStatus({0}) - referKey is empty", CLASSNAME);

				return;
			}

			if (newPlaybackStatus != null && oldReferId.equals(newPlaybackStatus.referKey) && oldPlaybackStatus.ableState == newPlaybackStatus.ableState) {
                JavaUtils.log(TAG, "setPlaybackStatus({0}) - equals ableState", CLASSNAME);
				return;
			}
		}
		
		MainThreadExecutor.removeRunnableOnHandler(pendingRunnable);
		pendingRunnable = new UiUpdateRunnable(UiUpdateRunnable.ACTION_PLAYBACKSTATUSCHANGED);
		MainThreadExecutor.dispatchRunnableOnHandler(pendingRunnable, null, 300L);
	}
	
	/**
	 * session is not used, and storing metadata does not trigger a UI refresh; the value is read
	 * later by the launch intent, isShowPrevNextButton and the thumbnail loader.
	 */
	public final void setMetadata(int session, MusicLibrary.MusicMetadata metaData) {
        JavaUtils.log(TAG, "setMetadata({0}) - metaData: {1}", CLASSNAME, metaData);

		mLastMusicMetadata = metaData;
	}
	
	public final MusicLibrary.MusicMetadata getMetadata() {
		return mLastMusicMetadata;
	}
	
	protected abstract void onStartForeground(boolean isPlaying);
	protected abstract void onStopForeground();
	protected abstract void onPlaybackStatusChanged(boolean isPlaying);
	protected abstract int getTagHashCode();
	protected abstract int getAlbumThumbnailMaxSize();

	/**
	 * Intents that differ only in action still give distinct PendingIntents under the same request
	 * code. Because of FLAG_UPDATE_CURRENT, asking again with the same action reuses the existing
	 * one and replaces its extras.
	 */
	protected PendingIntent generatePlaybackPendinIntent(Context context, String action) {
		Intent intent = new Intent(context, PlaybackBroadcastReceiver.class);
		intent.setAction(action);
		intent.putExtra("plyabackBrocastTargetClass", playbackServiceClass);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		return PendingIntent.getBroadcast(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens the track's page only when the album id and music id are both present. For example,
	 * local music with album "a1" and music "m1" builds a "localTrack" URI from those ids; if any
	 * field is missing, the default launcher intent is used.
	 */
	protected PendingIntent generateLaunchPendingIntent(Context context) {
		Intent intent;
		if(mLastMusicMetadata != null && mLastMusicMetadata.album != null
				&& !TextUtils.isEmpty(mLastMusicMetadata.album.id)
				&& !TextUtils.isEmpty(mLastMusicMetadata.musicId)) {
			if(mLastMusicMetadata.isLocalMusic) {
				intent = ActivityStartHelper.buildLauncherViewIntent(MessageUtils.getMusicUri("localTrack", mLastMusicMetadata.album.id, mLastMusicMetadata.musicId));
			} else {
				intent = ActivityStartHelper.buildLauncherViewIntent(MessageUtils.getMusicUri("track", mLastMusicMetadata.album.id, mLastMusicMetadata.musicId));
			}
		} else {
			intent = ActivityStartHelper.buildDefaultLauncherIntent();
		}
		return PendingIntent.getActivity(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected PendingIntent generateRepeatPendingIntent(Context context) {
		return generatePlaybackPendinIntent(context, Constants.ACTION_PLAYBACK_REPEAT);
	}

	protected PendingIntent generateShufflePendingIntent(Context context) {
		return generatePlaybackPendinIntent(context, Constants.ACTION_PLAYBACK_SHUFFLE);
	}

	protected PendingIntent generatePrevPendingIntent(Context context) {
		return generatePlaybackPendinIntent(context, Constants.ACTION_PLAYBACK_PREVIOUS);
	}

	protected PendingIntent generatePerformPendingIntent(Context context) {
		return generatePlaybackPendinIntent(context, Constants.ACTION_PLAYBACK_PERFORM);
	}

	protected PendingIntent generateNextPendingIntent(Context context) {
		return generatePlaybackPendinIntent(context, Constants.ACTION_PLAYBACK_NEXT);
	}

	/**
	 * In ONCE notification mode the pause button sends the close action; every other mode sends
	 * pause.
	 */
	protected PendingIntent generatePausePendingIntent(Context context) {
		PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
		PlaybackManagerStatus.NotificationMode notificationMode = status.getNotificationMode();
		String action;
		switch (notificationMode) {
			case ONCE:
				action = Constants.ACTION_PLAYBACK_CLOSE;
				break;
			default:
				action = Constants.ACTION_PLAYBACK_PAUSE;
				break;
		}
		return generatePlaybackPendinIntent(context, action);
	}

	/**
	 * A PendingIntent around an empty Intent with request code 0, for views that need an intent
	 * but no target.
	 */
	protected PendingIntent generateEmptyPendingIntent(Context context) {
		Intent intent = new Intent();
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Broadcasts the "fullPlayer" action to the given class; the overload below opens an activity
	 * through a music URI instead.
	 */
	protected PendingIntent generateLaunchPlayerPendingIntent(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		intent.setAction("fullPlayer");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		return PendingIntent.getBroadcast(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected PendingIntent generateLaunchPlayerPendingIntent(Context context) {
		Intent intent = ActivityStartHelper.buildLauncherViewIntent(MessageUtils.getMusicUri("fullPlayer"));
		return PendingIntent.getActivity(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * This builder and the recommend-artist, playlist-pick and search builders add
	 * paramWithAccountLogin=true; the ranking builder does not.
	 */
	protected PendingIntent generateLaunchMyMusicPendingIntent(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		intent.setAction("mymusic");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("paramWithAccountLogin", true);
		return PendingIntent.getBroadcast(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected PendingIntent generateLaunchRecommendArtistPendingIntent(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		intent.setAction("recommendArtist");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("paramWithAccountLogin", true);
		return PendingIntent.getBroadcast(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected PendingIntent generateLaunchPlaylistPicksPendingIntent(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		intent.setAction("playlistpick");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("paramWithAccountLogin", true);
		return PendingIntent.getBroadcast(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected PendingIntent generateLaunchSearchPendingIntent(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		intent.setAction("search");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("paramWithAccountLogin", true);
		return PendingIntent.getBroadcast(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected PendingIntent generateLaunchRankingPendingIntent(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		intent.setAction("ranking");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		return PendingIntent.getBroadcast(context, getTagHashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Hidden when there is no metadata yet or when the status update mode is LINE_SUPPORT; shown
	 * in every other mode.
	 */
	protected boolean isShowPrevNextButton() {
		if(mLastMusicMetadata == null) {
			return false;
		}

		PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
		PlaybackManagerStatus.StatusUpdateMode statusMode = status.getStatusUpdateMode();
		
		switch(statusMode) {
			case LINE_SUPPORT:
				return false;
			default:
				break;
		}
		
		return true;
	}
	
	/**
	 * Clearing thumbnailKey as well as the bitmap means the next loadBitmapIfNeeded cannot match
	 * and must load again.
	 */
	protected synchronized void releaseAlbumThumbnail() {
        JavaUtils.log(TAG, "releaeAlbumThumbnail({0})", CLASSNAME);
        
		if(albumThumbnail != null) {
			albumThumbnail.recycle();
			albumThumbnail = null;
		}
		thumbnailKey = null;
	}

	/**
	 * Returns the cached bitmap only on a key match. Otherwise it frees the cache, starts a
	 * download and returns null at once; the bitmap arrives later through the callbacks, which
	 * redraw the foreground UI. For example, a URL "u" at max size 200 gives the key "u" plus the
	 * square postfix for 200.
	 */
	protected synchronized Bitmap loadBitmapIfNeeded(String thumbnailImageUrl, String líneMusicImageUrl) {
        JavaUtils.log(TAG, "loadBitmapIfNeeded({0}) - rawUrl: {1}", CLASSNAME, thumbnailImageUrl);

		final int maxSize = getAlbumThumbnailMaxSize();
		final String key = buildThumbnailUrl(thumbnailImageUrl, maxSize);

		if(albumThumbnail != null && !albumThumbnail.isRecycled() && !TextUtils.isEmpty(thumbnailKey) && thumbnailKey.equals(key)) {
            JavaUtils.log(TAG, "loadBitmapIfNeeded({0}) - lastAlbumThumbBitmap: {1}", CLASSNAME, albumThumbnail);
			return albumThumbnail;
		}

		releaseAlbumThumbnail();

		// When a separate image URL is given it is downloaded instead of the key URL, but the
		// later decode check still compares against the key.
		final boolean hasUrl = !TextUtils.isEmpty(líneMusicImageUrl);
		final String artworkUrl = (mLastMusicMetadata != null && mLastMusicMetadata.album != null) ? mLastMusicMetadata.album.thumbnailUrl : null;
		final String sendUrl = hasUrl ? líneMusicImageUrl : key;

		// With no key and no separate URL, nothing is downloaded and null is returned.
		if(TextUtils.isEmpty(sendUrl)) {
			return null;
		}

		ImageHelper.downloadImage(sendUrl, new OnProduce() {

			@Override
			public void onTry() {}

			@Override
			public void onSuccess(Object data) {
				final File file = (File)data;

				// artworkUrl was read from the metadata when the load began, so a track change
				// during the download does not affect this check.
				if(!TextUtils.isEmpty(artworkUrl)) {

					final String filePath = file.getAbsolutePath();
					final String newKey = buildThumbnailUrl(artworkUrl, maxSize);

					// decode only if the current artwork still maps to the requested thumbnail
					if(key.equals(newKey)) {

						File imageFile = new File(filePath);
						ImageUtils.asyncDecodeFile(imageFile, maxSize, false, new ImageUtils.Callback() {

							@Override
							public void OnFinish(Object bitmapData) {
								final Bitmap bitmap = (Bitmap)bitmapData;
								// The bitmap is stored here, but thumbnailKey is set only on the
								// main thread below; until then the cache check in
								// loadBitmapIfNeeded cannot match.
								albumThumbnail = bitmap;

								MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

									@Override
									public void run() {
										if (albumThumbnail != null) {
											thumbnailKey = newKey;
											// With a separate image URL the redraw goes through
											// startForeground's 300 ms debounce; otherwise
											// onStartForeground runs at once with the current play
											// state.
											if(hasUrl) {
												startForeground();
											} else {
												boolean isPlaying = playbackStatus == null ? false : PlaybackStatus.isAbleToPause(playbackStatus.ableState);
												onStartForeground(isPlaying);
											}
										}
									}
								}, null);
							}
						});
					}
				}
			}

			@Override
			public void onFail(@NonNull Throwable throwable) {}
			
			@Override
			public void onFinally() {}
		});

		return null;
	}
	
	/**
	 * An empty or null URL gives "", which loadBitmapIfNeeded treats as "nothing to load" and
	 * which never matches a cached key.
	 */
	private String buildThumbnailUrl(String url, int size) {
		return !TextUtils.isEmpty(url) ? url + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SQUARE, size) : "";
	}
	
	/**
	 * Runs the action that was queued and reads playbackStatus at run time, not when it was
	 * queued, so the newest status is used.
	 */
	final class UiUpdateRunnable implements Runnable {
		
		public static final int ACTION_STARTFOREGROUND = 0;
		public static final int ACTION_STOPFOREGROUND = 1;
		public static final int ACTION_PLAYBACKSTATUSCHANGED = 2;
		
		final int mode;

		UiUpdateRunnable(int mode) {
			this.mode = mode;
		}
		
		@Override
		public void run() {
			// Locks on the class object, so updates from every manager run one at a time. This
			// lock is separate from the instance lock held by the synchronized thumbnail methods.
			synchronized(AbstractPlaybackUIManager.class) {
				
				switch(mode) {
					case ACTION_STARTFOREGROUND: {
						// isPlaying is true when the status allows pausing; a null status counts
						// as not playing.
						boolean isPlaying = playbackStatus == null ? false : PlaybackStatus.isAbleToPause(playbackStatus.ableState);
						onStartForeground(isPlaying);
					} break;
					case ACTION_STOPFOREGROUND: {
						onStopForeground();
					} break;
					case ACTION_PLAYBACKSTATUSCHANGED: {
						boolean isPlaying = playbackStatus == null ? false : PlaybackStatus.isAbleToPause(playbackStatus.ableState);
						onPlaybackStatusChanged(isPlaying);
					} break;
				}
			
			}
		}
	}
}
