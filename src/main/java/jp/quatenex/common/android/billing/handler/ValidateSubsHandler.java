/*
 * Runs one subscription validation request: it fetches the validation action from the request's
 * plugin, optionally starts a localized progress indicator, and passes the request to the action
 * with a callback. Both the missing-action path and the action's completion go through
 * finishValidation. finishValidation stops progress, delivers a result to the caller's listener
 * and disposes the handler, in that order.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public class ValidateSubsHandler extends BillingHandler {

    public static BillingLog log = new BillingLog("billing");

    SubscriptionValidationListener listener;
    SubscriptionValidationRequest request;

    public ValidateSubsHandler(Context context, final SubscriptionValidationListener listener, SubscriptionValidationRequest request) {
        super(context);
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void execute() {
        post(new Runnable(){
            public void run() {
                SubscriptionValidationAction subscriptionValidationAction = request.pg.getPlugin().getSubscriptionValidationAction();
                if (subscriptionValidationAction == null) {
                    log.debug("subscriptionValidationAction null");
                    // When the plugin has no validation action, this path yields error 1/1 before
                    // any progress is shown.
                    BillingError error = new BillingError(1, 1, request.pg + " Subscription Action error");
                    finishValidation(new SubscriptionValidationResult(error));
                    return;
                }

                if (request.progress) {
                    Messages messages = MessagesFactory.getMessages(LocaleFlag.getInstance(request.locale));
                    // The progress text is the restore-progress message, since no separate
                    // validation message is read here.
                    startProgress(context, messages.getRestoreProgress());
                } else {
                    log.debug("progress not use");
                }

                // BillingRestoreListener here is this class's own inner type, which forwards
                // completion to finishValidation.
                subscriptionValidationAction.validation(context, new BillingRestoreListener(), request);
            }
        });
    }

    private void finishValidation(SubscriptionValidationResult result) {
        log.debug("Subs Validation Handler onFinish");
        stopProgress();
        // A null result becomes error 5/99, so the listener never receives null.
        if (result == null) {
            BillingError error = new BillingError(5, 99, "ValidationResult_null");
            result = new SubscriptionValidationResult(error);
        }
        listener.onValidationResult(result);
        dispose();
    }

    /**
     * Non-static inner class, so each instance is bound to the handler that created it and reaches
     * that handler's listener and progress state through finishValidation.
     */
    public class BillingRestoreListener implements SubscriptionValidationAction.ValidationActionListener {

        public void onFinishValidation(SubscriptionValidationResult result) {
            finishValidation(result);
        }

    }

}
