/*
 * Shows a summary of the user's use of the app in a pager tab: profile image, days of use, and
 * counts of cached songs, own playlists and followed artists. onCreateContentView inflates the
 * layout and keeps references to each text view and group. onViewCreated then takes the
 * UserHistory held by the enclosing UserHistoryPagerModelViewController and passes it to
 * bindHistory. Each count block is shown or hidden by its own availability check, and right
 * margins are added only between blocks that are both visible. A tap on the button or anywhere in
 * the content area logs an analytics event and switches to the My Music tab.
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

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.user.UserHistory;
import com.linecorp.linemusic.android.util.ViewUtils;

public class UserHistoryInfoTabModelViewController extends AbstractTabModelViewController<NullResponse> {
    /**
     * Used as the category of the event logged on the My Music tap and, through
     * UserHistoryInfoTabFragment, as the screen name.
     */
    public static final String GA_CATEGORY = "v3_Settings_Ticketinfo_Subscription_Cancel_MyMusic";

    /**
     * These view references are filled in onCreateContentView and read by bindHistory, so
     * bindHistory must run only after the view is inflated.
     */
    private ImageViewEx thumbnailImage;
    private TextViewEx daysText;
    private ViewGroup cachesViewGroup;
    private TextViewEx cachesText;
    private ViewGroup playlistsViewGroup;
    private TextViewEx playlistsText;
    private ViewGroup artistsViewGroup;
    private TextViewEx artistsText;

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_userhistory_tab_info_fragment, parent, false);
        // The whole content area shares the controller with the My Music button, so a tap on its
        // empty space also leads to My Music.
        view.findViewById(R.id.content_viewgroup).setOnClickListener(this.clickController);

        // 이미지
        this.thumbnailImage = (ImageViewEx)view.findViewById(R.id.thumbnail_image);

        // 회원님은
        // 라인뮤직을 XX일 동안 사용하셨습니다.
        this.daysText = (TextViewEx)view.findViewById(R.id.userhistory_days);

        // 라인뮤직에 캐쉬된 음악
        this.cachesViewGroup = (ViewGroup)view.findViewById(R.id.userhistory_caches_viewgroup);
        this.cachesText = (TextViewEx)view.findViewById(R.id.userhistory_caches);

        // 플레이리스트
        this.playlistsViewGroup = (ViewGroup)view.findViewById(R.id.userhistory_playlists_viewgroup);
        this.playlistsText = (TextViewEx)view.findViewById(R.id.userhistory_playlists);

        // 팔로잉 아티스트
        this.artistsViewGroup = (ViewGroup)view.findViewById(R.id.userhistory_artists_viewgroup);
        this.artistsText = (TextViewEx)view.findViewById(R.id.userhistory_artists);

        // 마이뮤직 보러가기
        view.findViewById(R.id.userhistory_mymusic).setOnClickListener(this.clickController);

        return view;
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);

        // Uses the same lookup as the content tab: history is bound only when the pager's editable
        // is a UserHistoryPagerModelViewController holding a non-null UserHistory. Otherwise the
        // views keep their inflated state.
        AbstractPagerFragment.PagerFragmentHandler handler = AppHelper.getPagerFragmentHandler(getActivity());
        if (handler != null) {
            AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = handler.getPagerEditable();
            if (pagerEditable instanceof UserHistoryPagerModelViewController) {
                UserHistoryPagerModelViewController pagerViewController = (UserHistoryPagerModelViewController)pagerEditable;
                UserHistory userHistory = pagerViewController.getUserHistory();
                if (userHistory != null) {
                    bindHistory(userHistory);
                }
            }
        }
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return this.clickController;
    }

    @Override
    public void prepareContents(boolean force) {
        super.prepareContents(force);
    }

    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        return false;
    }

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
     * Handles short taps on content_viewgroup and userhistory_mymusic. The item type is Null
     * because no model is attached to these views.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        @Override
        public void onOtherwiseClick(View view, int resourceId, int position, Null item, boolean longClick) {
            handleMyMusicClick(view, resourceId, position, item, longClick);
        }

        /**
         * 아이템에 대해서 클릭이벤트를 처리한다.
         *
         * @param view Event가 발생한 뷰
         * @param resourceId 리소스 ID
         * @param position 선택한 아이템 위치
         * @param item 선택된 아이템
         * @param longClick 롱클릭 여부
         */
        protected void handleMyMusicClick(View view, int resourceId, int position, Null item, boolean longClick) {
            // Base click handling runs before the long-click check, so long clicks reach it too.
            super.onOtherwiseClick(view, resourceId, position, item, longClick);
            if (longClick) {
                return;
            }

            switch (resourceId) {
            case R.id.content_viewgroup: // 그외 빈영역으로 클릭한 경우에도 MyMusic 으로 이동처리한다.
            case R.id.userhistory_mymusic: {
                // 라인음악 GA Event 처리
                AnalysisManager.event(GA_CATEGORY, "v3_ViewMyMusic");

                // 마이뮤직으로 이동
                final FragmentActivity activity = UserHistoryInfoTabModelViewController.this.getActivity();
                // The analytics event is logged before this check, so it is sent even when there
                // is no activity and no navigation follows.
                if (activity == null) {
                    return;
                }

                // Resets the body stack with MainTabFragment.GnbTab.MY_MUSIC selected.
                AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.MY_MUSIC);
            }
            break;
            }
        }
    };

    /**
     * 사용자 History 정보를 바인드한다.
     *
     * @param history 사용자 History
     */
    private void bindHistory(UserHistory history) {
        // 공통영역
        Image firstImage = (history.user == null) ? null : history.user.image;
        // The URL is null when the user or the user's image is missing. The size follows the
        // thumbnail's layout-params width.
        String imageUrl = (firstImage == null) ? null : firstImage.getObsUrl(ViewUtils.getLayoutParamsWidth(this.thumbnailImage));
        ImageHelper.loadImage(mFragment, this.thumbnailImage, imageUrl);

        // 회원님은
        // 라인뮤직을 XX일 동안 사용하셨습니다.
        this.daysText.setText(buildStyledText("Days", history.lifeDays, R.style.v3_black_bold_28sp));

        // 라인뮤직에 캐쉬된 음악
        if (history.isAvailableCache()) {
            // Visibility is set in both branches of each block, so a later bind can hide a block
            // that an earlier bind showed.
            this.cachesViewGroup.setVisibility(View.VISIBLE);

            String format = ResourceHelper.getString(R.string.subscription_cancel_songs);
            // For example, a cacheCount of 42 becomes "42\n" in the green 23sp style, followed by
            // the songs label.
            Spannable spanStr = buildStyledText(format, history.cacheCount, R.style.v3_green_bold_23sp);
            this.cachesText.setText(spanStr);
        } else {
            this.cachesViewGroup.setVisibility(View.GONE);
        }

        // 플레이리스트
        if (history.isAvailableMyPlaylist()) {
            this.playlistsViewGroup.setVisibility(View.VISIBLE);

            String format = ResourceHelper.getString(R.string.subscription_cancel_playlists);
            Spannable spanStr = buildStyledText(format, history.countOfMyPlaylists, R.style.v3_green_bold_23sp);
            this.playlistsText.setText(spanStr);
        } else {
            this.playlistsViewGroup.setVisibility(View.GONE);
        }

        // 팔로잉 아티스트
        if (history.isAvailableFollowingArtist()) {
            this.artistsViewGroup.setVisibility(View.VISIBLE);

            String format = ResourceHelper.getString(R.string.subscription_cancel_artists);
            Spannable spanStr = buildStyledText(format, history.countOfFollowingArtists, R.style.v3_green_bold_23sp);
            this.artistsText.setText(spanStr);
        } else {
            this.artistsViewGroup.setVisibility(View.GONE);
        }

        // 여백 마진 처리한다.
        if (history.isAvailableCache() && (history.isAvailableMyPlaylist() || history.isAvailableFollowingArtist())) {
            // A right margin is added only when a visible block follows. With cache and artists
            // shown and playlists hidden, the cache block gets a margin and nothing else does.
            int marginSize = ResourceHelper.getDimen(R.dimen.v3_userhistory_infotab_item_margin);
            ViewUtils.setRightMargin(this.cachesViewGroup, marginSize);
        }
        if (history.isAvailableMyPlaylist() && history.isAvailableFollowingArtist()) {
            // The playlists block gets a margin only when the artists block follows it. The
            // artists block is last and never gets one.
            int marginSize = ResourceHelper.getDimen(R.dimen.v3_userhistory_infotab_item_margin);
            ViewUtils.setRightMargin(this.playlistsViewGroup, marginSize);
        }
    }

    private Spannable buildStyledText(String format, int number, int styleResId) {
        // The newline puts the number on its own line above the label. For example, lifeDays 120
        // with the literal "Days" gives "120\n" in the black 28sp style, then "Days".
        String numberText = String.valueOf(number) + "\n";
        return TextDecoratorHelper.applyTextAppearance(mContext, styleResId, numberText, format, true);
    }

}
