/*
 * Drives a compact player bar: a ViewPager of the tracks in play list 0, a play/pause button, a
 * next button, and a tap target that opens the full player. Playback callbacks from the activity
 * and play-list changes from TrackContainerManager keep the pager on the current track and the
 * buttons in step with the player state. User swipes go the other way, selecting or playing the
 * track under the new page after a debounce. The listeners are registered in onStart and removed
 * in onStop. When the list is empty, a placeholder adapter is shown and every control falls back
 * to playing the default ranking.
 */
package com.linecorp.linemusic.android.contents.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ViewPagerEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.contents.view.player.MiniPlayerLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.PlayerHelper;
import com.linecorp.linemusic.android.helper.ToolTipHelper;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackRank;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.List;
import java.util.UUID;

public class MiniPlayerFragment extends AbstractFragment {

	public static final String TAG = "MiniPlayerFragment";

	private final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
	private final PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();

	private MiniPlayerLayout layout;
	private MiniPlayerPagerAdapterAbstractInfinite pagerAdapter;
	private MiniPlayerPagerEmptyAdapterAbstractInfinite emptyAdapter;

	/**
	 * Set true just before programmatic page changes, such as adapter swaps, notifyDataSetChanged
	 * or setCurrentItem, so that the onPageSelected they cause does not select or play a track. It
	 * starts true, so the first selection after the view is built is also ignored. onPageSelected
	 * and a drag in onPageScrollStateChanged set it back to false.
	 */
	private boolean ignorePageSelect = true;
	/**
	 * Local view of whether playback is active. It decides whether a swiped-to track is played or
	 * only selected. updatePlayingState refreshes it, and togglePlayPause sets it ahead of the
	 * player's own update.
	 */
	private boolean playing = false;
	/**
	 * The single queued updatePlayingState call from refreshStatusDelayed, kept so that a newer
	 * call can cancel it.
	 */
	private Runnable pendingRunnable = null;
	/**
	 * The running first-use swipe hint animation, or null. onSync cancels it, and the animation
	 * clears it once it reaches full width.
	 */
	private ValueAnimator toolTipAnimator = null;

	/**
	 * Deferred play request for the page the user swiped to. An empty key plays list 0 from its
	 * current entry instead of a specific track.
	 */
	class LastPlayRunnable implements Runnable {
		final String referKey;

		LastPlayRunnable(String referKey) {
			this.referKey = referKey;
		}

		@Override
		public void run() {
			JavaUtils.log(TAG, "mLastPlayRunnable.run({0})", referKey);

			if (TextUtils.isEmpty(referKey)) {
				PlaybackUserInterfaceManager.getInstance().play(0);
			} else {
				PlaybackUserInterfaceManager.getInstance().play(0, referKey);
			}
		}
	}

	/**
	 * The last scheduled play request, kept so that the next swipe can remove it from the handler
	 * before it runs.
	 */
	private LastPlayRunnable lastPlayRunnable;

	/**
	 * Routes the bar's clicks. Play/status and next have their own ids, and any other clickable
	 * view opens the full player.
	 */
	private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
		@Override
		public void onOtherwiseClick(View v, int viewId, int position, BaseModel model, boolean isAbuse) {
			handleOtherwiseClick(v, viewId, position, (Null) model, isAbuse);
		}

		protected void handleOtherwiseClick(View v, int viewId, int position, Null model, boolean isAbuse) {
			super.onOtherwiseClick(v, viewId, position, model, isAbuse);
			// The base handler runs first even for calls flagged as abuse, but such calls never
			// reach the actions below.
			if (isAbuse) {
				return;
			}

			switch (viewId) {
				case R.id.mini_player_play_status:
					togglePlayPause();

					break;

				case R.id.mini_player_play_next:
					playNextOrDefault();

					break;

				default:
					handlePlayer();
			}
		}

		private void playNextOrDefault() {
			// An empty play list has nothing to skip to, so the next button starts the default
			// ranking instead.
			if (trackContainerManager.size(0) <= 0) {
				playDefaultRanking();
			} else {
				playbackUserInterfaceManager.next(0, true);
			}
		}

