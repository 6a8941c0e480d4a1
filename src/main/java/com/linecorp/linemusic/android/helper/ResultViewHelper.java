/*
 * Turns a failed or empty content load into UI: either an alert dialog, or a placeholder view that
 * a model-view controller shows in place of its list. checkResultView classifies the exception
 * into an ErrorType through ExceptionHelper and then picks, in a fixed order, a retry dialog, a
 * pop-stack dialog, an error placeholder for an empty list, or clearing the placeholder when the
 * list already has data. Placeholders come from getEmptyView, which inflates the layout named by a
 * ViewType constant. It fills the image, title, info, button and bottom slots from that constant's
 * resource ids and hides any slot whose resource is 0. For the five main list controllers, network
 * and unknown errors use an offline variant whose info text links to the offline music screen.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.client.http.HttpResponseException;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicPagerModelViewController;
import com.linecorp.linemusic.android.contents.search.SearchGenreModelViewController;
import com.linecorp.linemusic.android.contents.search.SearchModelViewController;
import com.linecorp.linemusic.android.contents.toptrend.chart.ChartModelViewController;
import com.linecorp.linemusic.android.contents.toptrend.home.HomeModelViewController;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

/**
 * 결과 화면 관련 Helper 클래스
 */
public final class ResultViewHelper {
    /**
     * Log tag passed to JavaUtils.log in getEmptyView.
     */
    public static final String TAG = "ResultViewHelper";

    /**
     * Same as the four-argument form with a null FontColorType, so the placeholder is not
     * recolored through DominantHelper.
     */
    public static void checkResultView(@NonNull final AbstractFragment fragment,
            @NonNull final AbstractModelViewController<?> controller, final Exception e) {
        checkResultView(fragment, controller, e, null);
    }

    /**
     * Decides how a load result is shown for the given controller. Branch order matters: the retry
     * and pop-stack dialogs appear whenever the ErrorType asks for them, even if the list already
     * shows data. Only after those two checks does the adapter's empty state choose between
     * setting an error placeholder and clearing it. fontColorType reaches only the placeholder
     * paths, not the dialogs.
     */
    public static void checkResultView(
            @NonNull final AbstractFragment fragment,
            @NonNull final AbstractModelViewController<?> controller,
            final Exception e, FontColorType fontColorType) {
        // A null fragment shows nothing at all.
        if (null == fragment) {
            return;
        }

        // getActivity() is null once the fragment is detached. In that case nothing happens, not
        // even the clearing of an old placeholder in the last branch.
        final FragmentActivity activity = fragment.getActivity();
        if (null == activity) {
            return;
        }

        // The ErrorType chosen here drives the branch tests below. UNKNOWN is also checked
        // explicitly for the empty-list case.
        final ErrorType errorType = ExceptionHelper.getErrorType(e);
        if (ErrorType.isNeedRetry(errorType)) { // show alert to retry immediately
            String title = null;
            // Only the inaccessible-IP case gets a title. For every other retry type, title stays
            // null and showRetry receives null.
            if (errorType == ErrorType.USER_IP_NOT_ACCESSIBLE) {
                title = ResourceHelper.getString(R.string.alert_title_restrict_country);
            }

            // The dialog text comes from the exception itself, not from a fixed resource.
            final String message = ExceptionHelper.getMessage(e);

            // Positive asks the same controller to request its API again, passing false; the
            // placeholder retry buttons further down pass true instead. Negative finishes the
            // whole activity, not just this fragment.
            final AlertDialogHelper.OnDialogClickListener listener = new AlertDialogHelper.OnDialogClickListener() {
                @Override
                public boolean onClickPositive() {
                    controller.requestApi(false);
                    return false;
                }

                @Override
                public boolean onClickNegative() {
                    activity.finish();
                    return false;
                }
            };
            AlertDialogHelper.showRetry(activity, listener, title, message);
        } else if (ErrorType.isNeedPopStack(errorType)) { // pop stack
            // Pop-stack types show only a message dialog built from the exception. The
            // controller's empty view is left as it was.
            final String message = ExceptionHelper.getMessage(e);
            AlertDialogHelper.showPopStack(activity, message);
        } else if (controller.isEmptyAdapter()) {
            // Reached only when the adapter is empty. UNKNOWN gets its own placeholder; every
            // other type gets the network placeholder, unless the response was a 304.
            if (errorType == ErrorType.UNKNOWN) {
                final LinearLayoutEx emptyView = createUnknownErrorView(fragment, controller, fontColorType);
                // setEmptyView may receive null here, for example when the layout root is not a
                // LinearLayoutEx.
                controller.setEmptyView(emptyView);
            } else {
                // Example: an HttpResponseException with status 304 whose ErrorType is neither
                // retry, pop-stack nor UNKNOWN calls showEmptyView and returns. No network error
                // placeholder is built or set in that case.
                if (e instanceof HttpResponseException) {
                    final HttpResponseException responseException = (HttpResponseException) e;
                    if (responseException.getStatusCode() == 304) {
                        // HTTP error code 304 means there is no modified data, show empty view
                        controller.showEmptyView();
                        return;
                    }
                }

                // Any other HTTP status, and any non-HTTP exception, ends here. The three-argument
                // overload supplies the default retry listener.
                final LinearLayoutEx emptyView = getNetworkExceptionView(fragment, controller, fontColorType);
                controller.setEmptyView(emptyView);
            }
        } else {
            // 기존에 데이터가 있는 경우 Empty를 표시하지 않는다.
            controller.setEmptyView(null);
        }
    }

