/*
 * Sends users who lack a playable ticket to the right dialog or purchase flow, and runs
 * subscription cancellation and account-hold handling. showRequireTicketPopup first refreshes the
 * profile through UserHelper, then uses UserManager's state to choose the account-hold path, the
 * expired-ticket popup, the premium dialog or the premium page. The static alreadySeenPremiumPage
 * flag lets the premium page open only once until initAlreadySeenPremiumPage resets it.
 * performCancelSubscription loads the user history and cache track count before opening the
 * history screen. cancelSubscription sends the delete request and refreshes the profile
 * afterwards.
 */
package com.linecorp.linemusic.android.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.NewFeatureDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragmentActivity;
import com.linecorp.linemusic.android.contents.ticket.UserHistoryPagerFragment;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ticket.StoreType;
import com.linecorp.linemusic.android.model.user.UserHistory;
import com.linecorp.linemusic.android.model.user.UserHistoryResponse;
import com.linecorp.linemusic.android.model.user.UserProfile;
import com.linecorp.linemusic.android.util.AppUtils;

import java.util.List;

public final class PurchaseHelper {
    public static final String TAG = "PurchaseHelper";

    /**
     * Shared by all callers; it is set when the premium page opens and cleared only by
     * initAlreadySeenPremiumPage.
     */
    private static boolean alreadySeenPremiumPage;

    public static void initAlreadySeenPremiumPage() {
        alreadySeenPremiumPage = false;
    }

    public static void showRequireTicketPopup(@NonNull final FragmentActivity activity, final boolean requireTicket, final PremiumDialogFragment.Type type, final Image image) {
        UserHelper.requestProfile(activity, true, new SimpleOnCallback<UserProfile>(null) {
            @Override
            public void onFinally() {
                super.onFinally();
                // The decision waits for the profile request's finally step so that it reads
                // refreshed UserManager state; it still runs if the refresh failed.
                handleRequireTicket(activity, requireTicket, type, image);
            }
        });
    }

    private static void handleRequireTicket(@NonNull final FragmentActivity activity, final boolean requireTicket, final PremiumDialogFragment.Type type, final Image image) {
        final UserManager userManager = UserManager.getInstance();

        // Account hold takes priority over every other state. Validation is always requested, but
        // the hold dialog appears only when requireTicket is false, so with requireTicket true
        // nothing is shown.
        if (userManager.isAccountHold()) {
            validateIABSubscription();

            if (!requireTicket) {
                showAccountHoldDialog(activity);
            }
        } else if (!requireTicket || userManager.isAvailableActiveTicket() || userManager.isOnSubscription()) {
            // Reached when no ticket is required, or the user has an active ticket or
            // subscription. Subscribers see the expired-ticket popup; everyone else sees the
            // premium dialog, but only when a type was given.
            if (userManager.isOnSubscription()) {
                showTicketExpiredPopup(activity, "v3_NoTicketPopup_BasicPlan");
            } else {
                if (type != null) showPremiumDialog(activity, type, false);
            }
        } else {
            // A ticket is required and the user has none, so the premium page opens only the first
            // time until the flag is reset.
            if (!alreadySeenPremiumPage) {
                alreadySeenPremiumPage = true;
                PremiumPageFragmentActivity.startActivity(activity, PremiumPageFragment.PremiumType.PLAY);
            }
        }
    }


