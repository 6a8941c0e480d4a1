/*
 * Shows the app's alert dialogs. Each method configures AlertMessageDialogFragment.Builder with a
 * type constant, title, message, buttons and listeners, then calls show on the given
 * FragmentActivity; one method instead shows a NotificationDialogFragment that dismisses itself
 * after a delay. Most methods return without showing anything when the activity is null. Where the
 * caller passes a title, the method picks a one- or two-button type, or its TITLE_ variant when a
 * title is present. Button handlers usually dismiss the dialog and then log an AnalysisManager
 * event, change a setting, open another screen or chain to the next dialog, as the three-step
 * store-review flow does through showAlertWithTwoButtons.
 */
package com.linecorp.linemusic.android.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.NotificationDialogFragment;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.model.ErrorType;

@SuppressWarnings("WeakerAccess")
public final class AlertDialogHelper {

    public static final String TAG = "AlertDialogHelper";

    /**
     * Positive and negative button callbacks used by showRetry and showConfirmUseMobileData. Those
     * handlers dismiss the dialog themselves and do not read the boolean returned.
     */
    public interface OnDialogClickListener {
        boolean onClickPositive();
        boolean onClickNegative();
    }

    /**
     * Button callbacks for showChoiceDialog that receive the dialog. Returning true keeps it open
     * for the listener to handle; returning false makes the helper dismiss it.
     */
    public interface OnDialogButtonClickListener {
        boolean onClickPositive(@NonNull DialogInterface dialogInterface);
        boolean onClickNegative(@NonNull DialogInterface dialogInterface);
    }

    /**
     * Resolves the message resource through ResourceHelper and delegates with no dismiss listener.
     */
    public static void showDialog(final FragmentActivity activity, int messageResId) {
        showDialog(activity, ResourceHelper.getString(messageResId), null);
    }

    public static void showDialog(final FragmentActivity activity, String message, DialogInterface.OnDismissListener listener) {
        if (activity == null) return;

        // One-button dialog with no positive-button listener; the listener argument, which may be
        // null, is passed to setOnDismissListener.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(AlertMessageDialogFragment.TYPE_1_BUTTON)
                .setMessage(message)
                .setOnDismissListener(listener)
                .create();

        if (dialog != null) {
            dialog.show(activity);
        }
    }

    public static void showConfirmDialog(final FragmentActivity activity, String title, Throwable throwable, boolean cancelable) {
        // The dialog text comes from ExceptionHelper.getMessage for the throwable.
        showConfirmDialog(activity, title, ExceptionHelper.getMessage(throwable), cancelable);
    }

    public static void showConfirmDialog(final FragmentActivity activity, String title, String message, boolean cancelable) {
        if (activity == null) return;

        // Only a null title picks TYPE_1_BUTTON, so an empty title still selects
        // TYPE_TITLE_1_BUTTON, unlike the isEmpty test in showRetry and showChoiceDialog.
        // cancelable is handed straight to the Builder.
        new AlertMessageDialogFragment.Builder(activity, cancelable)
            .setType(title == null ? AlertMessageDialogFragment.TYPE_1_BUTTON : AlertMessageDialogFragment.TYPE_TITLE_1_BUTTON)
            .setTitle(title)
            .setMessage(message)
            .create()
            .show(activity);
    }

    public static void showConfirmDialog(final FragmentActivity activity, String title,
                                         String message, boolean cancelable,
                                         DialogInterface.OnClickListener listener) {
        if (activity == null) return;

        // Same title rule as the overload above, with listener attached to an OK positive button.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity, cancelable)
                .setType(title == null ? AlertMessageDialogFragment.TYPE_1_BUTTON : AlertMessageDialogFragment.TYPE_TITLE_1_BUTTON)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .create();

        if (dialog != null){
            dialog.show(activity);
        }
    }

    public static void showConfirmDialog(final FragmentActivity activity, String title,
                                         String message, boolean cancelable,
                                         DialogInterface.OnClickListener listener,
                                         DialogInterface.OnDismissListener dismissListener) {
        if (activity == null) return;

        // Same OK-button dialog as the previous overload, with dismissListener added.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity, cancelable)
                .setType(title == null ? AlertMessageDialogFragment.TYPE_1_BUTTON : AlertMessageDialogFragment.TYPE_TITLE_1_BUTTON)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setOnDismissListener(dismissListener)
                .create();

        if (dialog != null){
            dialog.show(activity);
        }
    }

