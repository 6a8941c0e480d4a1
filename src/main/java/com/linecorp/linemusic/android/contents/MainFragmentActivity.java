/*
 * Hosts the main screen: a GNB tab bar drives a MainTabFragment that holds one fragment stack per
 * tab, and a PlayerLayout slides a full-screen PlayerTabFragment over them. While the full player
 * is showing, getStackable and getContainerId send stack operations to the player stack; otherwise
 * they go to the current tab's stack. Back presses, profile updates and tab events therefore reach
 * whichever fragment is on top. Deep-link intents from onNewIntent and restoreParam are posted
 * with a delay. If the activity is stopped when one runs, it is parked in pendingRunnable until
 * onStart. Between onStart and onStop the activity listens to connectivity and playback updates,
 * using them to resume Wi-Fi-only saving and to close the player when the playing list empties.
 */
package com.linecorp.linemusic.android.contents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.player.PlayerTabFragment;
import com.linecorp.linemusic.android.contents.share.LineChatPagerFragment;
import com.linecorp.linemusic.android.contents.view.gnb.GnbTabLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.SocialManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.fcm.FcmEventBroadcastReceiver;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.share.ShareModelType;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;
import com.linecorp.linemusic.android.util.StorageUtils;

import java.util.List;

public class MainFragmentActivity extends AbstractFragmentActivity implements PlaybackUserInterfaceManager.MainPlayerInterface {

    public static final String TAG = "MainFragmentActivity";

    /**
     * Static, so after the first onCreate it stays false for the rest of the process. The storage
     * warning and the profile and offline-track work therefore run once per process, not once per
     * activity instance.
     */
    private static boolean isFirstLaunch = true;

    /**
     * Both fragments are found in the layout during onCreate. mainTabFragment owns the per-tab
     * stacks and playerTabFragment owns the stack shown inside the full player.
     */
    private MainTabFragment mainTabFragment;
    private PlayerTabFragment playerTabFragment;
    private GnbTabLayout gnbTabLayout;
    private PlayerLayout playerLayout;

    /**
     * Read and written from outside through the accessors below; onDestroy sets it back to 1.
     */
    private int eventCheckCount = 1;                        //이벤트체크 카운트(1로시작)
    /**
     * True only between onStart and onStop. The deferred deep-link runnable checks it to decide
     * whether to navigate now or park itself in pendingRunnable.
     */
    private boolean isStarted = false;
    /**
     * Set by the first back press at the root of a stack and cleared again 2500 ms later. A second
     * press while it is true finishes the activity.
     */
    private boolean readyToFinish = false;
    /**
     * The last count reported by onPlayingList. It is kept so that only a change from a non-empty
     * list to zero closes the player, not every zero report.
     */
    private int playingListCount = 0;
    /**
     * Set from the last music URI handled by handleIntentMove. It is cleared at the start of each
     * such call or by initFamilyPlanInvitationSchemeFlag.
     */
    private boolean familyPlanInvitationFlag = false;
    /**
     * Holds at most one deep-link move that ran while the activity was stopped. onStart dispatches
     * and clears it; onCreate and onStop discard it.
     */
    private Runnable pendingRunnable;

    public int getEventCheckCount() {
        return eventCheckCount;
    }

