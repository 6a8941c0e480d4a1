/*
 * Hosts a four-tab pager for choosing a ring tone or a ring-back tone, with close and search
 * buttons on its toolbar. When parameters are restored, it reads the isRingBackTone flag and asks
 * RingToneHelper whether the feature may be used. The track list in that reply is kept in
 * trackList and passed to RingToneTrackSearchFragment. Depending on the paid flag and on the
 * cached track state, the search screen can open straight away, on top of the tabs. While the
 * fragment is started, it listens to the cache service and shows a toast when a downloader runs
 * empty. Closing the picker, or confirming an availability error, ends the activity with
 * RESULT_CANCELED.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.RingToneHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.ringtone.RingToneAvailable;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

public class RingToneSelectPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {

    /* ****************************************************************************************** *
     * Target Etc
     * ****************************************************************************************** */
    private GeneralTabToolbarLayout toolbarLayout;
    /**
     * Selects ring-back-tone mode over ring-tone mode. It stays false, meaning ring tone, unless
     * the restored bundle says otherwise. It drives the toolbar title, the analytics category, the
     * tab arguments and the availability request.
     */
    private boolean ringBackTone = false;

    /**
     * Filled from the availability reply and null until that reply arrives, so a search tap made
     * before then passes null to the search screen.
     */
    private ArrayList<Track> trackList = null;

    /* ****************************************************************************************** *
     * Constructors
     * ****************************************************************************************** */
    public RingToneSelectPagerModelViewController() {
        super(true);
    }

    /* ****************************************************************************************** *
     * Event Handling
     * ****************************************************************************************** */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {
        @Override
        public void onDownloader(int type) {
            if (CacheState.isDownloaderEmpty(type)) {
                ToastHelper.show(R.string.toast_cache_complete);
            }
        }

        @Override
        public void onDownloadTrack(int type, String trackId) {
            // Do nothing
        }

        @Override
        public void onProgressTrack(int type, String trackId, int progress, int streamType) {
            // Do nothing
        }

        @Override
        public void onErrorTrack(int type, String trackId, String streamTrackId, Exception e) {
            // Do nothing
        }
    };

    /**
     * Receives the clicks of both toolbar buttons wired in inflateObject and tells them apart by
     * view id. It is also handed to the base class through getBasicClickEventController.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Null> itemClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, item, isAbuse);
        }

        protected void handleOtherwiseClick(
                View view, int viewId, int position, Null unused, boolean isAbuse) {
            // Clicks on any other view id fall through the switch and do nothing.
            switch (viewId) {
                case R.id.toolbar_left_image_btn:
                    // The close event is logged under the current mode's category. The host
                    // activity then finishes with RESULT_CANCELED and no data intent, and the
                    // repeat flag is not checked here.
                    sendEvent("v3_Close");
                    final FragmentActivity activity = getActivity();
                    activity.setResult(Activity.RESULT_CANCELED, null);
                    activity.finish();
                    break;

                case R.id.toolbar_right_image_btn:
                    // A repeated tap on the search button is dropped here, before the analytics event, so no
                    // search is logged.
                    if (isAbuse) {
                        return;
                    }
                    // The search screen always opens with paid set to true here, whatever the
                    // availability reply said. It also gets the trackList held at the moment of
                    // the tap.
                    sendEvent("v3_Search");
                    RingToneTrackSearchFragment.startFragment(
                            getActivity(), true, trackList, ringBackTone);
                    break;
            }
        }
    };

    /* ****************************************************************************************** *
     * Fragment Implementation
     * ****************************************************************************************** */

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);
        // The key check keeps the false default when the bundle has no flag.
        if (savedInstanceState.containsKey("isRingBackTone")) {
            ringBackTone = savedInstanceState.getBoolean(
                    "isRingBackTone", false);
        }
        // The availability request starts only after ringBackTone has been read, so the request
        // and its result routing use the restored mode.
        requestRingToneAvailability();
    }

    @Override
    public void onStart() {
        super.onStart();
        CacheServiceUIManager.getInstance().register(cacheObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        CacheServiceUIManager.getInstance().unregister(cacheObserver);
    }

    /* ****************************************************************************************** *
     * FragmentStatePagerAdapter Implementation
     * ****************************************************************************************** */

    @Override
    public int getPageCount() {
        // Must match the cases in getPage and getPageTitle; a larger count would reach their
        // default branches.
        return 4;
    }

    @Override
    public Fragment getPage(int position) {
        Fragment fragment;
        // Each tab type is the page position plus one, and every tab gets the current mode. For
        // example, position 2 builds a tab of type 3, whose title in getPageTitle is the albums
        // string.
        switch (position) {
            case 0:
                fragment = RingToneSelectTabFragment.newInstance(1, ringBackTone);
                break;
            case 1:
                fragment = RingToneSelectTabFragment.newInstance(2, ringBackTone);
                break;
            case 2:
                fragment = RingToneSelectTabFragment.newInstance(3, ringBackTone);
                break;
            case 3:
                fragment = RingToneSelectTabFragment.newInstance(4, ringBackTone);
                break;
            default:
                // An unsupported position goes to JavaUtils.throwException; if that call returns,
                // null is returned as the page.
                JavaUtils.throwException("Unsupported page index:", position);
                fragment = null;
        }
        return fragment;
    }

    @Override
    protected String getPageTitle(int position) {
        String title = null;
        // Titles follow the same position order as getPage: songs, artists, albums, playlist.
        switch (position) {
            case 0:
                title = ResourceHelper.getString(R.string.tab_songs);
                break;
            case 1:
                title = ResourceHelper.getString(R.string.tab_artists);
                break;
            case 2:
                title = ResourceHelper.getString(R.string.tab_albums);
                break;
            case 3:
                title = ResourceHelper.getString(R.string.tab_playlist);
                break;
            default:
                JavaUtils.throwException("Unsupported page index:", position);
        }
        return title;
    }

    /* ****************************************************************************************** *
     * InflateView/Inflate Object
     * ****************************************************************************************** */
    @Override
    protected Object inflateObject(
            @NonNull InflateType type, @NonNull View layout, NullResponse nullResponse) {
        Object object = null;
        switch (type) {
            case TOOLBAR:
                // The toolbar is built on the first TOOLBAR inflation and reused after that, so
                // the click listeners are attached only once. Every other inflate type gets null.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralTabToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.LEFT_BUTTON,
                            R.drawable.tool_ic_close, itemClickController);
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON,
                            R.drawable.tool_ic_search, itemClickController);
                }
                object = toolbarLayout;
                break;
            default:
        }
        return object;
    }

    /* ****************************************************************************************** *
     * Init Content
     * ****************************************************************************************** */

    @Override
    public void showEmptyView() {
        // Do Nothing
    }

    /* ****************************************************************************************** *
     * Layout Lifecycle Callback
     * ****************************************************************************************** */
    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View layout) {
        super.onBindLayout(context, layout);

        // Force ViewMode#CONFIRM
        performSwitchViewModeWithoutTab(ViewMode.CONFIRM);
    }

    @Override
    public void onViewCreated(Context context, View layout, Bundle savedState) {
        super.onViewCreated(context, layout, savedState);
        notifyToolbarDataSetChanged();
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        String title = null;
        switch (type) {
            case TOOLBAR:
                // Only the TOOLBAR title depends on the mode; every other title type gets null.
                title = ringBackTone ?
                        ResourceHelper.getString(R.string.ringbacktone_select_title) :
                        ResourceHelper.getString(R.string.ringtone_select_title);
                break;
            default:
        }
        return title;
    }

    @Override
    public boolean isSupportBackKey() {
        // With the back key unsupported and no BackKeyListener, leaving the picker goes through
        // the toolbar close button or the error dialog.
        return false;
    }

    @Override
    public boolean shouldBottomViewAppear(ViewMode viewMode) {
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    /* ****************************************************************************************** *
     * General
     * ****************************************************************************************** */

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return itemClickController;
    }

    @Override
    public void onActivityCreated(FragmentActivity activity) {
        super.onActivityCreated(activity);
        AppHelper.hideGnbTab(activity);
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    /* ****************************************************************************************** *
     * Etc
     * ****************************************************************************************** */

    private void requestRingToneAvailability() {
        // Asks RingToneHelper, for the current mode, whether the feature is available. A success
        // stores the track list and chooses the next step; a failure shows either the premium
        // dialog or a dialog that closes the activity.
        RingToneHelper.checkRingToneAvailable(mFragment, ringBackTone,
                new RingToneHelper.OnResultListener() {

                    @Override
                    public void onSuccess(Object data) {
                        // The reply is cast to RingToneAvailable without a type check.
                        handleAvailable((RingToneAvailable) data);
                    }

                    public void handleAvailable(RingToneAvailable data) {
                        final boolean paid = data.paid;
                        trackList = data.trackList;
                        // In ring-tone mode, or when the user has paid, the cached track state is
                        // checked before any search opens. An unpaid ring-back-tone request goes
                        // straight to search with paid set to false. For example,
                        // ringBackTone=true and paid=false opens search now, while
                        // ringBackTone=false and paid=false calls checkTrackStates(false).
                        if (paid || !ringBackTone) {
                            checkTrackStates(paid);
                        } else {
                            RingToneTrackSearchFragment.startFragment(
                                    getActivity(), paid, trackList, ringBackTone);
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        final FragmentActivity activity = getActivity();
                        final ErrorType errorType = ExceptionHelper.getErrorType(error);
                        final String msg = ExceptionHelper.getMessage(error);
                        // Either not-authorized error opens the premium dialog for the current
                        // mode rather than for the mode named in the error. The activity is not
                        // finished on that path.
                        if (errorType == ErrorType.RING_TONE_NOT_AUTHORIZED
                                || errorType == ErrorType.RING_BACK_TONE_NOT_AUTHORIZED) {
                            PurchaseHelper.showPremiumDialog(activity, ringBackTone ?
                                    PremiumDialogFragment.Type.RING_BACK_TONE :
                                    PremiumDialogFragment.Type.RING_TONE, true);
                        } else {
                            // Other errors show a confirm dialog. Its text is a fixed network
                            // message for NETWORK_ERROR and the error's own message otherwise.
                            AlertDialogHelper.showConfirmDialog(activity,
                                    null,
                                    errorType == ErrorType.NETWORK_ERROR ?
                                            ResourceHelper.getString(
                                                    R.string.alert_title_unavailable_network) :
                                            msg,
                                    false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming the dialog dismisses it and ends the host
                                            // activity as canceled, so the picker is left only
                                            // after the user has seen the error.
                                            dialog.dismiss();
                                            activity.setResult(Activity.RESULT_CANCELED, null);
                                            activity.finish();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Asks CacheHelper for the track state codes. The search screen opens when the list is null or
     * empty, or when its first code is not a normal state. If the first code is normal, nothing
     * opens and the user stays on the tabs. Codes after the first are never looked at.
     */
    private void checkTrackStates(final boolean paid) {
        CacheHelper.requestMetaTrackState(mFragment, new SimpleOnResultListener<List<Integer>>() {
            @Override
            public void onResult(DataParam param, @Nullable List<Integer> typeList) {
                handleResult(param, typeList);
            }

            public void handleResult(DataParam param, @Nullable List<Integer> typeList) {
                // The base listener's handling runs before the routing below.
                super.onResult(param, typeList);
                if (typeList == null || typeList.isEmpty()) {
                    startTrackSearch();
                } else {
                    final int type = typeList.get(0);
                    if (!CacheState.isNormalState(type)) {
                        startTrackSearch();
                    }
                }
            }

            private void startTrackSearch() {
                // Uses the paid value captured by checkTrackStates and the trackList as it is when
                // the result arrives.
                RingToneTrackSearchFragment.startFragment(
                        getActivity(), paid, trackList, ringBackTone);
            }
        });
    }

    public void sendEvent(String action) {
        // Every toolbar event is filed under the ring-back-tone or the ring-tone category,
        // following ringBackTone at the time of the call.
        AnalysisManager.event(
                ringBackTone ? "v3_Ringbacktone" : "v3_Ringtone",
                action
        );
    }
}
