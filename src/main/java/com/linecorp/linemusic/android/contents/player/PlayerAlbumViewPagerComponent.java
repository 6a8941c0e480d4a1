/*
 * Links a pager of album pages to the playback service. A user swipe to a page either schedules a
 * delayed play of that track or only selects it, while page moves made by the code (prev/next,
 * playlist sync) are flagged so they skip that step. Pager indices are "large" positions that the
 * adapter maps to "small" play-list indices, and TrackContainerManager turns those into refer
 * keys. One image view shows the current track's art: it is decoded in the background, handed over
 * through the shared handler, and the old bitmap is recycled. setFragment must come before
 * inflateView, and restore and release add and remove the playlist listener.
 */
package com.linecorp.linemusic.android.contents.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.view.ViewPagerEx;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlayInfoStatus;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ImageUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.File;

public class PlayerAlbumViewPagerComponent extends LinearLayout
        implements OnPlaybackUpdateListener
{
	public static final String TAG = "PlayerAlbumViewPagerComponent";

	private Fragment fragment;
	private ViewPagerEx viewPager;
	private ImageView albumImageView;
	private Bitmap albumBitmap;
	/**
	 * The only pending delayed play; each playAfterDelay cancels it and replaces it, so after a
	 * burst of swipes only the last one runs.
	 */
	private DelayedPlayTask lastPlayTask;
	/**
	 * Decides whether a user swipe plays the new track or only selects it. It is re-read from the
	 * playback state each time scrolling starts, and perform sets it directly.
	 */
	private boolean autoPlayAtFling = false;
	/**
	 * True means the next onPageSelected came from code, so play/select is skipped; onPageSelected
	 * resets it to false. It starts true, so the first selection counts as code-driven.
	 */
	private boolean flingFromApp = true;
	/**
	 * One-shot flag: the next onPageSelected skips loading album art and then clears it.
	 */
	private boolean pageSelectionFromShuffle = false;
	private PlayerAlbumPagerAdapterAbstractInfinite pagerAdapter;
	/**
	 * Refreshes the adapter when the play list changes; restore registers it and release removes
	 * it.
	 */
	private TrackContainerManager.TrackContainerListener playingListListener = new TrackContainerManager.TrackContainerListener()
	{
		@Override
		public void onNotifyDataSetChanged()
		{
			if(pagerAdapter != null)
			{
				pagerAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Key of the track a user swipe asked to play. While it is set, onPlayingList repositions the
	 * pager only for that key, so reports about the previous track don't pull the pager back.
	 * onPosition, a pause in perform and swipes without autoplay clear it.
	 */
	private String playingReferKey = null;
	private Handler handler = MusicApplication.getHandler();
	/**
	 * Last value from onDuration, read by onPosition.
	 */
	private int duration = 0;

	public PlayerAlbumViewPagerComponent(Context context)
	{
		super(context);
	}

	public PlayerAlbumViewPagerComponent(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public PlayerAlbumViewPagerComponent(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
	}

	@TargetApi(21)
	public PlayerAlbumViewPagerComponent(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes)
	{
		super(context, attributeSet, defStyle, defStyleRes);
	}

	public void setFragment(Fragment fragment)
	{
		this.fragment = fragment;
	}

	public void inflateView(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.v3_player_album_viewpager_layout, this, true);

		this.viewPager = (ViewPagerEx) view.findViewById(R.id.viewpager_layout);
		this.viewPager.setTouchPageScrollable(true);
		this.viewPager.setOnPageChangeListener(this.pageChangeListener);

		// The adapter is built only once and only when a fragment is set. Without a fragment it
		// stays null and the positioning step below has no adapter to use.
		if(pagerAdapter == null && fragment != null)
		{
			FragmentActivity fragmentActivity = fragment.getActivity();
			this.pagerAdapter = new PlayerAlbumPagerAdapterAbstractInfinite(fragmentActivity, fragmentActivity.getSupportFragmentManager());
			this.viewPager.setAdapter(pagerAdapter);
			pagerAdapter.notifyDataSetChanged();
		}
		this.albumImageView = (ImageView)view.findViewById(R.id.dummy_album_image_view);

		final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
		// Maps the current refer key to its small index, then to the adapter's starting large
		// position. trigger true marks the move as code-driven, so it does not start playback.
		int smallPos = trackContainerManager.getPlayIndexFromReferKey(0, trackContainerManager.getCurrentReferKey());
		selectViewPager(pagerAdapter.getInitLargePosition(smallPos), false, true);
	}

	/**
	 * The drawable is cleared before the bitmap is recycled, so the view never draws a recycled
	 * bitmap.
	 */
	public void release()
	{
		TrackContainerManager.getInstance().removeOnPlayingListListener(playingListListener);
		albumImageView.setImageDrawable(null);

		if(albumBitmap != null)
		{
			albumBitmap.recycle();
			albumBitmap = null;
		}
	}

	/**
	 * Counterpart of release: re-registers the listener, re-reads the autoplay state and reloads
	 * the art for the page now shown.
	 */
	public void restore()
	{
		if (pagerAdapter != null)
		{
			this.pagerAdapter.notifyDataSetChanged();
		}

		TrackContainerManager.getInstance().addOnPlayingListListener(playingListListener);
		updateAutoPlayAtFling();
		refreshCurrentAlbumArt();
	}

	/**
	 * A null key means the manager's current key. The pager jumps, without animation, only if the
	 * key under the current page differs from it (or the adapter still needs its first
	 * positioning). Example: the user swipes to B with autoplay on, so playingReferKey is B. A
	 * report for A is then ignored, and a report for B passes.
	 */
	@Override
	public void onPlayingList(String referKey, int smallPosition)
	{
		JavaUtils.log(TAG, "onPlayingList({0}, {1})", referKey, smallPosition);

		int largePosition = viewPager.getCurrentItem();
		int currentPosition = pagerAdapter.getSmallPosition(largePosition);

		final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
		String currentReferKey = trackContainerManager.getReferKeyFromPlayIndex(0, currentPosition);

		if(referKey == null)
		{
			referKey = trackContainerManager.getCurrentReferKey();
		}

		if(!MessageUtils.isEquals(currentReferKey, referKey) || pagerAdapter.isNeedToInitPositionOnce())
		{
			if((playingReferKey == null) || (playingReferKey != null && playingReferKey.equals(referKey)))
			{
				int smallPos = trackContainerManager.getPlayIndexFromReferKey(0, referKey);
				selectViewPager(pagerAdapter.getInitLargePosition(smallPos), false, true);
			}
		}
	}

	/**
	 * Autoplay is on only while the player can pause or wait, that is while playing or loading.
	 * Otherwise a swipe only selects the track.
	 */
	private void updateAutoPlayAtFling()
	{
		autoPlayAtFling = false;
		final int ableState = PlaybackUserInterfaceManager.getInstance().getCurrentStatus().ableState;

		if(PlaybackStatus.isAbleToPause(ableState) || PlaybackStatus.isAbleToWait(ableState))
		{
			autoPlayAtFling = true;
		}
	}

	public SimpleTrack getCurrentViewPagerSimpleTrack()
	{
		int currentLargePosition = viewPager.getCurrentItem();
		int currentSmallPosition = pagerAdapter.getSmallPosition(currentLargePosition);
		return TrackContainerManager.getInstance().getSimpleTrack(0, currentSmallPosition);
	}

	/**
	 * Returns without effect if the pager or adapter is missing, the fragment or activity is
	 * destroyed, or the position is outside the adapter count. Exceptions are swallowed. If
	 * position equals the current item, nothing moves and flingFromApp keeps its old value.
	 */
	public void selectViewPager(int position, boolean smoothScroll, boolean trigger)
	{
		JavaUtils.log(TAG, "selectViewPager({0,number,#}, {1})", position, smoothScroll);

		if(this.pagerAdapter == null || this.viewPager == null)
		{
			return;
		}

		if( fragment instanceof AbstractFragment)
		{
			final AbstractFragment abstractFragment = (AbstractFragment) fragment;
		
			if(abstractFragment.isFragmentDestroyed() || abstractFragment.isActivityDestroyed())
			{
				return;
			}
		}

		try
		{
			final int itemCount = pagerAdapter.getCount();
			if(position < 0 || position >= itemCount)
			{
				return;
			}

			int currentPos = viewPager.getCurrentItem();

			this.pagerAdapter.notifyDataSetChanged();

			if(position != currentPos)
			{
				// set before setCurrentItem, since onPageSelected reads this flag
				flingFromApp = trigger;
				viewPager.setCurrentItem(position, smoothScroll);
			}
		}
		catch (Exception e)
		{
			JavaUtils.eat(e);
		}
	}

	/**
	 * Only true shows the image view; false just clears the flag.
	 */
	public void setPageSelectionFromShuffle(boolean shuffle)
	{
		if (shuffle)
			albumImageView.setVisibility(View.VISIBLE);

		this.pageSelectionFromShuffle = shuffle;
	}

	private void refreshCurrentAlbumArt()
	{
		int largePosition = viewPager.getCurrentItem();
		int currentSmallPosition = pagerAdapter.getSmallPosition(largePosition);
		loadAlbumArt(currentSmallPosition);
	}

	/**
	 * Prefers the cached thumbnail path for the album and falls back to the track's image URL.
	 * Nothing happens for a missing track or an empty URL. The screen width is used both for the
	 * URL postfix and as the decode width.
	 */
	private void loadAlbumArt(int position)
	{
		final SimpleTrack simpleTrack = TrackContainerManager.getInstance().getSimpleTrack(0, position);

		if(simpleTrack == null)
		{
			return;
		}

		String smallImgUrl = CacheHelper.getUserCacheAlbumThumbPath(simpleTrack.albumId);
		if(smallImgUrl == null)
		{
			smallImgUrl = simpleTrack.albumImage;
		}

		if(!TextUtils.isEmpty(smallImgUrl))
		{
			final int width = DisplayUtils.getCurrentWidth();

			ImageHelper.downloadImage(smallImgUrl + ImageUrlBuilder.getPostfix(width),
									  new ImageHelper.OnCallback()
			{
				@Override
				public void onSuccess(Object object)
				{
					decodeAlbumFile((File) object);
				}

				@Override
				public void onTry()
				{
					albumImageView.setBackgroundColor(Color.TRANSPARENT);
				}

				// On failure the old art is dropped and the view hidden, so no stale cover stays
				// on screen.
				@Override
				public void onFail(Exception e)
				{
					albumImageView.setImageDrawable(null);
					if(albumBitmap != null)
					{
						albumBitmap.recycle();
						albumBitmap = null;
					}
					albumImageView.setBackgroundColor(Color.TRANSPARENT);
					albumImageView.setVisibility(View.INVISIBLE);
				}

				public void decodeAlbumFile(File file)
				{
					final String absolutePath = file.getAbsolutePath();
					final File albumFile = new File(absolutePath);

					ImageUtils.asyncDecodeFile(albumFile, width, false, new ImageUtils.Callback()
					{
						@Override
						public void OnFinish(Object object)
						{
							showAlbumBitmap((Bitmap) object);
						}

						public void showAlbumBitmap(final Bitmap bitmap)
						{
							if (bitmap != null)
							{
								// The decode callback may not run on the UI thread, so the view
								// update and bitmap swap are posted to the handler.
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// Clear, recycle, then set: the old bitmap is recycled
										// only once the view no longer shows it, and albumBitmap
										// always holds the bitmap on screen.
										albumImageView.setImageDrawable(null);
										if (albumBitmap != null)
										{
											albumBitmap.recycle();
											albumBitmap = null;
										}
										albumImageView.setImageBitmap(bitmap);
										albumBitmap = bitmap;
										albumImageView.setBackgroundColor(Color.WHITE);
									}
								});
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Debounces playback by 300. Example: three swipes inside that window remove the first two
	 * tasks, so only the third track is played.
	 */
	private void playAfterDelay(String referKey)
	{
		JavaUtils.log(TAG, "playAntiAbuse({0})", referKey);

		if(this.lastPlayTask != null)
		{
			this.handler.removeCallbacks(this.lastPlayTask);
		}

		this.lastPlayTask = new DelayedPlayTask(referKey);
		this.handler.postDelayed(this.lastPlayTask, 300L);
	}

	class DelayedPlayTask implements Runnable
	{
		private final String referKey;

		public DelayedPlayTask(String referKey)
		{
			this.referKey = referKey;
		}

		@Override
		public void run()
		{
			JavaUtils.log(TAG, "mLastPlayRunnable.run({0})", referKey);

			// An empty or null key plays without a key; previous uses this to restart the current
			// track.
			if(TextUtils.isEmpty(this.referKey))
			{
				PlaybackUserInterfaceManager.getInstance().play(0);
			}
			else
			{
				PlaybackUserInterfaceManager.getInstance().play(0, referKey);
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int pos)
		{
			JavaUtils.log(TAG, "onPageSelected({0,number,#}), mFlingFromApp({1}), mAutoPlayAtFling({2})", pos, flingFromApp, autoPlayAtFling);

			final int smallPosition = pagerAdapter.getSmallPosition(pos);

			JavaUtils.log(TAG, "onPageSelected {0}, mFlingFromApp: {1}, mAutoPlayAtFling: {2}", smallPosition, flingFromApp, autoPlayAtFling);

			// Only user swipes reach the service. With autoplay the key is remembered and played
			// after the delay; otherwise the track is selected at once and any pending key is
			// cleared.
			if(!flingFromApp)
			{
				final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
				String referKey = trackContainerManager.getReferKeyFromPlayIndex(0, smallPosition);

				if(autoPlayAtFling)
				{
					playingReferKey = referKey;
					playAfterDelay(referKey);
				}
				else
				{
					playingReferKey = null;
					PlaybackUserInterfaceManager.getInstance().select(0, referKey);
				}
			}

			// Art is skipped once after a shuffle-driven selection. Both flags are then reset, so
			// the next selection counts as a user swipe unless selectViewPager sets flingFromApp
			// again.
			if (!pageSelectionFromShuffle)
				loadAlbumArt(smallPosition);
			pageSelectionFromShuffle = false;

			flingFromApp = false;
		}

		// Both branches hide the image. A scroll that starts also re-reads the autoplay state, so
		// the swipe uses the state from its start.
		@Override
		public void onPageScrollStateChanged(int state)
		{
			if(state == ViewPager.SCROLL_STATE_IDLE)
			{
				albumImageView.setVisibility(View.INVISIBLE);
			}
			else
			{
				albumImageView.setVisibility(View.INVISIBLE);
				updateAutoPlayAtFling();
			}
		}
	};

	/**
	 * Works only in a continuous-play state. At a position below 3000 the pager moves back one
	 * page as a user-style move (trigger false), so onPageSelected plays or selects it. Otherwise
	 * the current track restarts. At page 0 the -1 target is dropped by the range check.
	 */
	public void previous()
	{
		final PlaybackStatus playbackStatus = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();

		if(PlaybackStatus.isContinuousPlay(playbackStatus.currentState))
		{
			albumImageView.setVisibility(View.INVISIBLE);

			int playPosition = PlaybackUserInterfaceManager.getInstance().getCurrentPosition();

			if(playPosition < 3000)
			{
				selectViewPager(viewPager.getCurrentItem() - 1, true, false);
			}
			else
			{
				//To Play current track
				JavaUtils.log(TAG, "previous to current {0}", playPosition);
				playAfterDelay(null);
			}
		}
	}

	/**
	 * autoPlayAtFling is set before the service toggles, so later swipes follow the new state. A
	 * pause also drops the pending key so onPlayingList can resync.
	 */
	public void perform()
	{
		final int ableState = PlaybackUserInterfaceManager.getInstance().getCurrentStatus().ableState;

		albumImageView.setVisibility(View.INVISIBLE);

		if(PlaybackStatus.isAbleToPause(ableState))
		{
			autoPlayAtFling = false;
			playingReferKey = null;

			PlayerFragment.sendGaEvent("v3_Pause");
		}
		else if(PlaybackStatus.isAbleToResume(ableState) || PlaybackStatus.isAbleToPlay(ableState))
		{
			autoPlayAtFling = true;
			PlayerFragment.sendGaEvent("v3_Play");
		}

		PlaybackUserInterfaceManager.getInstance().perform(0);
	}

	/**
	 * Like previous, a user-style move (trigger false), so onPageSelected plays or selects the
	 * next track; past the last page the range check drops it.
	 */
	public void next()
	{
		final PlaybackStatus playbackStatus = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();

		if(PlaybackStatus.isContinuousPlay(playbackStatus.currentState))
		{
			selectViewPager(viewPager.getCurrentItem() + 1, true, false);
		}
	}

	/**
	 * This and the other empty callbacks take no action here.
	 */
	@Override
	public void onMetaData(SimpleTrack metaData)
	{

	}

	@Override
	public void onUpdatePlayInfo(PlayInfoStatus playInfo)
	{

	}

	@Override
	public void onUpdateState(int playbackStatus)
	{

	}

	@Override
	public void onDuration(int duration)
	{
		this.duration = duration;
	}

	/**
	 * Returns early only when position is 0 or below and also below duration. Any other report
	 * clears playingReferKey, so once playback moves on, onPlayingList follows the service freely.
	 * Example: duration 0 and position 0 also clear it.
	 */
	@Override
	public void onPosition(int position)
	{
		if (position <= 0 && position < duration)
		{
			return;
		}
		playingReferKey = null;
	}

	@Override
	public void onConnected(boolean connected)
	{

	}

	@Override
	public void onError(int code, String msg, String referKey)
	{

	}

	@Override
	public void onOperate(String operation, String referKey)
	{

	}

	@Override
	public void onStartForeground()
	{

	}

	@Override
	public void onStopForeground()
	{

	}
}
