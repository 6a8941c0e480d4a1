/*
 * Configures the notice SDK once through initialize, then gives the app one-line calls to open
 * boards, fetch counts and app info, and show notices, all through a single instance. initialize
 * installs a link listener and sets the app id, phase, domain, market and locale. It also names
 * LineNoticeActivity as the board screen and registers the notice, help and terms boards. All
 * terms-style documents share the "terms" category, so each of their start methods re-registers
 * that board with its own header before showing content. Asynchronous queries hand their results
 * to OnResult on the main thread, with null for a failed or empty answer.
 */
package com.linecorp.linemusic.android.framework.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.Locale;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeListener;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.model.LineNoticeDomain;
import jp.quatenex.common.android.notice.model.LineNoticePhase;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.util.LanguageUtil;

public final class LineNoticeManager {
    public static final String TAG = "LineNoticeManager";

    /**
     * Indexes into the array that checkAppInfo delivers: version, version code, then market link.
     */
    public static final int RESULT_APPVERSION = 0;
    public static final int RESULT_APPVERSION_CODE = 1;
    public static final int RESULT_APP_MARKET_URL = 2;

    public static LineNoticeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so the only instance comes from InstanceHolder through getInstance.
     */
    private LineNoticeManager() {
    }

    public void initialize() {
        Context context = MusicApplication.getContext();

        LineNoticeConfig.setDebug(false);
        LineNotice.init(context);
        LineNotice.setNoticeListener(new LineNoticeListener() {
            @Override
            public void onShowBanner(NotificationData data) {
            }

            @Override
            public void onReceiveAppLink(String linkInfo) {
                JavaUtils.log(TAG, "LineNoticeListener.onReceiveAppLink() - linkInfo: {0}", linkInfo);

                // Empty or null links are logged above and then ignored.
                if(TextUtils.isEmpty(linkInfo))
                    return;

                Context context = MusicApplication.getContext();
                // Links that begin with the app's own scheme prefix are routed inside the app by
                // MusicLibrary; anything else goes to an external viewer.
                if (linkInfo.startsWith("linemusic")) {
                    MusicLibrary.getInstance().open(context, linkInfo);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkInfo));
                        // The application context is not an Activity, and Android requires
                        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // Failures such as no app able to handle the URI are swallowed.
                        JavaUtils.eat(e);
                    }
                }
            }
        });
        LineNoticeConfig.setAppId(ManifestHelper.getLanAppId());
        // Only a case-insensitive "BETA" selects the beta phase; any other value, null included,
        // selects REAL.
        LineNoticeConfig.setPhase("BETA".equalsIgnoreCase(ManifestHelper.getLanPhase()) ? LineNoticePhase.BETA : LineNoticePhase.REAL);
        LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);
        LineNoticeConfig.setMarketCode("googleplay");
        applyLocale();
        // The SDK opens boards in this activity, so its header and inquiry-page handling apply to
        // every board.
        LineNoticeConfig.setBoardActivity(LineNoticeActivity.class);

        BoardInfo boardInfo = new BoardInfo();
        boardInfo.category = "notice";
        boardInfo.headerResId = R.string.navi_notice;
        LineNoticeConfig.setBoardInfo(boardInfo);

        boardInfo = new BoardInfo();
        boardInfo.category = "help";
        boardInfo.headerResId = R.string.navi_help;
        LineNoticeConfig.setBoardInfo(boardInfo);

        // Sets the initial terms header; startTerms and its siblings replace it before each
        // display.
        setTermsBoardInfo(R.string.setting_about_terms);
    }

    private void applyLocale() {
        // Read once during initialize, so this class never passes a later change of the device
        // locale to the SDK.
        Locale locale = Locale.getDefault();
        String languageCode = LanguageUtil.getLanguageCode(locale);
        String countryCode = LanguageUtil.getCountryCode(locale);
        LineNoticeConfig.setLanguage(languageCode);
        LineNoticeConfig.setCountry(countryCode);
    }

    public void setUserId(String userId) {
        LineNoticeConfig.setUserId(userId);
    }

    private void setTermsBoardInfo(int headerTitle) {
        // Here the category goes into the constructor, whereas the notice and help boards assign
        // it afterwards.
        BoardInfo boardInfo = new BoardInfo("terms");
        boardInfo.headerResId = headerTitle;
        LineNoticeConfig.setBoardInfo(boardInfo);
    }

    public void startNotice() {
        LineNotice.showBoard("notice");
    }

    public void startHelp() {
        LineNotice.showBoard("help");
    }

    public void startTerms() {
        // Re-registers the header first, so the board shows this document's title and not that of
        // the last one opened.
        setTermsBoardInfo(R.string.setting_about_terms);
        LineNotice.showBoardContent("terms", ManifestHelper.getLanBoardTerms());
    }

    public void startPolicy() {
        setTermsBoardInfo(R.string.setting_about_privacy);
        LineNotice.showBoardContent("terms", ManifestHelper.getLanBoardPrivacy());
    }

    public void startLicense() {
        setTermsBoardInfo(R.string.setting_about_license);
        LineNotice.showBoardContent("terms", ManifestHelper.getLanBoardOpenlicense());
    }

    public void startCommerce() {
        setTermsBoardInfo(R.string.navi_about_commercial_law);
        LineNotice.showBoardContent("terms", ManifestHelper.getLanBoardCommerce());
    }

    public void startMoney() {
        setTermsBoardInfo(R.string.navi_about_payment_law);
        LineNotice.showBoardContent("terms", ManifestHelper.getLanBoardMoney());
    }

    public String getTermsUrl(String path) {
        // The language is appended as a query parameter, so with language "en" the result is the
        // board's terms URL for path followed by "?lang=en".
        return ApiHelper.getBoardWebTermsUrl(path) + "?lang=" + LineNoticeConfig.getLanguage();
    }

    public void checkBoardNewCount(final OnResult<Integer> callback) {
        // A null callback skips the request entirely.
        if (callback == null) {
            return;
        }

        LineNotice.getBoardNewCount("notice", new LineNoticeCallback<BoardNewCount>() {
            @Override
            public void onResult(boolean isSuccess, NoticeCallbackResult<BoardNewCount> result) {
                // Null when the call failed or returned no data; otherwise the board's count of
                // new items.
                final Integer newCount = isSuccess && result.getData() != null ? result.getData().getNewCount() : null;
                // Posted to the main thread so callers can update views directly from onWorks.
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        callback.onWorks(newCount);
                    }
                }, null);
            }
        });
    }

    public void checkAppInfo(final OnResult<String[]> callback) {
        if (callback == null) {
            return;
        }

        LineNotice.getAppInfo(new LineNoticeCallback<AppInfoData>() {
            @Override
            public void onResult(boolean isSuccess, NoticeCallbackResult<AppInfoData> result) {
                AppInfoData data = isSuccess ? result.getData() : null;
                // Always three entries, in RESULT_ order; each is null when the call failed or the
                // data was missing.
                final String[] values = new String[] {
                    data != null ? data.version : null,
                    data != null ? data.versionCode : null,
                    data != null ? data.marketAppLink : null
                };
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        callback.onWorks(values);
                    }
                }, null);
            }
        });
    }

    public void showPopupOnlyNotification() {
        try {
            NoticeOption option = new NoticeOption();
            // Limits display to update, system, forced update and maintenance notices. Any
            // exception from the SDK is swallowed.
            option.addShowingType(NotificationType.update);
            option.addShowingType(NotificationType.system);
            option.addShowingType(NotificationType.forceupdate);
            option.addShowingType(NotificationType.maintenance);
            LineNotice.showNotices(true, option, null);
        } catch (Exception ignored) {
            JavaUtils.eat(ignored);
        }
    }

    public void showAllNotification() {
        try {
            // No type filter here, so every notice type may be shown.
            LineNotice.showNotices(true, null);
        } catch (Exception ignored) {
            JavaUtils.eat(ignored);
        }
    }

    /**
     * onWorks runs on the main thread; its argument is null where the query failed.
     */
    public interface OnResult<T> {
        void onWorks(T data);
    }

    static final class InstanceHolder {
        static final LineNoticeManager instance = new LineNoticeManager();
    }
}