    // Controllers whose error view links to the offline music screen
    private static boolean isMainListController(@Nullable AbstractModelViewController<?> controller) {
        // Matched by instanceof, so subclasses of these five controllers count too, and a null
        // controller yields false. Adding a controller here switches its network and unknown error
        // placeholders to the offline variants with the link text.
        return (controller instanceof HomeModelViewController)
                || (controller instanceof ChartModelViewController)
                || (controller instanceof MyMusicPagerModelViewController)
                || (controller instanceof SearchModelViewController)
                || (controller instanceof SearchGenreModelViewController);
    }

    /**
     * Builds the placeholder for ErrorType.UNKNOWN. Main list controllers get
     * OFFLINE_ERROR_UNKNOWN with the offline link text. All other controllers get ERROR_UNKNOWN,
     * colored by fontColorType. Returns null whenever getEmptyView cannot build a view.
     */
    @Nullable
    private static LinearLayoutEx createUnknownErrorView(@Nullable final AbstractFragment fragment,
            final AbstractModelViewController<?> controller, FontColorType fontColorType) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry tap is logged with the same event names as the network error retry in
                // getNetworkExceptionView, so analytics do not tell the two apart.
                AnalysisManager.event("v3_NetworkError", "v3_Retry");
                controller.requestApi(true);
            }
        };

        if (isMainListController(controller)) {
            return createOfflineErrorView(fragment, controller, ViewType.OFFLINE_ERROR_UNKNOWN, onClickListener,
                    R.string.error_network_offline, R.string.error_network_offline_link);
        }

        return getEmptyView(fragment, ViewType.ERROR_UNKNOWN, onClickListener, fontColorType);
    }

    /**
     * Default retry listener and no font colors.
     */
    @Nullable
    public static LinearLayoutEx getNetworkExceptionView(@Nullable final AbstractFragment fragment,
            final AbstractModelViewController<?> controller) {
        return getNetworkExceptionView(fragment, controller, null, null);
    }

    /**
     * Uses the caller's listener with no font colors. A null listener still falls back to the
     * default retry.
     */
    @Nullable
    public static LinearLayoutEx getNetworkExceptionView(@Nullable final AbstractFragment fragment,
            final AbstractModelViewController<?> controller, final View.OnClickListener onClickListener) {
        return getNetworkExceptionView(fragment, controller, onClickListener, null);
    }

    /**
     * Default retry listener with the given font colors.
     */
    @Nullable
    public static LinearLayoutEx getNetworkExceptionView(@Nullable final AbstractFragment fragment,
            final AbstractModelViewController<?> controller, FontColorType fontColorType) {
        return getNetworkExceptionView(fragment, controller, null, fontColorType);
    }

    /**
     * Full form that the other three overloads delegate to. A null onClickListener is replaced by
     * one that logs a retry event and calls controller.requestApi(true), so the button retries by
     * default. fontColorType is used only on the non-main-list path, because the offline variant
     * is built without it.
     */
    @Nullable
    public static LinearLayoutEx getNetworkExceptionView(@Nullable final AbstractFragment fragment,
            final AbstractModelViewController<?> controller,
            final View.OnClickListener onClickListener,
            FontColorType fontColorType) {
        View.OnClickListener tempClickListener = onClickListener;

        if (onClickListener == null) {
            tempClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AnalysisManager.event("v3_NetworkError", "v3_Retry");
                    controller.requestApi(true);
                }
            };
        }
        // Example: a ChartModelViewController yields OFFLINE_ERROR_NETWORK with the link text. A
        // controller outside isMainListController, or a null one, yields ERROR_NETWORK.
        if (isMainListController(controller)) {
            return createOfflineErrorView(fragment, controller, ViewType.OFFLINE_ERROR_NETWORK, tempClickListener,
                    R.string.error_network_offline, R.string.error_network_offline_link);
        }

        return getEmptyView(fragment, ViewType.ERROR_NETWORK, tempClickListener, fontColorType);
    }

    /**
     * Builds the offline variant of an error placeholder, then replaces its info text. offlineInfo
     * and offlineBottomInfo are string resource ids that TextDecoratorHelper combines into one
     * styled text. No FontColorType is passed to getEmptyView here, so these views keep their
     * layout colors. Returns null whenever getEmptyView does, for example for a null fragment.
     */
    @Nullable
    private static LinearLayoutEx createOfflineErrorView(@Nullable AbstractFragment fragment,
            @Nullable AbstractModelViewController<?> controller, @NonNull ViewType viewType,
            View.OnClickListener onClickListener, int offlineInfo, int offlineBottomInfo) {
        LinearLayoutEx result = getEmptyView(fragment, viewType, onClickListener);

        if (result == null) {
            return null;
        }

        // At this point the info TextView already holds the constant's infoResId from inflation,
        // and both branches below overwrite it. If the layout has no view with that id, the
        // placeholder is returned as inflated.
        TextView empty_info = (TextView) result.findViewById(viewType.infoViewId);


        final FragmentActivity activity;
        if (empty_info != null) {
            // My-music pager case: hide the network error image and show a plain message with no
            // link.
            if (controller instanceof MyMusicPagerModelViewController) {
                View emptyImage = result.findViewById(viewType.imageViewId);
                if (emptyImage != null) {
                    emptyImage.setVisibility(View.GONE);
                }
                empty_info.setText(R.string.network_unavailable_my);
            } else {
                // fragment cannot be null here, because getEmptyView returned a view for it. The
                // activity is captured by the link listener and used only when the link is tapped.
                activity = fragment.getActivity();
                // LinkMovementMethod lets clickable spans inside a TextView receive taps. Without
                // it the styled link would render but not respond.
                empty_info.setClickable(true);
                empty_info.setMovementMethod(new LinkMovementMethod()); // 텍스트 링크 동작 방법

                // The text is built from the two string resources, with the clickable part colored
                // m_clickable_text_color. A tap logs a v3_NetworkError / v3_OfflineMusic event and
                // moves to the screen for the mymusic_offline music URI.
                CharSequence styleClickable = TextDecoratorHelper
                        .getStyleClickable(activity,
                                offlineInfo,
                                offlineBottomInfo,
                                ResourceHelper.getColor(R.color.m_clickable_text_color),
                                true,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AnalysisManager.event("v3_NetworkError", "v3_OfflineMusic");
                                        FragmentMoveHelper.move(activity, MessageUtils.getMusicUri("mymusic_offline"));
                                    }
                                });

                empty_info.setText(styleClickable);

            }
        }
        return result;
    }

    /**
     * Shorthand for getEmptyView with no FontColorType.
     */
    @Nullable
    public static LinearLayoutEx getEmptyView(@Nullable Fragment fragment, @NonNull ViewType viewType,
            View.OnClickListener onClickListener) {
        return getEmptyView(fragment, viewType, onClickListener, null);
    }

    /**
     * Public entry for building any placeholder. Returns null when fragment or viewType is null,
     * when the fragment has no activity, or when the layout root is not a LinearLayoutEx. The
     * returned view is inflated without a parent and is not attached to any container here.
     */
    @Nullable
    public static LinearLayoutEx getEmptyView(
            @Nullable Fragment fragment,
            @NonNull ViewType viewType,
            @Nullable final View.OnClickListener onClickListener,
            @Nullable FontColorType fontColorType) {
        // Logging comes before the null checks, so calls that end up returning null are logged as
        // well.
        JavaUtils.log(TAG, "getEmptyView() - fragment: {0}, viewType: {1}, clickListener: {2}",
                fragment,
                viewType,
                onClickListener);

        if (fragment == null || viewType == null) {
            return null;
        }

        // A detached fragment gives a null activity, which inflateEmptyView turns into a null
        // result.
        final LinearLayoutEx view = inflateEmptyView(fragment.getActivity(), viewType, fontColorType);
        if (null == view) {
            return null;
        }

        // A clickable root consumes touches inside the placeholder, so they do not fall through to
        // views beneath it. The ViewType is stored on the view under the result_viewtype tag key.
        view.setClickable(true);
        view.setTag(R.id.result_viewtype, viewType);

        // A layout without the button view returns here, and onClickListener is not attached
        // anywhere.
        final TextView button = bindButton(viewType, view);
        if (null == button) {
            return view;
        }

        // The button uses the main text color, like the title and bottom text.
        if (fontColorType != null) {
            DominantHelper.setDominantColor(button, fontColorType.textColor);
        }

        // The listener is attached even when bindButton hid the button because buttonResId is 0.
        EventUtils.setClickListener(button, onClickListener);
        return view;
    }

    /**
     * Inflates viewType.layoutResId and fills four content slots by one rule: find the view by its
     * view id, then show it with the resource if the resource id is nonzero, otherwise hide it.
     * Image and info use fontColorType.subTextColor; title and bottom text use textColor. Example:
     * for EMPTY_CONTENT the title shows no_content, while info, whose resource is 0, is set to
     * GONE.
     */
    @Nullable
    private static LinearLayoutEx inflateEmptyView(Context context,
            ViewType viewType, FontColorType fontColorType) {
        if (context == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout_ attributes on the XML root produce no LayoutParams, so
        // getLayoutParams can be null below. Passing false for attachToRoot keeps the view
        // detached.
        View view = inflater.inflate(viewType.layoutResId, null, false);
        // Any other root type yields null, so a layout referenced by ViewType is usable only if
        // its root is a LinearLayoutEx.
        if (!(view instanceof LinearLayoutEx)) {
            return null;
        }

        LinearLayoutEx layout = (LinearLayoutEx) view;
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Without params the view has no size rules of its own, so it is given MATCH_PARENT in
        // both dimensions to fill whatever container receives it.
        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
        }

        // The cast requires imageViewId to name an ImageView in this layout, just as the slots
        // below require TextViews.
        ImageView imageView = (ImageView) layout.findViewById(viewType.imageViewId);
        if (null != imageView) {
            // Only the four network error constants set a nonzero imageResId, so only those
            // placeholders show an image.
            if (viewType.imageResId != 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(viewType.imageResId);
                if (fontColorType != null) {
                    DominantHelper.setDominantColor(imageView, fontColorType.subTextColor);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        TextView title = (TextView) layout.findViewById(viewType.titleViewId);
        if (null != title) {
            if (viewType.titleResId != 0) {
                title.setVisibility(View.VISIBLE);
                title.setText(viewType.titleResId);
                if (fontColorType != null) {
                    DominantHelper.setDominantColor(title, fontColorType.textColor);
                }
            } else {
                title.setVisibility(View.GONE);
            }
        }

        TextView info = (TextView) layout.findViewById(viewType.infoViewId);
        if (null != info) {
            if (viewType.infoResId != 0) {
                info.setVisibility(View.VISIBLE);
                info.setText(viewType.infoResId);
                if (fontColorType != null) {
                    DominantHelper.setDominantColor(info, fontColorType.subTextColor);
                }
            } else {
                info.setVisibility(View.GONE);
            }
        }

        // Among the constants, only EMPTY_MY_PLAYLIST_WORKSHOP gives this slot a nonzero resource.
        // All others leave it at 0, which hides the view when it exists.
        TextView bottomInfo = (TextView) layout.findViewById(viewType.bottomViewId);
        if (null != bottomInfo) {
            if (viewType.bottomResId != 0) {
                bottomInfo.setVisibility(View.VISIBLE);
                bottomInfo.setText(viewType.bottomResId);
                if (fontColorType != null) {
                    DominantHelper.setDominantColor(bottomInfo, fontColorType.textColor);
                }
            } else {
                bottomInfo.setVisibility(View.GONE);
            }
        }

        return layout;
    }

    /**
     * Shows the button with buttonResId, or hides it when that is 0, and returns it in both cases
     * so getEmptyView can still color it and attach the listener. Returns null only when the
     * layout has no view with buttonViewId.
     */
    @Nullable
    private static TextView bindButton(@NonNull ViewType viewType, @NonNull View view) {
        TextView button = (TextView) view.findViewById(viewType.buttonViewId);

        if (null == button) {
            return null;
        }

        if (viewType.buttonResId != 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(viewType.buttonResId);
        } else {
            button.setVisibility(View.GONE);
        }

        return button;
    }

    /**
     * Each constant describes one placeholder as a layout plus five slots. Every slot is a pair of
     * a view id inside that layout and a resource to put into that view. A 0 resource hides the
     * slot's view, and a 0 view id marks the slot as unused.
     */
    public enum ViewType {
        /**
         * Every id is 0, so inflateEmptyView only inflates and sizes the loading layout; no image
         * or text resource is set on it.
         */
        LOADING(R.layout.v3_empty_loading
                // image
                , 0, 0
                // title
                , 0, 0
                // info
                , 0, 0
                // button
                , 0, 0
                // bottom info
                , 0, 0),

        // general errors
        ERROR_UNKNOWN(R.layout.v3_empty_default_with_button
                // image
                , R.id.exception_image, R.drawable.icon_network_error
                // title
                , R.id.exception_title, R.string.alert_title_network_error
                // info
                , R.id.exception_info, R.string.error_network
                // button
                , R.id.exception_button, R.string.retry
                // bottom info
                , 0, 0),
        /**
         * Same values as ERROR_UNKNOWN except for the info string error_network_offline.
         * createOfflineErrorView replaces that info text afterwards anyway.
         */
        OFFLINE_ERROR_UNKNOWN(R.layout.v3_empty_default_with_button
                // image
                , R.id.exception_image, R.drawable.icon_network_error
                // title
                , R.id.exception_title, R.string.alert_title_network_error
                // info
                , R.id.exception_info, R.string.error_network_offline
                // button
                , R.id.exception_button, R.string.retry
                // bottom info
                , 0, 0),
        /**
         * Same values as ERROR_UNKNOWN. The two differ only as constants, for example in the
         * result_viewtype tag stored on the view.
         */
        ERROR_NETWORK(R.layout.v3_empty_default_with_button
                // image
                , R.id.exception_image, R.drawable.icon_network_error
                // title
                , R.id.exception_title, R.string.alert_title_network_error
                // info
                , R.id.exception_info, R.string.error_network
                // button
                , R.id.exception_button, R.string.retry
                // bottom info
                , 0, 0),
        /**
         * Same values as OFFLINE_ERROR_UNKNOWN. getNetworkExceptionView uses it for the main list
         * controllers.
         */
        OFFLINE_ERROR_NETWORK(R.layout.v3_empty_default_with_button
                // image
                , R.id.exception_image, R.drawable.icon_network_error
                // title
                , R.id.exception_title, R.string.alert_title_network_error
                // info
                , R.id.exception_info, R.string.error_network_offline
                // button
                , R.id.exception_button, R.string.retry
                // bottom info
                , 0, 0),

        // main
        EMPTY_CONTENT (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.no_content
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),
        /**
         * Fills title, info and button, so this placeholder shows a button, and the caller's
         * listener decides what it does.
         */
        EMPTY_TICKET_INFO_MY (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_ticket_title
                // info
                , R.id.empty_info, R.string.zero_ticket_sub
                // button
                , R.id.empty_button, R.string.ticket
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_TICKET_INFO_HISTORY (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.tab_ticket_purchase_no_history
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        /**
         * Uses the product layout and binds only the title; its other view ids are 0.
         */
        EMPTY_PRODUCT (R.layout.v3_empty_product
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.no_content
                // info
                , 0, 0
                // button
                , 0, 0
                // bottom info
                , 0, 0),

        /**
         * Same layout and slots as EMPTY_PRODUCT, with a coupon string as the title.
         */
        EMPTY_SPONSOR (R.layout.v3_empty_product
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.setting_shop_coupon_empty
                // info
                , 0, 0
                // button
                , 0, 0
                // bottom info
                , 0, 0),

        /**
         * The title resource is 0, so the title view is hidden and only the info text shows.
         */
        EMPTY_FRIENDS_ACTIVITY(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, 0
                // info
                , R.id.empty_info, R.string.zero_bgm_melody
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),
        EMPTY_FORYOU_ARTIST(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_artist_foryou
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_LINE_FRIEND(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.share_line_friend_empty
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_LINE_GROUP(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.share_line_group_empty
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // track
        EMPTY_OFFLINE_TRACK(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_track_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, R.string.button_moveto_home
                // bottom info
                , R.id.empty_bottom_info, 0),

        /**
         * Differs from EMPTY_OFFLINE_TRACK only in its button text. The artist, album and playlist
         * groups below repeat the same three-way split of home button, RFT button and no button.
         */
        EMPTY_OFFLINE_TRACK_RFT(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_track_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, R.string.button_try_rft
                // bottom info
                , R.id.empty_bottom_info, 0),
        /**
         * Button resource 0: bindButton hides the button, yet getEmptyView still attaches any
         * listener to the hidden view.
         */
        EMPTY_OFFLINE_TRACK_WITHOUT_BUTTON(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_track_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // artist
        EMPTY_OFFLINE_ARTIST (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_artist_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, R.string.button_moveto_home
                // bottom info
                , R.id.empty_bottom_info, 0),
        EMPTY_OFFLINE_ARTIST_RFT (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_artist_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, R.string.button_try_rft
                // bottom info
                , R.id.empty_bottom_info, 0),
        EMPTY_OFFLINE_ARTIST_WITHOUT_BUTTON (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_artist_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),
        // album
        EMPTY_OFFLINE_ALBUM  (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_album_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, R.string.button_moveto_home
                // bottom info
                , R.id.empty_bottom_info, 0),
        EMPTY_OFFLINE_ALBUM_RFT  (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_album_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, R.string.button_try_rft
                // bottom info
                , R.id.empty_bottom_info, 0),
        EMPTY_OFFLINE_ALBUM_WITHOUT_BUTTON  (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_album_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // playlist
        EMPTY_OFFLINE_PLAYLIST (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_playlist_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, R.string.button_moveto_home
                // bottom info
                , R.id.empty_bottom_info, 0),
        EMPTY_OFFLINE_PLAYLIST_RFT (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_playlist_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, R.string.button_try_rft
                // bottom info
                , R.id.empty_bottom_info, 0),
        EMPTY_OFFLINE_PLAYLIST_WITHOUT_BUTTON (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_offlinesave_playlist_title
                // info
                , R.id.empty_info, R.string.zero_downloadmusic_sub
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // playlist
        EMPTY_PLAYLIST(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.share_from_line_playlist_empty
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_PLAYLIST_IN_ADD_TO_PLAYLIST(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_myplaylist_title
                // info
                , R.id.empty_info, R.string.zero_myplaylist_sub
                // button
                , R.id.empty_button, R.string.button_create_playlist
                // bottom info
                , R.id.empty_bottom_info, 0),

        /**
         * Uses its own layout, v3_empty_playlist_my, with the shared empty_* view ids. Its slots
         * fill only if that layout contains views with those ids.
         */
        EMPTY_PLAYLIST_MY (R.layout.v3_empty_playlist_my
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_playlist_track_title
                // info
                , R.id.empty_info, R.string.zero_playlist_track_sub
                // button
                , R.id.empty_button, R.string.button_add_track
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_ALBUM_LIST(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.empty_album
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_ARTIST_LIST(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.empty_artist
                // info
                , R.id.empty_info, R.string.empty_artist
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_LISTENED_TRACK(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_recent_played_title
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_FAVORITE_TRACK(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_favorite_track_title
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        /**
         * One of the constants whose button text points to the ranking; the navigation itself
         * comes from the listener the caller passes.
         */
        EMPTY_MY_LISTENED_MUSIC(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_recent_played_title
                // info
                , R.id.empty_info, R.string.zero_recent_played_sub
                // button
                , R.id.empty_button, R.string.button_moveto_ranking
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_MY_FAVORITE_TRACK(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_favorite_track_title
                // info
                , R.id.empty_info, R.string.zero_favorite_track_sub
                // button
                , R.id.empty_button, R.string.button_moveto_home
                // bottom info
                , R.id.empty_bottom_info, 0),

        // album
        EMPTY_MY_FAVORITE_ALBUM  (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_favorite_album_title
                // info
                , R.id.empty_info, R.string.zero_favorite_album_sub
                // button
                , R.id.empty_button, R.string.button_moveto_home
                // bottom info
                , R.id.empty_bottom_info, 0),

        // playlist
        EMPTY_MY_FAVORITE_PLAYLIST (R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_favorite_my_playlist_title
                // info
                , R.id.empty_info, R.string.zero_favorite_my_playlist_sub
                // button
                , R.id.empty_button, R.string.button_create_playlist
                // bottom info
                , R.id.empty_bottom_info, 0),

        // 보관함 > 내 플레이리스트 > 전체
        EMPTY_MY_PLAYLIST_ALL(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_myplaylist_title
                // info
                , R.id.empty_info, R.string.zero_myplaylist_sub
                // button
                , R.id.empty_button, R.string.button_create_playlist
                // bottom info
                , R.id.empty_bottom_info, 0),

        // 보관함 > 내 플레이리스트 > 발행
        EMPTY_MY_PLAYLIST_PUBLIC(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_myplaylist_public_title
                // info
                , R.id.empty_info, R.string.zero_myplaylist_public_sub
                // button
                , R.id.empty_button, R.string.button_playlist_select
                // bottom info
                , R.id.empty_bottom_info, 0),

        // 보관함 > 내 플레이리스트
        EMPTY_MY_PLAYLIST_WORKSHOP(R.layout.v3_empty_playlist_workshop_layout
                // image
                , 0, 0
                // title
                , R.id.empty_title, 0
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, R.string.empty_button_add_track
                // bottom info
                , R.id.empty_bottom_info, R.string.zero_playlist_track_sub),

        // 보관함 > 내 플레이리스트 > 발행전
        EMPTY_MY_SHAREABLE_PLAYLIST(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_public_upload_title
                // info
                , R.id.empty_info, R.string.zero_public_upload_sub
                // button
                , R.id.empty_button, R.string.button_create_playlist
                // bottom info
                , R.id.empty_bottom_info, 0),

        // artist
        EMPTY_MY_ARTIST(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_artist_follow_title
                // info
                , R.id.empty_info, R.string.zero_artist_follow_sub
                // button
                , R.id.empty_button, R.string.button_moveto_home
                // bottom info
                , R.id.empty_bottom_info, 0),

        // notification
        EMPTY_MY_NOTIFICATION(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.no_news
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // public
        EMPTY_PUBLIC_PLAYLIST(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.public_upload_zero
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_LOCAL_MUSIC(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_localmusic_title
                // info
                , R.id.empty_info, R.string.zero_localmusic_sub
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        /**
         * The button text asks for the local music permission. The permission request itself comes
         * from the listener the caller passes to getEmptyView.
         */
        EMPTY_LOCAL_MUSIC_PERMISSION(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_localmusic_title_permission
                // info
                , R.id.empty_info, R.string.zero_localmusic_sub
                // button
                , R.id.empty_button, R.string.button_localmusic_permission
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_SEARCH_RESULT(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.search_no_result
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // coin
        EMPTY_COIN_CHARGE(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.purchase_history_zero
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_COIN_USAGE(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.usage_history_zero
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // purchase
        EMPTY_PURCHASED_MUSIC_TRACK(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.purchased_song_empty
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_PURCHASED_MUSIC_ALBUM(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.purchased_album_empty
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // family plan
        EMPTY_FAMILY_PLAN_LINE_FRIEND(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.invite_member_friend_empty
                // info
                , R.id.empty_info, 0
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // my taste
        EMPTY_MY_TASTE(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.tab_reason_select_zero_title
                // info
                , R.id.empty_info, R.string.tab_reason_select_zero_description
                // button
                , R.id.empty_button, R.string.button_select_artist
                // bottom info
                , R.id.empty_bottom_info, 0),

        EMPTY_MY_TASTE_PLAYED(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.tab_reason_playcount_zero_title
                // info
                , R.id.empty_info, R.string.tab_reason_playcount_zero_description
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        // mission
        EMPTY_MISSION_STAMP_HISTORY(R.layout.v3_empty_default
                // image
                , 0, 0
                // title
                , R.id.empty_title, R.string.zero_stamps_history_title
                // info
                , R.id.empty_info, R.string.zero_stamps_history_sub
                // button
                , R.id.empty_button, 0
                // bottom info
                , R.id.empty_bottom_info, 0),

        /**
         * Ends the constant list. A new constant needs all eleven constructor arguments, with 0
         * for unused ids.
         */
        ;

        /**
         * Layout inflated by inflateEmptyView. Its root must be a LinearLayoutEx, or getEmptyView
         * returns null.
         */
        final int layoutResId;
        /**
         * Image slot: the id of an ImageView in the layout and a drawable resource, tinted with
         * subTextColor.
         */
        final int imageViewId;
        final int imageResId;
        /**
         * Title slot: the id of a TextView and a string resource, colored with textColor.
         */
        final int titleViewId;
        final int titleResId;
        /**
         * Info slot: the id of a TextView and a string resource, colored with subTextColor. The
         * offline variants overwrite its text.
         */
        final int infoViewId;
        final int infoResId;
        /**
         * Button slot: the id of a TextView and its label. A 0 label hides the button but keeps it
         * returned for the listener.
         */
        final int buttonViewId;
        final int buttonResId;
        /**
         * Bottom slot: the id of a TextView and a string resource, colored with textColor.
         */
        final int bottomViewId;
        final int bottomResId;

        /**
         * Arguments come in the order layout, then a view id and resource pair for each of image,
         * title, info, button and bottom. The inline comments in each constant mark those pairs.
         */
        ViewType(int layoutResId,
                final int imageViewId, final int imageResId,
                final int titleViewId, final int titleResId,
                final int infoViewId, final int infoResId,
                final int buttonViewId, final int buttonResId,
                final int bottomViewId, final int bottomResId
        ) {
            this.layoutResId = layoutResId;
            this.imageViewId = imageViewId;
            this.imageResId = imageResId;
            this.titleViewId = titleViewId;
            this.titleResId = titleResId;
            this.infoViewId = infoViewId;
            this.infoResId = infoResId;
            this.buttonViewId = buttonViewId;
            this.buttonResId = buttonResId;
            this.bottomViewId = bottomViewId;
            this.bottomResId = bottomResId;

        }

    }
}