    public static void showExternalSmall(final FragmentActivity activity) {
        if (activity == null) return;

        // Fixed title and message resources; the OK button has no listener.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
            .setType(AlertMessageDialogFragment.TYPE_TITLE_1_BUTTON)
            .setTitle(R.string.alert_title_external_small)
            .setMessage(R.string.alert_message_external_small)
            .setPositiveButton(R.string.ok, null)
            .create();

        if (dialog != null){
            dialog.show(activity);
        }
    }

    public static void showNetworkUnavailableForOffline(final FragmentActivity activity) {
        if (activity == null) return;

        // Two buttons: the positive one opens the system Wi-Fi settings and the negative one only
        // closes. Each logs its own AnalysisManager event.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
                .setMessage(R.string.popup_message_offline_network)
                .setPositiveButton(R.string.button_network_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the settings screen starts, so it is
                        // already gone when the user comes back.
                        dialog.dismiss();
                        AnalysisManager.event("v3_My_Offline_NetworkCheck_Popup", "v3_NetworkSetting");
                        Intent intent = IntentHelper.build(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        // NEW_TASK makes the system start the settings activity in a task matching
                        // its own affinity rather than in the app's task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalysisManager.event("v3_My_Downloaded_NetworkCheck_Popup", "v3_Cancel");
                    }
                })
                .create();