    /**
     * eventName is the analytics category for the display, buy and cancel events. Buying closes
     * the dialog and starts a purchase without a preselected product.
     */
    private static void showTicketExpiredPopup(final FragmentActivity activity, final String eventName) {
        AnalysisManager.event(eventName, "v3_DisplayPopup");
        new MessageDialogFragment.Builder(activity)
            .setText(R.string.time_ticket_expired_title, R.string.time_ticket_expired_sub, R.string.premium_ticket, 0)
            .setButtonClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalysisManager.event(eventName, "v3_BuyTicket");
                        requestPurchaseWithoutProduct(activity);
                    }
                },
                null,
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AnalysisManager.event(eventName, "v3_Cancel");
                }
            }
            )
            .create()
            .show(activity);
    }

    /**
     * 프리미엄 다이얼로그
     */
    public static void showPremiumDialog(FragmentActivity fragmentActivity, PremiumDialogFragment.Type type, boolean fromLine) {

        // On account hold, the hold dialog replaces the premium dialog, and type and fromLine are
        // not used.
        if (UserManager.getInstance().isAccountHold()) {
            validateIABSubscription();
            showAccountHoldDialog(fragmentActivity);
        } else {
            new PremiumDialogFragment.Builder(type)
                .setFromLine(fromLine)
                .create()
                .show(fragmentActivity);
        }
    }

    public static void requestPurchaseWithoutProduct(FragmentActivity activity) {
        // Both product arguments are null; the only value that depends on the caller is whether
        // the activity is MainFragmentActivity.
        boolean isMainStack = activity instanceof MainFragmentActivity;
        PurchaseManager.getInstance().requestPurchase(activity, null, null, isMainStack);
    }


    public static void performCancelSubscription(@NonNull final Fragment fragment, @NonNull StoreType storeType) {

        // Google, web store and SBPS subscriptions lead to the in-app history screen. Any other
        // store type gets an alert instead, with its own message for LINEMOBILE.
        switch (storeType) {
            case GOOGLE:
            case WEB_STORE:
            case SBPS:
                ApiParam param = new ApiParam.Builder(ApiRaw.GET_USER_HISTORY)
                    .setFragment(fragment)
                    .create();
                DataProvider.query(new ApiAccess(), param, new SimpleOnResultListener() {

                    // Created on the first onTry. It is closed through dismissProgress on every
                    // exit path: missing history, cache count result, cache query finally, or
                    // failure.
                    ProgressDialogEx progressDialog;

                    @Override
                    public void onResult(final DataParam param, final Object result) {
                        handleHistory(param, (UserHistoryResponse) result);
                    }

                    @Override
                    public void onTry(DataParam param) {
                        super.onTry(param);
                        if (progressDialog == null) {
                            progressDialog = ProgressDialogEx.generateDimmedProgressDialog(fragment.getContext(), null);
                            progressDialog.show();
                        }
                    }

                    public void handleHistory(DataParam dataParam, UserHistoryResponse response) {
                        // A null response or a null result counts as an error: the progress dialog
                        // closes and a temporary-error toast is shown.
                        final UserHistory history = response == null ? null : response.result;
                        if (history == null) {
                            dismissProgress();
                            ToastHelper.show(R.string.toast_error_temporary);
                            return;
                        }

                        // The history screen opens only after the cache track count arrives, so
                        // the count can be stored on history first.
                        CacheHelper.getTrackCount(1, fragment, null, new SimpleOnResultListener() {
                            @Override
                            public void onResult(DataParam param, @Nullable Object result) {
                                handleCacheCount(param, (List) result);
                            }

                            public void handleCacheCount(DataParam param, @Nullable List<Integer> result) {
                                super.onResult(param, result);
                                // A null count result is stored as 0.
                                history.cacheCount = result != null ? result.get(0) : 0;

                                dismissProgress();

                                UserHistoryPagerFragment.startFragment(fragment.getActivity(), history);
                            }

                            @Override
                            public void onFinally(DataParam param) {
                                super.onFinally(param);
                                // Closes the dialog even when the cache-count query fails and
                                // handleCacheCount never runs.
                                dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void onFail(DataParam dataParam, @NonNull Exception e) {
                        super.onFail(dataParam, e);
                        dismissProgress();
                        ToastHelper.show(ExceptionHelper.getMessage(e));
                    }

                    final void dismissProgress() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }, null, null);
                break;
            default:
                int msg = StoreType.LINEMOBILE == storeType ? R.string.alert_message_cancel_mobile : R.string.alert_message_subscription_store_not_match;

                // Non-handled stores show an alert of type 9 with the chosen message; no request
                // is made.
                FragmentActivity activity = fragment.getActivity();
                new AlertMessageDialogFragment.Builder(activity)
                    .setType(9)
                    .setMessage(msg)
                    .create()
                    .show(activity);
                break;
        }
    }

    /**
     * Sends the delete-subscription request to Environments.B_H while a progress dialog in
     * MusicDialogTheme is shown. On success, a completion alert appears whose OK button pops the
     * main stack; a false result or a failure shows the fail alert.
     */
    public static void cancelSubscription(final FragmentActivity activity) {
        ApiParam param = new ApiParam.Builder(ApiRaw.DELETE_TICKET_SUBSCRIPTION)
            .setHost(Environments.B_H)
            .setActivity(activity)
            .create();

        DataProvider.query(new ApiAccess(), param, new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object result) {
                handleResult(param, (BooleanResponse) result);
            }

            @Override
            public void onFinally(final DataParam param) {
                // The profile refresh runs whether cancellation succeeded or failed, so
                // UserManager reflects the new subscription state.
                UserHelper.requestProfile(activity, true, null);
            }

            public void handleResult(DataParam param, BooleanResponse response) {
                // Only a non-null response whose result is true counts as success.
                if (response != null && response.result) {
                    new AlertMessageDialogFragment.Builder(activity)
                        .setType(3)
                        .setTitle(R.string.alert_title_cancel_subscription_complete)
                        .setMessage(R.string.alert_message_cancel_subscription_complete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // activity must implement Stackable.StackableAccessible, otherwise
                                // this cast throws.
                                AppHelper.popMainStack((Stackable.StackableAccessible) activity, false);
                            }
                        })
                        .create()
                        .show(activity);
                } else {
                    showFailDialog();
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                showFailDialog();
            }

            private void showFailDialog() {
                new AlertMessageDialogFragment.Builder(activity)
                    .setType(3)
                    .setTitle(R.string.alert_title_cancel_subscription_fail)
                    .setMessage(R.string.alert_message_cancel_subscription_fail)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show(activity);
            }

        }, new DataProvider.ProgressParam(activity, null, false, R.style.MusicDialogTheme), null);
    }

    /**
     * 계정 보류 상태인 구독권에 대해서 GP 영수증 검증 요청한다.
     */
    public static void validateIABSubscription() {
        // Does nothing unless the user is on hold and an account-hold product id is known.
        // showPremiumDialog, handleRequireTicket and playOfflineTrack call it before showing hold
        // UI.
        UserManager userManager = UserManager.getInstance();
        if (userManager.isAccountHold()) {
            String productId = userManager.getAccountHoldProductId();
            if (!TextUtils.isEmpty(productId)) {
                PurchaseManager.getInstance().validateIABSubscription(productId);
            }
        }
    }


    /**
     * 구독권 일시 정지 다이얼로그를 표시한다.
     */
    public static void showAccountHoldDialog(@NonNull FragmentActivity activity) {
        new NewFeatureDialogFragment.Builder()
            .setFeatureType(NewFeatureDialogFragment.FeatureType.ACCOUNT_HOLD)
            .setGaCategory("v3_AccountHold_RenewalFailed")
            .create()
            .show(activity);
    }

    /**
     * Shows the same hold dialog type as showAccountHoldDialog, but with purchase-failure texts
     * and its own analytics category.
     */
    public static void showPurchaseAccountHoldDialog(@NonNull FragmentActivity activity) {
        new NewFeatureDialogFragment.Builder()
            .setFeatureType(NewFeatureDialogFragment.FeatureType.ACCOUNT_HOLD)
            .setText(ResourceHelper.getString(R.string.popup_accounthold_purchase_title), ResourceHelper.getString(R.string.popup_accounthold_purchase_sub))
            .setGaCategory("v3_AccountHold_PurchaseFailed")
            .create()
            .show(activity);
    }

    public static void showGooglePlaySubscriptions(@NonNull FragmentActivity activity) {
        // The account-hold product id and the app package name fill the sku and package query
        // parameters of the Play subscriptions page, which opens through an ACTION_VIEW intent.
        String productId = UserManager.getInstance().getAccountHoldProductId();
        String packageName = AppUtils.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + packageName));
        activity.startActivity(intent);
    }
}
