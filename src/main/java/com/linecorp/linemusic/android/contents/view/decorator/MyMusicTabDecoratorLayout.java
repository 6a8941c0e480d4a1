/*
 * Builds the header shown above the My Music tabs and keeps it in step with the user's ticket, the
 * offline downloader and the current view mode. init inflates the layout into this view, looks up
 * the banner, the title icons, the tab strip and the edit bar, and sizes the header from a base
 * dimension. Callers then drive it through updateBanner, setViewMode, updateRightText,
 * updateOfflineDownloadStatus and updateProfileImage. One click listener is shared by every
 * clickable child. The offline icon's animation state is kept in a view tag so that repeated
 * status updates do not restart it.
 */
package com.linecorp.linemusic.android.contents.view.decorator;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorConstraintLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.TopBannerLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class MyMusicTabDecoratorLayout extends ItemBehaviorConstraintLayout implements LayerViewLayout.OnOffsetChangedListener, Decorator {

    /**
     * Holds the value returned by inflate with attachToRoot set to true, which is this layout
     * itself, so setting its height resizes the whole decorator.
     */
    private View mParentView;

    private TopBannerLayout mBannerLayout;

    private TextViewEx mEditLeftBtn;
    private TextViewEx mEditRightBtn;

    private ViewGroup mEditLayout;
    private TabLayout mTabLayout;

    private ImageViewEx mTitleOffline;
    private ImageViewEx mTitleProfile;
    private ImageViewEx mTitleSetting;

    public MyMusicTabDecoratorLayout(Context context) {
        super(context);
        init(context);
    }

    public MyMusicTabDecoratorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyMusicTabDecoratorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Every findViewById below depends on this inflate having added the children to this view
        // first.
        mParentView = LayoutInflater.from(context).inflate(R.layout.v3_decorator_my_music_tab_layout, this, true);

        // 상단 배너 영역
        mBannerLayout = (TopBannerLayout) findViewById(R.id.banner_layout);

        // 타이틀 버튼 영역
        mTitleOffline = (ImageViewEx) findViewById(R.id.title_offline);
        mTitleProfile = (ImageViewEx) findViewById(R.id.title_profile);
        // The profile icon is drawn as a circle so that updateProfileImage only has to supply the
        // bitmap.
        mTitleProfile.setCircleImageEnabled(true);
        mTitleSetting = (ImageViewEx) findViewById(R.id.title_setting);

        mTabLayout = (TabLayout) mParentView.findViewById(R.id.tab_layout);
        // Scrollable mode lets the tabs run wider than the screen instead of being squeezed to
        // fit.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        mEditLayout = (ViewGroup) mParentView.findViewById(R.id.edit_layout);
        mEditLeftBtn = (TextViewEx) mEditLayout.findViewById(R.id.left_text_btn);
        mEditRightBtn = (TextViewEx) mEditLayout.findViewById(R.id.right_text_btn);

        int heightPixels = ResourceHelper.getDimen(R.dimen.v3_mymusic_decorator_height);
        // This is the height with no banner; updateBanner starts again from this same base each
        // time, so the banner height is added once rather than piling up.
        ViewUtils.setHeight(mParentView,  heightPixels,-1);

        setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com03_new));
    }

    @Override
    public void setTitle(@Nullable CharSequence text) {

    }

    @Override
    public void setDescription(@Nullable CharSequence text) {

    }

    @Override
    public void setSubDescription(@Nullable CharSequence text) {

    }

    @Override
    public void setButtonText(@Nullable CharSequence text) {

    }

    @Override
    public void setSubButtonText(@Nullable CharSequence text) {

    }

    @Override
    public void setButtonVisibility(int visibility) {

    }

    @Override
    public void setButtonEnabled(boolean enabled) {

    }

    @Override
    public void setButtonSelected(boolean selected) {

    }

    @Override
    public void setSubButtonSelected(boolean selected) {

    }

    @Override
    public void setButtonCompoundDrawablesWithIntrinsicBounds(int leftId, int topId, int rightId, int bottomId) {

    }

    @Override
    public void setButtonBackground(int resid) {

    }

    @Override
    public void onLayerOffsetChanged(boolean fromUser, int layerHeight, int[] layerHeights, int topMargin, int layerMinHeight) {
    }

    @Override
    public void setDominantColor(@Nullable Integer dominantColor, @Nullable FontColorType fontColorType) {

    }

    @Override
    public void applyOnClickListener(OnClickListener listener) {
        // The three title icons, both edit buttons and the banner all share the one listener,
        // which has to tell them apart by view.
        mTitleOffline.setOnClickListener(listener);
        mTitleProfile.setOnClickListener(listener);
        mTitleSetting.setOnClickListener(listener);

        mEditRightBtn.setOnClickListener(listener);
        mEditLeftBtn.setOnClickListener(listener);

        mBannerLayout.applyOnClickListener(listener);
    }

    /**
     * Shows the trial banner only when the user has no active ticket but can buy a free trial, and
     * resizes the header to match. It returns true only when the banner's visibility actually
     * changed, so the caller can skip a relayout when nothing moved.
     */
    public boolean updateBanner() {
        boolean changedState;
        int heightPixels = ResourceHelper.getDimen(R.dimen.v3_mymusic_decorator_height);

        UserManager userManager = UserManager.getInstance();

        // 사용중인 이용권이 없고 무료체험 사용할 수 있는 경우
        if (!userManager.isAvailableActiveTicket() && userManager.isFreeTrialPurchasable()) {
            // The visibility is read before it is set; if it were read afterwards, changedState
            // would always be false.
            changedState = mBannerLayout.getVisibility() != VISIBLE;

            mBannerLayout.setType(TopBannerLayout.Type.RFT);
            // The banner's height is taken from its layout params, not from a measured size. With
            // a base of 100px and a banner of 60px, for example, the header becomes 160px; once
            // the banner is hidden it goes back to 100px.
            int height = ViewUtils.getLayoutParamsHeight(mBannerLayout);
            mBannerLayout.setVisibility(VISIBLE);
            heightPixels += height;
        }
        // 그 외
        else {
            changedState = mBannerLayout.getVisibility() != GONE;
            mBannerLayout.setVisibility(GONE);
        }

        ViewUtils.setHeight(mParentView,  heightPixels,-1);

        return changedState;
    }

    public TopBannerLayout.Type getBannerType() {
        return mBannerLayout.getType();
    }

    /**
     * Switches between the tab strip and the edit bar and prepares the controller for that mode.
     * In display mode the controller is given -1; in edit mode it is given the right button's id.
     */
    public void setViewMode(ViewMode mode, BasicClickEventController clickEventController) {
        if (mode == ViewMode.DISPLAY) {
            mTabLayout.setVisibility(View.VISIBLE);
            mEditLayout.setVisibility(GONE);

            if (clickEventController != null) {
                clickEventController.prepareDisplayModeEvent(-1);
            }
        } else if (mode == ViewMode.EDIT) {
            // INVISIBLE keeps the tab strip's space in the layout, so the header height does not
            // change while the edit bar is shown.
            mTabLayout.setVisibility(View.INVISIBLE);
            mEditLayout.setVisibility(VISIBLE);
            ViewTransitionHelper.requestFadeInAnimation(mEditLayout, null);

            if (clickEventController != null) {
                clickEventController.prepareDisplayModeEvent(R.id.right_text_btn);
            }
        }

        // Runs last, after the controller has been prepared, and in both modes. A null controller
        // is passed on as a null listener to the title and edit buttons.
        applyOnClickListener(clickEventController);
    }

    /**
     * Despite its name, this writes to the left button. The button turns selected once selectCount
     * reaches countMax: 5 of 5 is selected, 4 of 5 is not.
     */
    public void updateRightText(int selectCount, int countMax) {
        boolean completeSelect = selectCount >= countMax;
        mEditLeftBtn.setSelected(completeSelect);

        mEditLeftBtn.setText(MessageUtils.format("{0}/{1}", selectCount, countMax));
    }

    /**
     * 소장음원 오프라인 다운로드 상태 업데이트
     */
    public void updateOfflineDownloadStatus(int offlineState) {
        // 다운로드 작업이 있는 경우 다른 아이콘보다 높은 우선 순위로 표시한다.
        boolean startMode = CacheServiceUIManager.DownloaderStatus.START == CacheServiceUIManager.getInstance().getDownloaderStatus();

        if (startMode) {
            // A running downloader overrides the error and pause icons, so those are only chosen
            // when it is not running.
            handleTitleBarAnimation(true);
        } else {
            handleTitleBarAnimation(false);
            // The checks run in order: empty hides the icon, an exception shows the error icon,
            // and any other state shows the pause icon.
            if (CacheState.isDownloaderEmpty(offlineState)) {
                mTitleOffline.setVisibility(INVISIBLE);
            } else if (CacheState.isDownloaderException(offlineState)) {
                mTitleOffline.setVisibility(VISIBLE);
                mTitleOffline.setImageResource(R.drawable.tool_ic_error);
            } else {
                mTitleOffline.setVisibility(VISIBLE);
                mTitleOffline.setImageResource(R.drawable.navi_ic_pause);
            }
        }
    }

    /**
     * Starts or stops the progress animation on the offline icon. The last requested state is
     * stored as a Boolean tag, so calling it twice with the same value does nothing. On the first
     * call the tag is null, which passes both guards and always applies the request.
     */
    private void handleTitleBarAnimation(boolean start) {
        Object tagObject = null;
        // Animation을 붙이려는 View에 이전에 Animation Status가 있었다면, 그 값을 가져온다.
        Object tagObjectValue = mTitleOffline.getTag(R.id.tag_start_animation);
        if (tagObjectValue instanceof Boolean) {
            tagObject = tagObjectValue;
        }

        // start 상태와 실제 값이 같으면 애니메이션을 다시 지정할 필요가 없으므로 중복처리 차단
        if (start) {
            // The identity comparison holds because only the Boolean.TRUE and Boolean.FALSE
            // constants are ever stored in this tag.
            if (tagObject instanceof Boolean && tagObject == Boolean.TRUE) {
                return;
            }
            mTitleOffline.setTag(R.id.tag_start_animation, Boolean.TRUE);
            mTitleOffline.setVisibility(View.VISIBLE);
            mTitleOffline.setImageResource(R.drawable.v3_offline_progress_my_animation_images);
            // The cast relies on the animation resource having just been set as the image.
            AnimationDrawable animationDrawable = (AnimationDrawable) mTitleOffline.getDrawable();
            animationDrawable.start();
        } else {
            if (tagObject instanceof Boolean && tagObject == Boolean.FALSE) {
                return;
            }
            mTitleOffline.setTag(R.id.tag_start_animation, Boolean.FALSE);
            Drawable drawable = mTitleOffline.getDrawable();
            // The current drawable may be a static error or pause icon, so it is stopped only when
            // it really is an AnimationDrawable.
            if(drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }
            mTitleOffline.clearAnimation();
        }
    }

    /**
     * Loads the profile icon and adds or removes the new-notification badge on top of it.
     */
    public void updateProfileImage(Fragment fragment, Image image, boolean hasNotification) {
        // 전달 받은 이미지가 없으면 기존에 업데이트 된 이미지로...
        if (image == null) {
            UserManager userManager = UserManager.getInstance();
            String url = userManager.getDisplayImageUrl();
            String type = userManager.getDisplayImageType();
            // A null image is replaced by the account's current display image, so the icon is
            // always reloaded from a known URL.
            image = new Image(type, url);
        }

        // 프로필 이미지를 불러와서 업데이트 한다.
        ImageHelper.loadImage(fragment, mTitleProfile, ImageParam.Type.PROFILE_CIRCLE, image, ImageUrlBuilder.Type.SQUARE, true);

        // 새 알림 사용 여부에 따라 이미지를 붙여준다.
        if (hasNotification) {
            // The badge's position is set before its source, so it is drawn over the area inside
            // the padding.
            mTitleProfile.setOverlappedPosition(ImageViewEx.OverlappedPosition.FILL_EXCLUDE_PADDING);
            mTitleProfile.setOverlappedSrc(R.drawable.tool_ic_noti_new);
        } else {
            // Clearing the overlay removes a badge left from an earlier call where hasNotification
            // was true.
            mTitleProfile.setOverlappedDrawable(null);
        }

        mTitleProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