		private void togglePlayPause() {
			if (trackContainerManager.size(0) <= 0) {
				playDefaultRanking();

				return;
			}

			// Stays true for pause and resume, so that the single forcePerform call at the end
			// applies the action. It becomes false only when the free-play popup takes over
			// starting playback.
			boolean needForcePerform = true;

			final PlaybackUserInterfaceManager playbackInterface =
				MiniPlayerFragment.this.playbackUserInterfaceManager;

			final int ableState = playbackInterface.getCurrentStatus().ableState;

			// This block will be executed when the user wants trying to 'Pause'
			if (PlaybackStatus.isAbleToPause(ableState)) {
				// The local flag is changed before the player reports back, so a swipe right after
				// the tap already uses the new state.
				playing = false;

				logEvent("v3_Pause");
			}

			// This block will be executed when the user wants trying to 'Play'
			else if (PlaybackStatus.isAbleToResume(ableState) || PlaybackStatus.isAbleToPlay(ableState)) {
				playing = true;

				logEvent("v3_Play");

				// Ask for free-play confirmation before starting playback
				if (PlaybackStatus.isAbleToPlay(ableState)) {
					final String referKey = trackContainerManager.getCurrentReferKey();
					final Track track = trackContainerManager.getTrack(0, referKey);
					final AnalysisManager.ScreenName screenName = MiniPlayerFragment.this.getScreenName();

					// The popup owns the outcome. Its first runnable marks free play and performs
					// the current track by key, and its second clears free play and calls
					// forcePerform on list 0.
					needForcePerform = false;

					FreePlayManager.getInstance().launchConfirmPopup(MiniPlayerFragment.this.getActivity(),
						track,
						new Runnable() {
							@Override
							public void run() {
								PlaybackManagerStatus.getInstance()
									.setFreePlay(true);

								playbackInterface.perform(
									0,
									referKey
								);
							}
						},
						new Runnable() {
							@Override
							public void run() {
								PlaybackManagerStatus.getInstance()
									.setFreePlay(false);

								playbackInterface.forcePerform(
									0
								);
							}
						},
						screenName != null ? screenName.name : ""
					);
				}
			}

			if (needForcePerform) {
				playbackInterface.forcePerform(0);
			}
		}
	};

	/**
	 * The last selected real position, -2 when none
	 */
	private int lastPosition = -2;

	/* Pager */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Nothing to do here
		}

		@Override
		public void onPageSelected(int position) {
			// The adapter pages are numbered differently from the play list, so the pager position
			// is converted before it is used as a play index.
			final int realPosition = pagerAdapter.convertToRealPosition(position);

			if (!ignorePageSelect) {
				String referKey = TrackContainerManager.getInstance()
					.getReferKeyFromPlayIndex(0, realPosition);

				// While playing, the new track starts only after a 300 ms pause in swiping. When
				// stopped, it is just selected.
				if (playing) {
					scheduleDelayedPlay(referKey);
				} else {
					PlaybackUserInterfaceManager.getInstance().select(0, referKey);
				}

				/* Analytics */
				if (lastPosition != -2) {
					// Counts as a forward flick when the index rises by one, or jumps backwards by
					// more than one, as when wrapping from the end. For example, from 9 to 0: 9 >
					// 0 + 1, so v3_FlickNextSong is logged.
					if (lastPosition + 1 == realPosition || lastPosition > realPosition + 1) {
						logEvent("v3_FlickNextSong"); // Flick next song
					} else if (lastPosition - 1 == realPosition || realPosition > lastPosition - 1) {
						logEvent("v3_FlickPreviousSong"); // Flick previous song
					}
				}

				// A real user swipe counts as having learned the gesture, so the hint animation is
				// not offered again.
				saveToolTipShown();
			}

			// These run even for ignored selections, so the next user swipe is compared against
			// the true current page.
			lastPosition = realPosition;
			ignorePageSelect = false;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Any drag or settle marks the next selection as user-made. When playing, the state is
			// re-read after 300 ms, since a quick re-read could catch the player mid-change.
			if (state != ViewPager.SCROLL_STATE_IDLE) {
				ignorePageSelect = false;

				if (!playing) {
					updatePlayingState();
				} else {
					refreshStatusDelayed();
				}
			}
		}
	};

	private TrackContainerManager.TrackContainerListener trackContainerListener = new TrackContainerManager.TrackContainerListener() {
		@Override
		public void onNotifyDataSetChanged(boolean isOverallChanged) {
			// The adapter may need to change first, because the list can have become empty or
			// filled.
			swapPagerAdapterIfNeeded();

			if (pagerAdapter != null) {
				// notifyDataSetChanged can move the current item, so that selection is suppressed.
				ignorePageSelect = true;

				pagerAdapter.notifyDataSetChanged();

				if (isOverallChanged) {
					// A fresh random version string marks a whole-list change on the adapter. The
					// pager is then moved to the player's current track.
					final UUID uuid = UUID.randomUUID();

					pagerAdapter.setPlayingListVersion(uuid.toString());

					final String referKey = trackContainerManager.getCurrentReferKey();

					performPageSelect(referKey);
				}
			}
		}
	};

	private final OnPlaybackUpdateListener playbackUpdateListener = new OnPlaybackUpdateListener() {
		@Override
		public void onConnected(boolean isConnectedManually) {
			playbackUserInterfaceManager.update(0);
		}

		@Override
		public void onStartForeground() {
			// Nothing to do here
		}

		@Override
		public void onStopForeground() {
			// Nothing to do here
		}

		@Override
		public void onCompletion() {
			// Nothing to do here
		}

		@Override
		public void onSync() {
			// Stops the swipe hint so that it does not fight the pager scroll during a resync.
			if (toolTipAnimator != null) {
				toolTipAnimator.cancel();
				toolTipAnimator = null;
			}

			if (pagerAdapter == null) {
				return;
			}

			final List<String> playingList =
				TrackContainerManager.getInstance().getPlayIndexList(0);

			// The version is only refreshed when there is a real list to show.
			if (playingList == null || playingList.isEmpty()) {
				return;
			}

			final UUID uuid = UUID.randomUUID();

			pagerAdapter.setPlayingListVersion(uuid.toString());
		}

		@Override
		public void onUpdateState(int ableState) {
			JavaUtils.log(TAG, "mOnUpdateListener.onUpdateState({0}) - ableState: {1}",
				IDENTITY_HASHCODE,
				JavaUtils.getHexCode(ableState)
			);

			// While the placeholder adapter is showing, the button always shows STOP, whatever the
			// player reports.
			if (layout != null && layout.viewPager != null) {
				if (layout.viewPager.getAdapter() == emptyAdapter) {
					layout.updatePlayStatus(MiniPlayerLayout.PlayType.STOP);

					return;
				}
			}

			// Waiting is checked first, so a state that allows both waiting and pausing shows
			// WAITING.
			if (PlaybackStatus.isAbleToWait(ableState)) {
				layout.updatePlayStatus(MiniPlayerLayout.PlayType.WAITING);
			} else if (PlaybackStatus.isAbleToPause(ableState)) {
				layout.updatePlayStatus(MiniPlayerLayout.PlayType.PLAYING);
			} else {
				layout.updatePlayStatus(MiniPlayerLayout.PlayType.STOP);
			}

			layout.updateNextStatus();
		}

		@Override
		public void onMetaData(SimpleTrack info) {
			// Nothing to do here
		}

		@Override
		public void onError(int errorCode, String hardError, String softError) {
			layout.updatePlayStatus(MiniPlayerLayout.PlayType.STOP);
		}

		@Override
		public void onPosition(int position) {
			final PlaybackStatus playbackStatus = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();

			if (playbackStatus != null) {
				// Progress past zero while not resumable means audio is advancing, so the button
				// is shown as playing even if no state update arrived.
				if (!PlaybackStatus.isAbleToResume(playbackStatus.ableState) && position > 0) {
					layout.updatePlayStatus(MiniPlayerLayout.PlayType.PLAYING);
				}
			}

			/* Update the play-progress */
			final int playerPosition = PlayerHelper.getPlayerPosition(position);

			layout.updateSeekBarProgress(playerPosition);
		}

		@Override
		public void onDuration(int duration) {
			final int playerDuration = PlayerHelper.getPlayerDuration(duration);

			layout.setSeekBarMax(playerDuration);
		}

		@Override
		public void onPlayingList(String referKey, int count) {
			JavaUtils.log(TAG, "onPlayingList() - referKey: {0}, count: {1,number,#}",
				referKey,
				count
			);

			// The adapter is chosen before the page, because performPageSelect returns early on
			// the placeholder adapter.
			swapPagerAdapterIfNeeded();
			performPageSelect(referKey);
			layout.updateNextStatus();
		}

		@Override
		public void onOperate(String operation, String extra) {
			// Nothing to do here
		}
	};

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupToolTipAnimation();
	}

	@Override
	@Nullable
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getContext();
		final MiniPlayerLayout layout = new MiniPlayerLayout(context);

		// Bind click events
		final BasicClickEventController<Null> clickEventController = this.clickEventController;
		clickEventController.prepare(this, null);
		layout.applyOnClickListener(clickEventController);

		// Both adapters are built once and swapped by swapPagerAdapterIfNeeded. The placeholder
		// goes in first, since the play list is not known yet.
		this.pagerAdapter = new MiniPlayerPagerAdapterAbstractInfinite(context, this.getChildFragmentManager());
		this.emptyAdapter = new MiniPlayerPagerEmptyAdapterAbstractInfinite(context, this.getChildFragmentManager());
		layout.viewPager.setAdapter(emptyAdapter);
		layout.viewPager.setOnPageChangeListener(pageChangeListener);

		this.layout = layout;

		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();

		FragmentActivity activity = getActivity();

		if (activity instanceof MainFragmentActivity) {
			((MainFragmentActivity) activity).register(playbackUpdateListener);
		}

		// Listeners are paired with the removals in onStop, so the fragment gets updates only
		// while started.
		this.trackContainerManager.addOnPlayingListListener(trackContainerListener);

		// Re-reads the player state, because updates that arrived while stopped were not received.
		updatePlayingState();

		layout.updateNextStatus();
	}

	/**
	 * Debounces state refreshes. Each call removes the pending one, so a burst of scroll events
	 * causes one re-read 300 ms after the last.
	 */
	private void refreshStatusDelayed() {
		if (pendingRunnable != null) {
			MainThreadExecutor.removeRunnableOnHandler(pendingRunnable);

			pendingRunnable = null;
		}

		pendingRunnable = new Runnable() {
			@Override
			public void run() {
				updatePlayingState();
			}
		};

		MainThreadExecutor.dispatchRunnableOnHandler(pendingRunnable, null, 300L);
	}

	private void updatePlayingState() {
		playing = false;

		// Waiting counts as playing as well, so a swipe during buffering plays rather than only
		// selects.
		int ableState = PlaybackUserInterfaceManager.getInstance().getCurrentStatus().ableState;

		if (PlaybackStatus.isAbleToPause(ableState) || PlaybackStatus.isAbleToWait(ableState)) {
			playing = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		FragmentActivity activity = getActivity();

		if (activity instanceof MainFragmentActivity) {
			((MainFragmentActivity) activity).unregister(playbackUpdateListener);
		}

		this.trackContainerManager.removeOnPlayingListListener(trackContainerListener);
	}

	@Override
	public void onDestroy() {
		// layout is set to null after the page listener is removed. The async tooltip callbacks
		// check for null before touching it.
		this.layout.viewPager.removeOnPageChangeListener(pageChangeListener);
		this.layout = null;

		super.onDestroy();
	}

	private void playDefaultRanking() {
		logEvent("v3_PlayDefaultRanking");

		FragmentActivity activity = getActivity();

		if (!(activity instanceof MainFragmentActivity)) {
			return;
		}

		// Requests the track ranking with path "R" and hands it to the activity to play. Outside
		// MainFragmentActivity nothing is requested, although the event is already logged.
		ApiParam apiParam = new ApiParam.Builder(ApiRaw.GET_TRACK_RANK)
			.setPath("R")
			.create();

		ListMetadataImpl listMetadata = new ListMetadataImpl("ranking", "R");

		((MainFragmentActivity) activity).requestPlay(
			apiParam,
			listMetadata,
			new AbstractFragmentActivity.TrackListAccessible<TrackRankResponse>() {
				@Override
				public List<? extends Track> getList(@NonNull TrackRankResponse trackRankResponse) {
					final TrackRank trackRank = trackRankResponse.result;

					// A response without a result gives a null list to the activity.
					if (trackRank == null) {
						return null;
					}

					return trackRank.lineRankList;
				}
			},
			"v3_MiniPlayer",
			this.getActivity()
		);
	}

	public void handlePlayer() {
		if (trackContainerManager.size(0) <= 0) {
			playDefaultRanking();

			return;
		}

		final FragmentActivity activity = getActivity();

		// The full player opens only through an activity that implements the main player
		// interface. Otherwise the tap does nothing and nothing is logged.
		if (!(activity instanceof PlaybackUserInterfaceManager.MainPlayerInterface)) {
			return;
		}

		logEvent("v3_OpenFullPlayer");

		((PlaybackUserInterfaceManager.MainPlayerInterface) activity).startMainPlayer();
	}

	private void setupToolTipAnimation() {
		final ViewPagerEx viewPager = layout.viewPager;
		final ViewTreeObserver observer = viewPager.getViewTreeObserver();

		// Waits for the first draw where the pager has a width, since the hint scrolls by the
		// pager's width.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				final boolean isViewReady = isViewReady();

				if (!isViewReady) {
					// Returning false here also cancels that draw pass. The listener stays
					// attached until isViewReady succeeds.
					return isViewReady;
				}

				ToolTipHelper.load(getContext(),
					"toolTipMiniPlayerAnimation",
					Boolean.class,
					new ToolTipHelper.OnResultListener() {
						@Override
						public void onSuccess(Object result) {
							// Plays the hint only when the stored flag loads as Boolean false,
							// meaning it has not been shown yet.
							if (!(result instanceof Boolean)) {
								return;
							}

							if ((Boolean) result) {
								return;
							}

							if (layout == null) {
								return;
							}

							final int width = layout.viewPager.getWidth();

							// The value runs up to the pager width over 2 seconds. The update
							// listener folds it into a scroll out to half width and back to zero.
							final ValueAnimator animator = ValueAnimator.ofInt(width);

							animator.setDuration(2000L);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									if (layout == null || layout.viewPager == null) {
										toolTipAnimator = null;

										animation.cancel();

										return;
									}

									final int value = (Integer) animation.getAnimatedValue();
									final int scrollTo;

									// Scroll out to the half width and back again
									if (value > width / 2) {
										// Mirrors the second half. For width 1000 and value 700,
										// it scrolls to 500 + (500 - 700) = 300, reaching 0 when
										// the value reaches 1000.
										scrollTo = width / 2 + (width / 2 - value);
									} else {
										scrollTo = value;
									}

									layout.viewPager.scrollTo(scrollTo, 0);

									// Only the reference is cleared at the end. The animator
									// finishes by itself.
									if (value >= width) {
										toolTipAnimator = null;
									}
								}
							});

							toolTipAnimator = animator;

							animator.start();
						}

						@Override
						public void onFail() {
							// Nothing to do here
						}

						@Override
						public void onFinally() {
							// Nothing to do here
						}
					}
				);

				return isViewReady;
			}

			private boolean isViewReady() {
				final ViewTreeObserver observer = viewPager.getViewTreeObserver();

				if (!observer.isAlive()) {
					return false;
				}

				if (layout == null) {
					return false;
				}

				if (layout.viewPager == null) {
					return false;
				}

				if (layout.viewPager.getWidth() <= 0) {
					return false;
				}

				// Removed once the view is ready, so the hint is set up at most once per view.
				observer.removeOnPreDrawListener(this);

				return true;
			}
		});
	}

	private void saveToolTipShown() {
		ToolTipHelper.save(getContext(),
			"toolTipMiniPlayerAnimation",
			true,
			Boolean.class,
			null
		);
	}

	private void swapPagerAdapterIfNeeded() {
		JavaUtils.log(TAG, "swapPagerAdapterIfNeeded({0})", IDENTITY_HASHCODE);

		final List<String> playingList =
			TrackContainerManager.getInstance().getPlayIndexList(0);

		// An empty or missing list always forces STOP, even if the placeholder was already set.
		if (playingList == null || playingList.isEmpty()) {
			if (layout.viewPager.getAdapter() != emptyAdapter) {
				JavaUtils.log(TAG, "swapPagerAdapterIfNeeded({0}) - set emptyAdapter",
					IDENTITY_HASHCODE
				);

				layout.viewPager.setAdapter(emptyAdapter);
			}

			layout.updatePlayStatus(MiniPlayerLayout.PlayType.STOP);

			return;
		}

		if (layout.viewPager.getAdapter() != pagerAdapter) {
			JavaUtils.log(TAG, "swapPagerAdapterIfNeeded({0}) - set contentAdapter",
				IDENTITY_HASHCODE
			);

			// The content adapter is notified before it is attached, so the pager reads the
			// current list size.
			pagerAdapter.notifyDataSetChanged();
			layout.viewPager.setAdapter(pagerAdapter);

			// After switching to content, the pager jumps to the first newly added track rather
			// than the player's current one.
			final String referKey = TrackContainerManager.getInstance().getAddedItemsFirstReferKey();

			performPageSelect(referKey);
		}
	}

	private void performPageSelect(String referKey) {
		JavaUtils.log(TAG, "performPageSelect({0}) - referKey: {1}",
			IDENTITY_HASHCODE,
			referKey
		);

		// The placeholder has no track positions, so there is nothing to align.
		if (layout.viewPager.getAdapter() == emptyAdapter) {
			return;
		}

		final int currentInfinitePosition =
			layout.viewPager.getCurrentItem();

		final int currentRealPosition =
			pagerAdapter.convertToRealPosition(currentInfinitePosition);

		final TrackContainerManager trackContainerManager =
			TrackContainerManager.getInstance();

		String currentReferKey = trackContainerManager
			.getReferKeyFromPlayIndex(0, currentRealPosition);

		// A null key means the player's current track.
		if (referKey == null) {
			referKey = trackContainerManager.getCurrentReferKey();
		}

		JavaUtils.log(TAG, "performPageSelect() - infinitePosition: {0,number,#}, realPosition: {1,number,#}",
			currentInfinitePosition,
			currentRealPosition
		);

		// The pager moves when it shows a different track than the key, or when the adapter
		// requests its one-time initial positioning.
		if (!MessageUtils.isEquals(currentReferKey, referKey) || pagerAdapter.isNeedInitPositionOnce()) {
			final int realPosition =
				trackContainerManager.getPlayIndexFromReferKey(0, referKey);

			final int performPosition =
				pagerAdapter.convertToInfinitePosition(realPosition);

			try {
				final int itemCount = pagerAdapter.getCount();

				// Positions outside the adapter range are skipped. Any exception while moving is
				// swallowed, so a stale index cannot crash the bar.
				if (performPosition >= 0 && performPosition < itemCount) {
					pagerAdapter.notifyDataSetChanged();

					if (performPosition != currentInfinitePosition) {
						// Marks the jump as programmatic, so it does not select or replay the
						// track it lands on.
						ignorePageSelect = true;

						JavaUtils.log(TAG, "performPageSelect({0}) - performPosition: {1,number,#}",
							IDENTITY_HASHCODE,
							performPosition
						);

						layout.viewPager.setCurrentItem(performPosition, false);
					}
				}
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	private void scheduleDelayedPlay(String referKey) {
		JavaUtils.log(TAG, "playAntiAbuse({0})", referKey);

		// Cancelling the previous request means rapid swipes play only the last track reached.
		if (lastPlayRunnable != null) {
			MainThreadExecutor.removeRunnableOnHandler(lastPlayRunnable);
		}

		lastPlayRunnable = new LastPlayRunnable(referKey);

		MainThreadExecutor.dispatchRunnableOnHandler(lastPlayRunnable,
			new FragmentResponsable(this),
			300L
		);
	}

	private void logEvent(String eventName) {
		// Every event from this bar is logged under the v3_MiniPlayer category with the given
		// event name.
		AnalysisManager.event(
			"v3_MiniPlayer",
			eventName
		);
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle state) {
		// Nothing to do here
	}
}