    public void setEventCheckCount(int eventCheckCount) {
        this.eventCheckCount = eventCheckCount;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.v3_main_fragmentactivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JavaUtils.log(TAG, "onCreate({0})", this.IDENTITY_HASHCODE);
        super.onCreate(savedInstanceState);

        isStarted = false;

        this.pendingRunnable = null;

        if (isFirstLaunch) {
            isFirstLaunch = false;
            showLowStorageWarning();
            requestUserProfile();
        }

        // The returned instance is not kept; the call just touches the purchase singleton here,
        // before the tabs are built.
        PurchaseManager.getInstance();

        // load the before value
        PurchaseHelper.initAlreadySeenPremiumPage();

        FragmentManager fm = getSupportFragmentManager();

        // These lookups assume the layout declares both fragments under these ids. The casts throw
        // ClassCastException if other types sit there.
        mainTabFragment = (MainTabFragment) fm.findFragmentById(R.id.main_tab_fragment);
        playerTabFragment = (PlayerTabFragment) fm.findFragmentById(R.id.player_tab_fragment);

        this.gnbTabLayout = (GnbTabLayout) this.findViewById(R.id.tabs);
        this.playerLayout = (PlayerLayout) this.findViewById(R.id.main_layout);
        this.playerLayout.init(this);

        // Defaults to the first tab. A saved state from onSaveInstanceState restores the tab
        // selected before recreation; for example, a saved 2 makes initGnbTabs inflate the tabs
        // with position 2 selected.
        int tabIndex = 0;

        if(savedInstanceState != null && savedInstanceState.containsKey("paramTabIndex")) {
            tabIndex = savedInstanceState.getInt("paramTabIndex", 0);
        }

        initGnbTabs(tabIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate under the same key, so the key string must match in both places.
        outState.putInt("paramTabIndex", this.gnbTabLayout.getSelectedTabPosition());

    }

    public void showFullPlayer(boolean isShow) {
        this.showFullPlayer(isShow, null);
    }

    public void showFullPlayer(boolean isShow, PlayerLayout.AnimationEndListener listener) {
        // Only hiding resets the player tab's body stack, and it does so before the slide
        // animation starts. Showing leaves the stack as it was.
        if (!isShow && this.playerTabFragment != null) {
            this.playerTabFragment.initBodyStack();
        }

        this.playerLayout.showFullPlayer(isShow, listener);
    }

    public void showGnbTab(boolean isShow, PlayerLayout.AnimationEndListener listener) {
        this.playerLayout.showGnbTab(isShow, listener);
    }

    public void setOnPlayerStatusChangeListener(PlayerFragment.OnPlayerStatusChangeListener onPlayerStatusChangeListener) {
        this.playerLayout.setOnPlayerStatusChangeListener(onPlayerStatusChangeListener);
    }

    @Override
    public void restoreParam(@NonNull Intent intent) {
        // restoreParam and onNewIntent both go through handleIntentMove with moveTab true. That
        // value becomes the default when the intent has no moveGnbTab extra.
        this.handleIntentMove(intent, true);
    }

    private void showLowStorageWarning() {

        // Warns only when external storage is valid and its reported size is positive but no more
        // than 1.048576E8. A size of 0 or less shows nothing.
        if (StorageUtils.isExternalStorageValid()) {
            double externalSize = StorageUtils.getExternalStorageSize();
            if (0D < externalSize && externalSize <= 1.048576E8) {
                AlertDialogHelper.showExternalSmall(this);
            }
        }
    }

    private void requestUserProfile() {

        // Runs for every ticket status. Only PAID and UPDATE_TIME_EXPIRED go on to fetch offline
        // track ids.
        CacheHelper.performUploadOfflineAndLocalState(this);

        UserManager.ActiveTicketStatusType activeTicketStatusType = UserManager.getInstance().getActiveTicketStatusType();
        switch (activeTicketStatusType) {
            case PAID:
            case UPDATE_TIME_EXPIRED:
                CacheHelper.requestOfflineTrackId(null, new SimpleOnResultListener() {
                    @Override
                    public void onResult(DataParam param, @Nullable Object object) {
                        super.onResult(param, object);
                        handleOfflineTrackIds(param, (List<String>) object);
                    }

                    // Invalidates the returned offline ids through TrackHelper; null or empty
                    // lists are ignored.
                    public void handleOfflineTrackIds(DataParam param, @Nullable List<String> trackIds) {
                        if (trackIds != null && !trackIds.isEmpty()) {

                            int listSize = trackIds.size();

                            // invalidate in chunks of at most 10000 tracks
                            if (10000 < listSize) {
                                // Ceiling division: for 25000 ids, 25000 / 10000 is 2, and the
                                // remainder of 5000 adds a third pass. The passes cover sublists
                                // [0,10000), [10000,20000) and [20000,25000).
                                int loopCount = listSize / 10000;
                                if (listSize % 10000.0F > 0) {
                                    ++loopCount;
                                }

                                int fromIndex = 0;
                                int toIndex = 10000;

                                for (int i = 0; i < loopCount; i++) {
                                    TrackHelper.performInvalidateTracks(trackIds.subList(fromIndex, toIndex));
                                    fromIndex += 10000;
                                    // Clamping toIndex to listSize keeps the last subList in
                                    // range. fromIndex never passes listSize because the loop
                                    // count is the ceiling of listSize / 10000.
                                    toIndex = Math.min(toIndex + 10000, listSize);
                                }

                            } else {
                                TrackHelper.performInvalidateTracks(trackIds);
                            }

                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before the pending runnable is dispatched, so the runnable sees the activity as
        // started and navigates instead of parking itself again.
        this.isStarted = true;

        if (this.pendingRunnable != null) {
            Runnable runnable = this.pendingRunnable;
            this.pendingRunnable = null;
            MainThreadExecutor.dispatchRunnableOnActivity(this, runnable);
        }

        // Sent on every start, as an explicit broadcast to the app's own
        // FcmEventBroadcastReceiver.
        this.sendValidationBroadcast();

        // Both listeners added here are removed in onStop, so registration stays paired with the
        // started state.
        NetworkUtils.addOnChangeListener(connectivityListener);

        this.register(playbackListener);
    }

    @Override
    public void onReceivedUserProfile() {
        super.onReceivedUserProfile();

        // Forwards the profile update only to the top fragment of the current stack and to that
        // fragment's controller; while the full player shows, this is the player stack. An empty
        // stack or a top fragment that is not an AbstractFragment receives nothing.
        Stackable stackable = this.getStackable();

        if (stackable == null) {
            return;
        }

        int stackCount = stackable.getStackCount();

        if (0 >= stackCount) {
            return;
        }

        int lastIndex = stackCount - 1;
        Fragment fragment = stackable.getFragment(lastIndex);

        if (!(fragment instanceof AbstractFragment)) {
            return;
        }

        AbstractFragment abstractFragment = (AbstractFragment) fragment;
        abstractFragment.onReceivedUserProfile();

        AbstractModelViewController controller = abstractFragment.getModelViewController();

        if (controller != null) {
            controller.onReceivedUserProfile();
        }
    }

    private void initGnbTabs(int tabIndex) {
        // Insert tabs into tab-layout.
        GnbTabLayout tabs = gnbTabLayout;
        tabs.setSaveEnabled(true);
        tabs.setSaveFromParentEnabled(true);
        // Inflates the tab list from mainTabFragment with tabIndex selected. mainTabFragment must
        // already be found, which is why this runs at the end of onCreate.
        tabs.inflateTab(this.mainTabFragment.getTabList(), tabIndex, false);
        tabs.addOnTabSelectedListener(new GnbTabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int tabPosition) {
                reportTabSelected(tabPosition);
                // Selecting HOME also revalidates the in-app subscription, every time it is
                // selected.
                if (tabPosition == MainTabFragment.GnbTab.HOME.index) {
                    PurchaseHelper.validateIABSubscription();
                }

                // This keeps the tab bar and mainTabFragment in step: selecting a tab in the bar
                // is what switches the visible stack.
                MainFragmentActivity.this.mainTabFragment.setCurrentTab(tabPosition);
            }

            @Override
            public void onTabUnselected(int tabPosition) {

                // Notifies the top fragment of whatever getStackable returns at this moment, and
                // its controller, that the tab lost selection.
                Stackable stackable = getStackable();

                if (stackable == null) {
                    return;
                }

                int stackCount = stackable.getStackCount();

                if (0 >= stackCount) {
                    return;
                }

                int lastIndex = stackCount - 1;
                Fragment fragment = stackable.getFragment(lastIndex);

                if (!(fragment instanceof AbstractFragment)) {
                    return;
                }

                AbstractFragment abstractFragment = (AbstractFragment) fragment;
                // Dispatch the unselected event.
                abstractFragment.dispatchTabUnSelected();

                // Dispatch the event to controller.
                AbstractModelViewController controller = abstractFragment.getModelViewController();

                if (controller != null) {
                    controller.dispatchTabUnSelected();
                }
            }

            @Override
            public void onTabReselected(int tabPosition) {
                reportTabSelected(tabPosition);

                // Reselecting the current tab reports it again and resets the body stack instead
                // of switching tabs.
                AppHelper.initBodyStack(MainFragmentActivity.this);
            }

            private void reportTabSelected(int tabPosition) {
                // Only the four listed tabs map to an event id; any other position sends no
                // analytics event.
                String contentsId = null;

                if (tabPosition == MainTabFragment.GnbTab.HOME.index) {
                    contentsId = "v3_SelectHome";
                } else if (tabPosition == MainTabFragment.GnbTab.BROWSER.index) {
                    contentsId = "v3_SelectChart";
                } else if (tabPosition == MainTabFragment.GnbTab.SEARCH.index) {
                    contentsId = "v3_SelectSearch";
                } else if (tabPosition == MainTabFragment.GnbTab.MY_MUSIC.index) {
                    contentsId = "v3_SelectMy";
                }

                if (contentsId == null) {
                    return;
                }

                AnalysisManager.event("v3_GNB", contentsId);
            }

        });
    }

    private void selectGnbTab(int tabIndex) {

        // Skips the call when that tab is already selected, so the current tab is not selected a
        // second time.
        if (this.gnbTabLayout.getSelectedTabPosition() == tabIndex) {
            return;
        }

        this.gnbTabLayout.selectTab(tabIndex, true);
    }

    public void setGnbTab(MainTabFragment.GnbTab tab) {
        this.selectGnbTab(tab.index);
    }

    /**
     * The area above the mini player and the tabs, where snack bars are shown.
     */
    public View getSnackBarParentView() {
        return this.findViewById(R.id.snack_bar_layout);
    }

    public MainTabFragment.GnbTab getGnbTab() {
        // Returns null before onCreate has found the tab layout. Otherwise it maps the selected
        // position through GnbTab.indexOf.
        if (this.gnbTabLayout == null) {
            return null;
        }

        int tabPosition = this.gnbTabLayout.getSelectedTabPosition();

        return MainTabFragment.GnbTab.indexOf(tabPosition);
    }

    private void sendValidationBroadcast() {
        Context context = MusicApplication.getContext();
        // The component name pins the intent to this app's receiver class, so only that receiver
        // gets ACTION_VALIDATION.
        ComponentName exceptedReceiver = new ComponentName(context.getPackageName(), FcmEventBroadcastReceiver.class.getName());
        Intent fcmIntent = IntentHelper.buildExplicit(exceptedReceiver);
        fcmIntent.setAction(Constants.ACTION_VALIDATION);
        this.sendBroadcast(fcmIntent);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing pendingRunnable here drops any move that was parked before this stop.
        this.isStarted = false;
        this.pendingRunnable = null;

        InputMethodManagerHelper.release(this);

        NetworkUtils.removeOnChangeListener(connectivityListener);

        this.unregister(playbackListener);
    }

    @Override
    public void onDestroy() {
        JavaUtils.log(TAG, "onDestroy({0})", this.IDENTITY_HASHCODE);
        super.onDestroy();
        this.setEventCheckCount(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8007 and 8010 show a success toast only on RESULT_OK. 8008, 8009 and 8011 go to
        // SocialManager. Any other code is left to the superclass.
        switch (requestCode) {
            case 8007:
                if (resultCode == Activity.RESULT_OK) {
                    ToastHelper.show(R.string.toast_share_success);
                }
                break;
            case 8008:
            case 8009:
            case 8011:
                handleSocialActivityResult(requestCode, resultCode, data);
                break;
            case 8010:
                if (resultCode == Activity.RESULT_OK) {
                    ToastHelper.show(R.string.toast_share_success);
                    // Posted through the handler tied to this activity. It pops only if the top
                    // fragment is still of the checked type; for example, with a stack of 3 it
                    // checks index 2.
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            int stackCount = AppHelper.getStackCount(MainFragmentActivity.this);
                            Fragment fragment = AppHelper.getStackFragment(MainFragmentActivity.this, stackCount - 1);
                            if (fragment instanceof LineChatPagerFragment) {
                                AppHelper.popStack(MainFragmentActivity.this, false);
                            }
                        }
                    };
                    MainThreadExecutor.dispatchRunnableOnHandler(task, new ActivityResponsable(this));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // for abuse
        if (EventUtils.isAbuseRequest()) {
            return;
        }

        // When isAvailableBackPress is false, the first step is to close the full player, and a
        // true result means the press is consumed. This calls playerLayout directly, so the player
        // body stack is not reset the way showFullPlayer resets it.
        if (!this.playerTabFragment.isAvailableBackPress()) {
            if ( this.playerLayout.showFullPlayer(false, null) ) {
                return;
            }
        }

        if (performBackKeyEvent()) {
            JavaUtils.log(TAG, "onBackPressed({0}) - backPressed is consumed.", this.IDENTITY_HASHCODE);
            return;
        }

        // With more than one fragment stacked, back pops one. At the root, the first press arms
        // readyToFinish and shows a toast, and a second press within 2500 ms finishes the
        // activity.
        int stackCount = AppHelper.getStackCount(this);

        if (stackCount > 1) {
            AppHelper.popStack(this, false);
        } else if (!this.readyToFinish) {
            this.readyToFinish = true;
            ToastHelper.show(R.string.notify_message_need_double_backkey);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    JavaUtils.log(TAG, "run({0}) - reset ready to finish", MainFragmentActivity.this.IDENTITY_HASHCODE);
                    MainFragmentActivity.this.readyToFinish = false;
                }
            };

            // ActivityResponsable ties the delayed reset to this activity.
            MainThreadExecutor.dispatchRunnableOnHandler(runnable, new ActivityResponsable(this), 2500L);
        } else {
            this.finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentMove(intent, true);
    }

    @Override
    public int getContainerId(@Nullable Stackable stackable) {
        // Fragments pushed on the player stack go into the player container. Every other
        // stackable, including null, uses the main stack container.
        if (stackable instanceof PlayerTabFragment) {
            return R.id.player_tab_fragment;
        } else {
            return R.id.stack_container_layout;
        }
    }

    @Override
    @Nullable
    public Stackable getStackable() {
        // The full player takes priority: while it shows, back presses and stack operations act on
        // the player stack. Otherwise they act on the current tab's stack, or get null before the
        // fragments are found.
        if (this.playerLayout != null && this.playerLayout.isFullPlayerShowing()) {
            return this.playerTabFragment;
        } else if (this.mainTabFragment != null) {
            return this.mainTabFragment.getStackable();
        } else {
            return null;
        }
    }

    /**
     * @see AbstractFragmentActivity#getStackable()
     */
    @Nullable
    @Override
    public Stackable getMainStackable() {
        // Unlike getStackable, this ignores the full player and returns the current tab's stack
        // whenever mainTabFragment is set.
        if (this.mainTabFragment != null) {
            return this.mainTabFragment.getStackable();
        }

        return null;
    }

    public MainTabFragment.StackableTabInstance getStackableTabInstance() {

        if (this.mainTabFragment == null) {
            return null;
        }

        return this.mainTabFragment.getStackabeTabInstance();
    }

    private boolean handleIntentMove(Intent intent, boolean moveTab) {
        JavaUtils.log(TAG, "handleIntentMove({0}) - intent: {1}({2,number,#}), moveGnbTab: {3}",
                this.IDENTITY_HASHCODE, intent, intent == null ? 0 : intent.hashCode(), moveTab);

        // Cleared before the null check, so every call starts with the flag false, even one with a
        // null intent.
        this.familyPlanInvitationFlag = false;

        if (intent == null) {
            return false;
        }

        // The method returns true only when the intent yields a music URI and a move has been
        // posted. Otherwise it returns false with nothing scheduled.
        Uri uri = FragmentMoveHelper.getMusicUri(intent);

        if (uri != null) {
            this.familyPlanInvitationFlag = FragmentMoveHelper.isFamilyPlanInvitation(uri);

            // An explicit moveGnbTab extra in the intent overrides the caller's moveTab.
            final boolean tabMove = intent.getBooleanExtra("moveGnbTab", moveTab);
            final Intent builtIntent = IntentHelper.build(intent);

            // 한번 썻으니 intent에 있는 data를 초기화
            intent.setData(null);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    JavaUtils.log(TAG, "handleIntentMove({0}).Runnable.run() - restored: {1}", MainFragmentActivity.this.IDENTITY_HASHCODE, isStarted);
                    // When this runs while the activity is stopped, it stores itself and returns.
                    // onStart then dispatches it again, and that second run navigates.
                    if (!isStarted) {
                        pendingRunnable = this;
                        return;
                    } else {
                        pendingRunnable = null;
                    }

                    FragmentMoveHelper.move(MainFragmentActivity.this, builtIntent, tabMove);
                }
            };

            // Delayed by UI_SAFE_ANIMATION_DELAY_TIME and tied to this activity through
            // ActivityResponsable.
            MainThreadExecutor.dispatchRunnableOnHandler(runnable, new ActivityResponsable(this), Constants.UI_SAFE_ANIMATION_DELAY_TIME);
            return true;
        }

        return false;
    }

    public boolean isFamilyPlanInvitationScheme() {
        return this.familyPlanInvitationFlag;
    }

    public void initFamilyPlanInvitationSchemeFlag() {
        familyPlanInvitationFlag = false;
    }

    private void handleSocialActivityResult(final int requestCode, int resultCode, Intent data) {
        SocialManager manager = SocialManager.getInstance();
        // The listener acts only on completion; cancel and failure do nothing.
        manager.onActivityResult(requestCode, resultCode, data, new SocialManager.SocialShareListener() {
            @Override
            public void onCompleted() {
                // For each request code, the matching share info descriptor is read. If it is set,
                // the selected appended tracks are cleared and the descriptor is reset to null, so
                // a repeated completion finds null and does nothing.
                if (requestCode == 8008) {
                    ShareModelType.FacebookInfo info = AppHelper.getDataOnFragmentDataDescriptor(MainFragmentActivity.this,
                            R.id.fragment_datadescriptor_facebook_info, ShareModelType.FacebookInfo.class);
                    if (info == null) {
                        return;
                    }
                    // 친구와 음악공유시 대기열에 담았던 곡 대기열 정보를 비워준다.
                    ModelHelper.clearSelectableItemAppendTrack(MainFragmentActivity.this);
                    AppHelper.setDataOnFragmentDataDescriptor(MainFragmentActivity.this,
                            R.id.fragment_datadescriptor_facebook_info, null);

                } else if (requestCode == 8009) {
                    ShareModelType.TwitterInfo info = AppHelper.getDataOnFragmentDataDescriptor(MainFragmentActivity.this,
                            R.id.fragment_datadescriptor_twitter_info, ShareModelType.TwitterInfo.class);
                    if (info == null) {
                        return;
                    }
                    ModelHelper.clearSelectableItemAppendTrack(MainFragmentActivity.this);
                    AppHelper.setDataOnFragmentDataDescriptor(MainFragmentActivity.this,
                            R.id.fragment_datadescriptor_twitter_info, null);

                } else if (requestCode == 8011) {
                    ShareModelType.InstagramInfo info = AppHelper.getDataOnFragmentDataDescriptor(MainFragmentActivity.this,
                            R.id.fragment_datadescriptor_instagram_info, ShareModelType.InstagramInfo.class);
                    if (info == null) {
                        return;
                    }
                    ModelHelper.clearSelectableItemAppendTrack(MainFragmentActivity.this);
                    AppHelper.setDataOnFragmentDataDescriptor(MainFragmentActivity.this,
                            R.id.fragment_datadescriptor_instagram_info, null);
                }
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onFailed(SocialManager.SocialFailType type, Throwable t) {
            }
        });
    }

    @Override
    public void startMainPlayer() {
        JavaUtils.log(TAG, "startMainPlayer()");
        this.showFullPlayer(true);
    }

    @Override
    public void startPlayingList() {
        JavaUtils.log(TAG, "startPlayingList()");
        // Opens the full player in PLAYING_LIST launch mode and goes straight to playerLayout,
        // without the hide-only stack reset in showFullPlayer.
        this.playerLayout.showFullPlayer(true, PlayerLayout.LaunchMode.PLAYING_LIST, null);
    }

    private final SimpleOnPlaybackUpdateListener playbackListener = new SimpleOnPlaybackUpdateListener() {
        @Override
        public void onPlayingList(String path, int count) {
            super.onPlayingList(path, count);

            // Fires only when the count drops to zero: counts of 3 then 0 close the player, while
            // 0 then 0 do nothing. The dialog waits for the close animation to end and is shown
            // only to logged-on users.
            if (count == 0 && playingListCount > 0) {
                showFullPlayer(false, new PlayerLayout.AnimationEndListener() {
                    @Override
                    public void onEnd() {
                        UserManager userManager = UserManager.getInstance();

                        if (!userManager.isLogon()) {
                            return;
                        }

                        String message = ResourceHelper.getString(R.string.popup_player_empty);

                        AlertDialogHelper.showConfirmDialog(MainFragmentActivity.this, null, message, true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AnalysisManager.event("v3_NowPlaying", "v3_empty");
                                    }
                                });
                    }
                });
            }

            // Updated after the check, so the comparison above always sees the previous count.
            playingListCount = count;
        }
    };

    private final NetworkUtils.OnConnectivityListener connectivityListener = new NetworkUtils.OnConnectivityListener() {
        @Override
        public void onChanged(int connectivityType, boolean connected) {
            // Only a Wi-Fi connect matters. If the save-only-via-Wi-Fi setting is on, a stopped
            // downloader is restarted. Disconnects, other network types and any other downloader
            // status are ignored.
            switch (connectivityType) {
                case ConnectivityManager.TYPE_WIFI:
                    if (!connected) {
                        break;
                    }

                    boolean saveOnlyViaWifi = SettingsManager.isSupportSaveOnlyViaWifi();
                    if (!saveOnlyViaWifi) {
                        break;
                    }

                    CacheServiceUIManager downloadManager = CacheServiceUIManager.getInstance();

                    switch (downloadManager.getDownloaderStatus()) {
                        case STOP:
                            CacheHelper.startDownload(null, null);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

}