        if (dialog != null){
            dialog.show(activity);
        }
    }

    public static void showException(final FragmentActivity activity,
                                     Throwable t,
                                     DialogInterface.OnClickListener listener) {
        if(activity == null) return;

        // type starts at 3. Only USER_COUNTRY_NOT_ACCESSIBLE switches it to 9 and leaves the title
        // null; every other ErrorType keeps 3 and gets the account-error title. Both numbers are
        // passed to setType as they stand.
        int type = 3;
        String title = null;
        ErrorType errorType = ExceptionHelper.getErrorType(t);
        switch (errorType) {
            case USER_COUNTRY_NOT_ACCESSIBLE:
                type = 9;
                break;
            default:
                title = ResourceHelper.getString(R.string.alert_title_line_linemusic_account_error);
                break;
        }

        String message = ExceptionHelper.getMessage(t);

        // This Builder gets no activity and no cancelable flag; the activity is used only by show.
        new AlertMessageDialogFragment.Builder()
                .setType(type)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.ok, listener)
                .create()
                .show(activity);
    }

    @Deprecated
    public static void showRetry(final FragmentActivity activity,
                                 final OnDialogClickListener listener,
                                 String message) {
        // Shorthand with the retry and close labels and no title, which gives TYPE_2_BUTTON.
        showRetry(activity, listener, R.string.retry, R.string.close, null, message);
    }

    @Deprecated
    public static void showRetry(final FragmentActivity activity,
                                 final OnDialogClickListener listener,
                                 String title,
                                 String message) {
        // Same labels with a title, which selects TYPE_TITLE_2_BUTTON when it is non-empty.
        showRetry(activity, listener, R.string.retry, R.string.close, title, message);
    }

    @Deprecated
    public static void showRetry(final FragmentActivity activity,
                                 final OnDialogClickListener listener,
                                 int positiveTextResId,
                                 int negativeTextResId,
                                 String title,
                                 String message) {
        // Both the activity and the listener are required; if either is null, no dialog is shown.
        if (activity == null || listener == null) return;

        // A non-empty title selects TYPE_TITLE_2_BUTTON, otherwise TYPE_2_BUTTON. The dialog is
        // not cancelable, so the user must pick a button.
        int type = !TextUtils.isEmpty(title) ? AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON : AlertMessageDialogFragment.TYPE_2_BUTTON;

        new AlertMessageDialogFragment.Builder(false)
                .setType(type)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveTextResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs, and the listener's
                        // boolean result is ignored.
                        dialog.dismiss();
                        listener.onClickPositive();
                    }
                })
                .setNegativeButton(negativeTextResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClickNegative();
                    }
                })
                .create()
                .show(activity);
    }

    public static void showChoiceDialog(final FragmentActivity activity, final OnDialogButtonClickListener listener,
                                        int positiveTextResId, int negativeTextResId, String title, String message) {
        // Delegates with no dismiss listener.
        showChoiceDialog(activity, listener, positiveTextResId, negativeTextResId, title, message, null);
    }

    public static void showChoiceDialog(final FragmentActivity activity, final OnDialogButtonClickListener choiceListener,
                                        int positiveTextResId, int negativeTextResId, String title, String message,
                                        DialogInterface.OnDismissListener dismissListener) {
        // Returns without a dialog when either the activity or the choice listener is null.
        if (activity == null || choiceListener == null) return;

        // Same title rule as showRetry: TYPE_2_BUTTON without a title, TYPE_TITLE_2_BUTTON with one.
        int type = TextUtils.isEmpty(title) ? AlertMessageDialogFragment.TYPE_2_BUTTON : AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON;

        new AlertMessageDialogFragment.Builder(activity, false)
            .setType(type)
            .setTitle(title)
            .setMessage(message)
                .setPositiveButton(positiveTextResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the listener returns true, the dialog stays open and the listener must
                // dismiss it through the DialogInterface it was given; if it returns false, the
                // dialog is dismissed here.
                boolean processed = choiceListener.onClickPositive(dialog);
                if (!processed) {
                    dialog.dismiss();
                }
            }
        })
            .setNegativeButton(negativeTextResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button follows the same rule as the positive one.
                boolean processed = choiceListener.onClickNegative(dialog);
                if (!processed) {
                    dialog.dismiss();
                }
            }
        })
            .setOnDismissListener(dismissListener)
            .create()
            .show(activity);
    }

    public static void showPopStack(final FragmentActivity activity, String message) {
        if (activity == null) return;

        // Not cancelable, so only the OK button closes it.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity, false)
                .setType(AlertMessageDialogFragment.TYPE_1_BUTTON)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The stack is popped only when the activity implements
                        // Stackable.StackableAccessible; otherwise OK just closes the dialog.
                        if (!(activity instanceof Stackable.StackableAccessible)) return;
                        AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                    }
                })
                .create();

        if(dialog != null) {
            dialog.show(activity);
        }
    }

    public static void showConfirmUseMobileData(final FragmentActivity activity, final OnDialogClickListener listener) {
        if (activity == null) return;

        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON)
                .setTitle(R.string.alert_title_3g_connection)
                .setMessage(R.string.alert_message_3g_connection)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The setting is written and saved before the listener runs, so the
                        // listener already sees STREAM_ON_MOBILE_NETWORK as true. The dialog is
                        // dismissed last.
                        SettingsManager manager = SettingsManager.getInstance();
                        manager.get().STREAM_ON_MOBILE_NETWORK.set(true);
                        manager.save();
                        if (listener != null) {
                            listener.onClickPositive();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the setting unchanged. The listener is optional on both
                        // buttons.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClickNegative();
                        }
                    }
                }).create();

        if(dialog != null) {
            dialog.show(activity);
        }
    }

    public static void showShareConfirmDialog(final FragmentActivity activity,
                                              String message,
                                              DialogInterface.OnClickListener listener){
        if (activity == null) return;

        // Cancel has no listener, so only OK reports back to the caller.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();

        if (dialog != null) {
            dialog.show(activity);
        }
    }

    public static void showStudentConfirmAlert(final FragmentActivity activity, DialogInterface.OnClickListener listener) {
        if(activity == null) return;

        // The positive button runs the caller's verification listener; cancel has none.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON)
                .setTitle(R.string.alert_title_student_verification)
                .setMessage(R.string.alert_message_student_verification)
                .setPositiveButton(R.string.student_verify, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();

        if(dialog != null) {
            dialog.show(activity);
        }
    }

    public static void showStudentReConfirmAlert(final FragmentActivity activity,
                                                 DialogInterface.OnClickListener listener){
        if(activity == null) return;

        // Same shape as showStudentConfirmAlert, with the re-verification strings.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON)
                .setTitle(R.string.alert_title_student_reverification)
                .setMessage(R.string.alert_message_student_reverification)
                .setPositiveButton(R.string.student_verify, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();

        if(dialog != null) {
            dialog.show(activity);
        }
    }

    public static void showOfflineModeDownloadAlert(final FragmentActivity activity, String title, String message,
                                                    DialogInterface.OnClickListener listener) {
        // Same empty-title rule as showChoiceDialog. Save calls the listener; cancel has none.
        int type = (TextUtils.isEmpty(title) ? AlertMessageDialogFragment.TYPE_2_BUTTON : AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON);

        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(type)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, listener)
                .create();

        if(dialog != null) {
            dialog.show(activity);
        }
    }

    public static void showNotificationDialog(FragmentActivity activity, NotificationDialogFragment.Type type, boolean isCancelAble) {
        if (activity == null || type == null) return;

        // isCancelAble goes to the Builder. The fragment is held in a final local, so the delayed
        // runnable dismisses this same instance.
        final NotificationDialogFragment notificationDialogFragment = new NotificationDialogFragment.Builder(isCancelAble)
                .setType(type).create();
        notificationDialogFragment.show(activity);

        // The dismiss is scheduled with a delay of 900L, so the dialog closes without any user
        // input. The activity is wrapped in ActivityResponsable for the executor.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                notificationDialogFragment.dismiss();
            }
        }, new ActivityResponsable(activity), 900L);
    }

    /**
     * Market Reviews
     */

    public static void showMarketReviewAlert(final FragmentActivity activity) {
        // Three steps. Step 1 asks the user; Yes leads to step 2, which offers the store page or
        // later, and Not really leads to step 3, which offers help or close. The first display and
        // every button tap log an AnalysisManager event under v3_StoreReviewPopup, and each
        // handler dismisses its own dialog before it opens the next one.
        if(activity == null) return;

        // Step 1
        AnalysisManager.event("v3_StoreReviewPopup", "v3_DisplayPopup");
        showAlertWithTwoButtons(activity, R.string.alert_title_review_popup1, R.string.alert_message_review_popup1,
                                R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalysisManager.event("v3_StoreReviewPopup", "v3_Yes");
                        // Step 2
                        showAlertWithTwoButtons(activity, R.string.alert_title_review_popup2, R.string.alert_message_review_popup2,
                                                R.string.rate, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AnalysisManager.event("v3_StoreReviewPopup", "v3_RateLineMusic");
                                        // The app's own package name, so launchMarket opens this
                                        // app's store listing.
                                        String packageName = MusicApplication.getContext().getPackageName();
                                        ActivityStartHelper.launchMarket(activity, packageName);
                                    }
                                }, R.string.reviwe_later, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AnalysisManager.event("v3_StoreReviewPopup", "v3_Later");
                                    }
                                });
                    }
                },R.string.not_really, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalysisManager.event("v3_StoreReviewPopup", "v3_NotReally");
                        // Step 3
                        showAlertWithTwoButtons(activity, R.string.alert_title_review_popup3, R.string.alert_message_review_popup3,
                                R.string.view_help, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AnalysisManager.event("v3_StoreReviewPopup", "v3_ViewHelp");
                                        LineNoticeManager.getInstance().startHelp();
                                    }
                                }, R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AnalysisManager.event("v3_StoreReviewPopup", "v3_Close");
                                    }
                                });
                    }
                });
    }

    /**
     * Shared two-button dialog with a title (TYPE_TITLE_2_BUTTON); the caller's listeners must
     * dismiss it themselves.
     */
    private static void showAlertWithTwoButtons(final FragmentActivity activity, int titleResId, int messageResId,
                                                int positiveTextResId, DialogInterface.OnClickListener positiveListener,
                                                int negativeTextResId, DialogInterface.OnClickListener negativeListener) {
        if (activity == null) return;

        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(positiveTextResId, positiveListener)
                .setNegativeButton(negativeTextResId, negativeListener)
                .create();

        if(dialog != null) {
            dialog.show(activity);
        }
    }

}
