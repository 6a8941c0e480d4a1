/*
 * Pushes a screen onto the activity's stack that submits an authorize code for one sponsor ticket,
 * identified by the ticketId inside a serializable SponsorCertification argument. When the screen
 * starts without a title, it first requests the ticket's verification data. A successful lookup
 * stores the returned title. A returned error message, or a failed request, is shown in a dialog
 * and then the screen pops after a short delay. handleDone sends its keyword as "authorizeCode" in
 * a PUT for the same ticket. The server message is then shown and the screen pops, except that an
 * invalid-coupon error brings the keyboard back. The certification field is the shared state:
 * restoreParam fills it, loadSponsorTicket writes its title, and getTitle and both requests read
 * it.
 */
package com.linecorp.linemusic.android.contents.certification;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.sponsor.SponsorTicket;
import com.linecorp.linemusic.android.model.sponsor.SponsorTicketResponse;
import com.linecorp.linemusic.android.model.ticket.Message;
import com.linecorp.linemusic.android.model.ticket.MessageResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SponsorTicketCertificationFragment extends AbstractCertificationFragment {
    public static final String TAG = "SponsorTicketCertificationFragment";

    /**
     * Set only by restoreParam from the launch arguments; onStart, getTitle, loadSponsorTicket and
     * handleDone all dereference it, so the fragment must be launched with the
     * "sponsorTicketCertification" argument that startFragment supplies.
     */
    private SponsorCertification certification = null;

    /**
     * Does nothing when the activity cannot host stacked fragments or no certification is given;
     * otherwise the certification goes into the arguments under the same key restoreParam reads
     * back.
     */
    public static void startFragment(FragmentActivity fragmentActivity, SponsorCertification certification) {
        if (!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }

        if (certification == null) {
            return;
        }

        Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) fragmentActivity;

        Bundle args = new Bundle();
        args.putSerializable("sponsorTicketCertification", certification);

        AppHelper.pushStack(accessible, TAG, SponsorTicketCertificationFragment.class, args, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle args) {
        // If the key is absent, certification keeps its current value, which is null on a fresh
        // instance.
        if (args.containsKey("sponsorTicketCertification")) {
            certification = (SponsorCertification) args.getSerializable("sponsorTicketCertification");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a null or empty title triggers the lookup, so a caller that already supplied a
        // title skips the verification request entirely.
        if (TextUtils.isEmpty(certification.sponsorTicketTitle)) {
            loadSponsorTicket();
        }
    }

    private void loadSponsorTicket() {
        // The ticketId is the request path, and the request is tied to this fragment through
        // setFragment.
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.GET_SPONSOR_TICKET_VERIFICATION)
                .setHost(Environments.S_V_H)
                .setAllErrorSkip(true)
                .setPath(certification.ticketId)
                .setFragment(this)
                .create();

        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object result) {
                super.onResult(param, result);

                // An unexpected result type or a missing inner result is not treated as an error:
                // the keyboard is shown and the title stays as it was.
                if (!(result instanceof SponsorTicketResponse)) {
                    showKeyboard();
                    return;
                }

                SponsorTicket response = ((SponsorTicketResponse) result).result;
                if (response == null) {
                    showKeyboard();
                    return;
                }

                // A non-empty errorMsg inside a successful response is handled like a failure: the
                // message is shown and confirming it leaves the screen.
                String errorMsg = response.errorMsg;
                if (!TextUtils.isEmpty(errorMsg)) {
                    AlertDialogHelper.showConfirmDialog(getActivity(), null, errorMsg, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            popStackDelayed();
                        }
                    });

                    return;
                }

                String title = response.title;
                // Writing the title into certification makes getTitle return it and keeps a later
                // onStart from loading again.
                certification.sponsorTicketTitle = title;
                setTitle(title);

                showKeyboard();
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                // The dialog text comes from the exception through ExceptionHelper, and confirming
                // it leaves the screen the same way as a server-side error message.
                String msg = ExceptionHelper.getMessage(e);

                AlertDialogHelper.showConfirmDialog(getActivity(), null, msg, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        popStackDelayed();
                    }
                });
            }

            // Posts the pop with a 300 ms delay, passing a FragmentResponsable for this fragment.
            // The activity is read again when the runnable runs, and the pop is skipped if that
            // activity cannot host stacked fragments.
            private void popStackDelayed() {
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof Stackable.StackableAccessible) {
                            Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) fragmentActivity;
                            AppHelper.popStack(accessible, false);
                        }
                    }
                }, new FragmentResponsable(SponsorTicketCertificationFragment.this), 300L);
            }
        };

        // Both requests in this class build the same progress parameters: this fragment plus the
        // MusicDialogTheme style.
        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(this, null, false, R.style.MusicDialogTheme);

        DataProvider.query(new ApiAccess(), apiParam, resultListener, progressParam, null);
    }

    @Override
    protected String getTitle() {
        // Null or empty until a title is passed in at launch or loadSponsorTicket succeeds.
        return certification.sponsorTicketTitle;
    }

    @Override
    protected void handleDone(String searchKeyword) {
        // The map holds exactly one entry, so it is sized for one; the keyword becomes the request
        // body's authorizeCode.
        Map<String, Object> params = new HashMap<>(1);
        params.put("authorizeCode", searchKeyword);

        ApiParam apiParam = new ApiParam.Builder(ApiRaw.PUT_SPONSOR_TICKET)
                .setHost(Environments.S_V_H)
                .setAllErrorSkip(true)
                .setContent(params)
                .setPath(certification.ticketId)
                .setFragment(this)
                .create();

        SimpleOnResultListener onResultListener = new SimpleOnResultListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(DataParam param, Object result) {
                super.onResult(param, result);

                // Any other result type shows nothing and leaves the screen open, as does a
                // response without a result.
                if (!(result instanceof MessageResponse)) {
                    return;
                }

                MessageResponse response = (MessageResponse) result;
                if (response == null || response.result == null) {
                    return;
                }

                // The generic result is cast to Message, which is why the method suppresses
                // unchecked warnings.
                final String msg = ((Message) response.result).message;

                // On success the server message is shown and confirming it pops the stack at once,
                // without the delay used by the lookup path.
                AlertDialogHelper.showConfirmDialog(getActivity(), null, msg, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof Stackable.StackableAccessible) {
                            Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) fragmentActivity;
                            AppHelper.popStack(accessible, false);
                        }
                    }
                });
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                // The error type is captured before the dialog opens so that the click handler can
                // choose between retrying and leaving.
                final ErrorType errorType = ExceptionHelper.getErrorType(e);

                String msg = ExceptionHelper.getMessage(e);

                AlertDialogHelper.showConfirmDialog(getActivity(), null, msg, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // For an invalid coupon the screen stays open and the keyboard is shown
                        // again through the main-thread executor, tied to this fragment, so
                        // another code can be entered; every other error pops the stack.
                        if (errorType == ErrorType.SPONSOR_TICKET_INVALID_COUPON) {
                            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                                @Override
                                public void run() {
                                    showKeyboard();
                                }
                            }, new FragmentResponsable(SponsorTicketCertificationFragment.this));
                            return;
                        }

                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof Stackable.StackableAccessible) {
                            Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) fragmentActivity;
                            AppHelper.popStack(accessible, false);
                        }
                    }
                });
            }
        };

        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(this, null, false, R.style.MusicDialogTheme);

        DataProvider.query(new ApiAccess(), apiParam, onResultListener, progressParam, null);
    }

    /**
     * Serializable so it can travel in the launch Bundle; the fixed serialVersionUID keeps the
     * serialized form stable. ticketId is used as the request path for both calls.
     * sponsorTicketTitle may be null and is overwritten in place once the lookup returns a title.
     */
    public static class SponsorCertification implements Serializable {
        private static final long serialVersionUID = -2567897302895239162L;

        public String ticketId;
        public String sponsorTicketTitle;

        public SponsorCertification(String ticketId, String sponsorTicketTitle) {
            this.ticketId = ticketId;
            this.sponsorTicketTitle = sponsorTicketTitle;
        }
    }
}
