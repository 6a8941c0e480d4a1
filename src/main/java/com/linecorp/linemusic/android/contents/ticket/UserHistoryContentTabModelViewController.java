/*
 * Shows a short preview of the user's listening history in one pager tab, either tracks or
 * artists, depending on the ContentType restored from the fragment arguments. onRestoreParam picks
 * the content type and analytics category, onCreateContentView inflates the matching layout, and
 * onViewCreated takes the UserHistory held by the enclosing UserHistoryPagerModelViewController
 * and renders it. Rendering picks one list by priority (best tracks before top tracks, best
 * artists before recommended artists) and inflates at most three rows into contentsViewGroup,
 * tagging each row with its model. Two click controllers read that tag back to open album or
 * artist details. The track controller can also play the same list that was displayed and then pop
 * the stack.
 */
package com.linecorp.linemusic.android.contents.ticket;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.user.UserHistory;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class UserHistoryContentTabModelViewController extends AbstractTabModelViewController<NullResponse> {
    /**
     * Analytics categories. onRestoreParam copies one of them into mGaCatetory, which
     * playHistoryTracks passes to AnalysisManager.event so play events are grouped by tab.
     */
    public static final String GA_CATEGORY_TRACK  = "v3_Settings_Ticketinfo_Subscription_Cancel_BestPlayed";
    public static final String GA_CATEGORY_ARTIST = "v3_Settings_Ticketinfo_Subscription_Cancel_MyArtists";

    /**
     * Set only in onRestoreParam. onCreateContentView and showHistory both switch on it, so it
     * must be restored before the view is created.
     */
    private UserHistoryContentTabFragment.ContentType contentType;
    public String mGaCatetory;

    private TextView titleView;
    private ViewGroup contentsViewGroup;
    /**
     * Looked up only for the TRACK layout, so it stays null for ARTIST; only the TRACK branch of
     * showHistory reaches showBestTracks and showTopTracks, which set its text.
     */
    private TextView playbackButton;

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // The argument stored under "contentType" must be a ContentType, because switching on a
        // null enum throws NullPointerException.
        contentType = (UserHistoryContentTabFragment.ContentType)bundle.getSerializable("contentType");
        switch (contentType) {
        case TRACK:
            mGaCatetory = GA_CATEGORY_TRACK;
            break;
        case ARTIST:
            mGaCatetory = GA_CATEGORY_ARTIST;
            break;
        }
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // Returns a metadata object whose id and name are both null, rather than returning null
        // itself as the info tab does.
        return new ListMetadata() {
            @Nullable
            @Override public String getListId() {
                return null;
            }

            @Nullable
            @Override public String getListName() {
                return null;
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The view stays null if contentType matches neither case, and the view lookups below are
        // then skipped.
        View view = null;

        switch (contentType) {
        case TRACK:
            view = inflater.inflate(R.layout.v3_userhistory_tab_tracks_contents_fragment, parent, false);
            break;
        case ARTIST:
            view = inflater.inflate(R.layout.v3_userhistory_tab_artists_contents_fragment, parent, false);
            break;
        }

        if (view != null) {
            this.titleView = (TextView)view.findViewById(R.id.contents_title);
            this.contentsViewGroup = (ViewGroup)view.findViewById(R.id.contents_viewgroup);
            // Only the track layout has a playback button. It shares trackClickController, whose
            // userhistory_playback case starts playback.
            if (UserHistoryContentTabFragment.ContentType.TRACK == contentType) {
                this.playbackButton = (TextView)view.findViewById(R.id.userhistory_playback);
                this.playbackButton.setOnClickListener(this.trackClickController);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);

        // The data comes from the pager controller, not from a request made by this tab. If no
        // history is available, the layout keeps its inflated defaults.
        UserHistory history = getUserHistory();
        if (history != null) {
            showHistory(history);
        }
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // Only the track controller is exposed here; the artist controller is prepared separately
        // in onBindBasicClickEventController.
        return trackClickController;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
        super.onBindBasicClickEventController(basicClickEventController);

        // The artist controller is not returned by getBasicClickEventController, so after the base
        // binding it is prepared here with the same fragment, adapter field and this controller as
        // view mode.
        this.artistClickController.prepare(mFragment, mRecyclerViewAdapter);
        this.artistClickController.prepareViewMode(this);
    }

    @Override
    public void prepareContents(boolean force) {
        super.prepareContents(force);
    }

    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        return false;
    }

    /**
     * Returns null, as do the adapter, layout manager and inflateObject hooks below. The rows are
     * built by hand in showTrackItems and showArtistItems from getUserHistory instead.
     */
    @Override
    @Nullable
    public RequestController<NullResponse> onCreateRequestController(@NonNull DataHolder<NullResponse> dataHolder) {
        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        return null;
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View view, @Nullable NullResponse item) {
        return null;
    }

    @Override
    public void showEmptyView() {
    }

    /**
     * Handles the playback button and track rows. It reads the model from the clicked row's
     * tag_model tag rather than from the item argument.
     */
    private final BasicClickEventController<Track> trackClickController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public void onOtherwiseClick(View view, int resourceId, int position, Track item, boolean longClick) {
            handleTrackClick(view, resourceId, position, item, longClick);
        }

        /**
         * 트랙에 대해서 클릭이벤트를 처리한다.
         *
         * @param view Event가 발생한 뷰
         * @param resourceId 리소스 ID
         * @param position 선택한 아이템 위치
         * @param item 선택 된 트랙
         * @param longClick 롱클릭 여부
         */
        protected void handleTrackClick(View view, int resourceId, int position, Track item, boolean longClick) {
            // The base handling runs first, even for long clicks; only short clicks go on to the
            // switch.
            super.onOtherwiseClick(view, resourceId, position, item, longClick);
            if (longClick) {
                return;
            }

            // Dispatches on the clicked view id: the playback button, a track row or an artist
            // row.
            switch (resourceId) {
            case R.id.userhistory_playback: {
                // 곡재생 요청
                playHistoryTracks();
            }
            break;

            case R.id.track_item: {
                // 앨범 상세화면 호출
                final FragmentActivity activity = UserHistoryContentTabModelViewController.this.getActivity();
                if (activity == null) {
                    return;
                }

                // The tag was set by showTrackItems. A track without an album opens nothing.
                final Track clickedTrack = (Track) view.getTag(R.id.tag_model);
                if (clickedTrack.album != null) {
                    // initBodyStack runs first, and the album detail opens only from its
                    // completion callback, passing both the album id and the track id.
                    AppHelper.initBodyStack(activity, new AppHelper.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            AlbumDetailFragment.startFragment(activity, clickedTrack.album.id, clickedTrack.id, null);
                        }
                    });
                }
            }
            break;

            case R.id.artist_item: {
                // 아티스트 상세화면 호출
                final FragmentActivity activity = UserHistoryContentTabModelViewController.this.getActivity();
                if (activity == null) {
                    return;
                }

                // Uses the same tag convention as track rows, but the tag holds an Artist.
                final Artist clickedArtist = (Artist)view.getTag(R.id.tag_model);
                AppHelper.initBodyStack(activity, new AppHelper.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        ArtistDetailFragment.startFragment(activity, clickedArtist.id, null);
                    }
                });
            }
            break;
            }
        }

        /**
         * 트랙을 모두 재생한다.
         */
        private void playHistoryTracks() {
            // Returns without any action when the pager holds no history.
            UserHistory userHistory = UserHistoryContentTabModelViewController.this.getUserHistory();
            if (userHistory == null) {
                return;
            }

            boolean requestPlay = false;
            // Checks the lists in the same order as showHistory, so the tracks played are the list
            // whose first rows are on screen. bestTracks wins even when topTracks is also present.
            if (userHistory.bestTracks != null) {
                // 최애 100에 대한 액션로깅 추가
                AnalysisManager.event(UserHistoryContentTabModelViewController.this.mGaCatetory, "v3_PlayBestPlayed");
                // The whole item list is handed to requestPlay, not only the three rows that
                // showTrackItems displays.
                requestPlay(false, false, null, userHistory.bestTracks.getItemList(), null);
                requestPlay = true;

            } else if (userHistory.topTracks != null) {
                // 사용자가 가장 많이 들은 100곡에 대한 액션로깅 추가
                AnalysisManager.event(UserHistoryContentTabModelViewController.this.mGaCatetory, "v3_PlayTop100");
                requestPlay(false, false, null, userHistory.topTracks.getItemList(), null);
                requestPlay = true;
            }

            // 재생을 요청한 경우 스택을 제거한다.
            if (requestPlay) {
                // The stack is popped only after a play request was made. With neither list
                // present, the tap leaves the screen in place.
                FragmentActivity activity = UserHistoryContentTabModelViewController.this.getActivity();
                if (activity != null) {
                    AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                }
            }
        }
    };

    /**
     * Handles taps on the rows built by showArtistItems. Unlike the track controller, it has only
     * the artist_item case.
     */
    private final BasicClickEventController<Artist> artistClickController = new BasicClickEventController.SimpleBasicClickEventController<Artist>() {
        @Override
        public void onOtherwiseClick(View view, int resourceId, int position, Artist item, boolean longClick) {
            handleArtistClick(view, resourceId, position, item, longClick);
        }

        /**
         * 아티스트에 대해서 클릭이벤트를 처리한다.
         *
         * @param view Event가 발생한 뷰
         * @param resourceId 리소스 ID
         * @param position 선택한 아이템 위치
         * @param item 선택 된 아티스트
         * @param longClick 롱클릭 여부
         */
        protected void handleArtistClick(View view, int resourceId, int position, Artist item, boolean longClick) {
            // Like the track controller, this runs base handling first and ignores long clicks.
            super.onOtherwiseClick(view, resourceId, position, item, longClick);
            if (longClick) {
                return;
            }

            switch (resourceId) {
            case R.id.artist_item: {
                // 아티스트 상세화면 호출
                final FragmentActivity activity = UserHistoryContentTabModelViewController.this.getActivity();
                if (activity == null) {
                    return;
                }

                // The Artist comes from the row tag set in showArtistItems, and the detail screen
                // opens after initBodyStack completes.
                final Artist clickedArtist = (Artist)view.getTag(R.id.tag_model);
                AppHelper.initBodyStack(activity, new AppHelper.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        ArtistDetailFragment.startFragment(activity, clickedArtist.id, null);
                    }
                });
            }
            break;
            }
        }
    };

    @Nullable
    private UserHistory getUserHistory() {
        // Both history tabs read the same UserHistory from the pager's editable controller.
        // Returns null when there is no handler or when the pager is driven by another controller
        // type.
        AbstractPagerFragment.PagerFragmentHandler handler = AppHelper.getPagerFragmentHandler(getActivity());
        if (handler != null) {
            AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = handler.getPagerEditable();
            if (pagerEditable instanceof UserHistoryPagerModelViewController) {
                UserHistoryPagerModelViewController pagerViewController = (UserHistoryPagerModelViewController)pagerEditable;
                return pagerViewController.getUserHistory();
            }
        }
        return null;
    }

    private void showHistory(UserHistory history) {
        // Each content type shows only the first non-null list in priority order. If both lists
        // are null, nothing is changed and the title and contents stay as inflated.
        switch (contentType) {
        case TRACK:
            // 최애100 이 존재할 경우
            if (history.bestTracks != null) {
                showBestTracks(history.bestTracks);
                return;
            }

            // 사용자가 가장 많이 들은 100곡
            if (history.topTracks != null) {
                showTopTracks(history.topTracks);
                return;
            }
            break;
        case ARTIST:
            // 마이베스트 아티스트
            if (history.bestArtists != null) {
                showBestArtists(history.bestArtists);
                return;
            }
            // 추천 아티스트
            if (history.recommendArtists != null) {
                showRecommendArtists(history.recommendArtists);
                return;
            }
            break;
        }
    }

    private void showBestTracks(MoreList<Track> bestTracks) {
        this.titleView.setText(ResourceHelper.getString(R.string.subscription_cancel_mybest_song));
        showTrackItems(bestTracks.getItemList());

        // The label is the format filled with bestTracks.size(), independent of the three-row
        // limit in showTrackItems.
        String format = ResourceHelper.getString(R.string.subscription_cancel_bestplay);
        this.playbackButton.setText(MessageUtils.format(format, bestTracks.size()));
    }

    private void showTopTracks(MoreList<Track> topTracks) {
        this.titleView.setText(ResourceHelper.getString(R.string.subscription_cancel_top100));
        showTrackItems(topTracks.getItemList());

        // Top tracks get a fixed label with no count.
        this.playbackButton.setText(ResourceHelper.getString(R.string.subscription_cancel_top100play));
    }

    private void showBestArtists(MoreList<Artist> bestArtists) {
        this.titleView.setText(ResourceHelper.getString(R.string.subscription_cancel_mybest_artist));
        showArtistItems(bestArtists.getItemList());
    }

    private void showRecommendArtists(MoreList<Artist> recommendArtists) {
        this.titleView.setText(ResourceHelper.getString(R.string.subscription_cancel_recommend_artist));
        showArtistItems(recommendArtists.getItemList());
    }

    private void showTrackItems(List<Track> items) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        BasicClickEventController<Track> basicClickEventController = this.trackClickController;
        ViewGroup viewGroup = this.contentsViewGroup;
        // Existing rows are removed first, so a repeated bind replaces the rows rather than
        // appending to them.
        viewGroup.removeAllViews();

        int maxIndex = 3;
        // Shows at most three rows: 10 items give rows 0 to 2, 2 items give two rows, and an empty
        // list gives none.
        for (int i = 0, size = Math.min(maxIndex, items.size()); i < size; i++) {
            Track item = items.get(i);
            View view = layoutInflater.inflate(R.layout.v3_userhistory_tab_tracks_item, viewGroup, false);

            // The click controllers read this tag to find the model, so every row must carry it.
            view.setTag(R.id.tag_model, item);
            view.setOnClickListener(basicClickEventController);

            // 이미지
            ImageViewEx imageView = (ImageViewEx)view.findViewById(R.id.thumbnail_image);
            // The URL is null when the track has no album or the album has no image. The requested
            // size follows the image view's layout-params width.
            Image firstImage = (item.album == null) ? null : item.album.image;
            String imageUrl = (firstImage == null) ? null : firstImage.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
            ImageHelper.loadImage(mFragment, imageView, imageUrl);

            // 제목
            TextViewEx titleView = (TextViewEx)view.findViewById(R.id.track_title);
            // The 1-based rank i + 1 is passed with the green bold style alongside the title, so
            // the first row carries 1.
            Spannable spanStr = TextDecoratorHelper.applyTextAppearance(mContext, R.style.v3_green_bold_11sp, String.valueOf(i + 1), item.title, true);
            titleView.setText(spanStr);

            // 아티스트
            TextViewEx summaryView = (TextViewEx)view.findViewById(R.id.artist_title);
            summaryView.setText(ModelHelper.getAllArtistName(item.artistList));

            viewGroup.addView(view);
        }
    }

    private void showArtistItems(List<Artist> items) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        BasicClickEventController<Artist> basicClickEventController = this.artistClickController;
        ViewGroup viewGroup = this.contentsViewGroup;
        viewGroup.removeAllViews();

        int maxIndex = 3;
        for (int i = 0, size = Math.min(maxIndex, items.size()); i < size; i++) {
            Artist item = items.get(i);
            View view = layoutInflater.inflate(R.layout.v3_userhistory_tab_artists_item, viewGroup, false);

            view.setTag(R.id.tag_model, item);
            view.setOnClickListener(basicClickEventController);

            // 이미지
            ImageViewEx imageView = (ImageViewEx)view.findViewById(R.id.thumbnail_image);
            String imageUrl = (item.image == null) ? null : item.image.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
            // Passes the ARTIST image type, unlike the track rows.
            ImageHelper.loadImage(mFragment, imageView, imageUrl, ImageParam.Type.ARTIST);

            // 제목
            TextViewEx titleView = (TextViewEx)view.findViewById(R.id.artist_title);
            Spannable spanStr = TextDecoratorHelper.applyTextAppearance(mContext, R.style.v3_green_bold_11sp, String.valueOf(i + 1), item.name, true);
            titleView.setText(spanStr);

            viewGroup.addView(view);

            // A right margin goes on every row except the last: with three rows, rows 0 and 1 get
            // it and row 2 does not.
            if (i + 1 < size) {
                int marginSize = ResourceHelper.getDimen(R.dimen.v3_userhistory_artisttab_item_margin);
                ViewUtils.setRightMargin(view, marginSize);
            }
        }
    }
}
