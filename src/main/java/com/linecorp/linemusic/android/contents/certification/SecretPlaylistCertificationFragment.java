/*
 * Gates entry to a secret playlist behind a code. On the first onStart it asks the server whether
 * the playlist in the restored certification is already accessible. If it is, the playlist end
 * screen opens; otherwise the keyboard appears so the user can type a code. handleDone sends that
 * code to one of two endpoints, chosen by whether a ticketId is present, and opens the playlist
 * from the server's answer. Failures show a confirm dialog whose button either pops this screen or
 * reopens the keyboard. restoreParam must fill certification before onStart or handleDone run,
 * since both read its fields.
 */
package com.linecorp.linemusic.android.contents.certification;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.SecretPlaylistAccessible;
import com.linecorp.linemusic.android.model.playlist.SecretPlaylistAccessibleResponse;
import com.linecorp.linemusic.android.model.playlist.SecretPlaylistInfo;
import com.linecorp.linemusic.android.model.playlist.SecretPlaylistInfoResponse;
import com.linecorp.linemusic.android.model.ErrorType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SecretPlaylistCertificationFragment extends AbstractCertificationFragment {
    public static final String TAG = "SecretPlaylistCertificationFragment";

    /**
     * Arguments passed to the fragment through its Bundle, which is why this is Serializable.
     * secretPlaylistId names the playlist to unlock. A null or empty ticketId makes handleDone use
     * the endpoint that takes only the playlist id.
     */
    public static class SecretPlaylistCertification implements Serializable {
        private static final long serialVersionUID = -2567897302895239162L;

        public String secretPlaylistId;
        public String ticketId;

        public SecretPlaylistCertification(String secretPlaylistId,
                                           String ticketId) {
            this.secretPlaylistId = secretPlaylistId;
            this.ticketId = ticketId;
        }
    }

    /**
     * Set only by restoreParam; checkAccessible and handleDone read its fields without a null
     * check.
     */
    private SecretPlaylistCertification certification;

    /**
     * Never reset in this class and not saved to the Bundle, so a recreated fragment instance
     * checks accessibility again.
     */
    private boolean accessibleChecked;

    /**
     * Pushes this screen onto the host activity's stack. Returns silently, opening nothing, when
     * the activity is not a StackableAccessible or certification is null.
     */
    public static void startFragment(FragmentActivity fragmentActivity,
                                     SecretPlaylistCertification certification) {
        if (!(fragmentActivity instanceof Stackable.StackableAccessible) || certification == null)
            return;

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) fragmentActivity;

        Bundle bundle = new Bundle();
        // This key must match the one restoreParam reads back.
        bundle.putSerializable("secretPlaylistCertification", certification);

        AppHelper.pushStack(
                stackableAccessible, TAG, SecretPlaylistCertificationFragment.class, bundle, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        // When the key is absent, certification keeps its previous value.
        if (bundle.containsKey("secretPlaylistCertification")) {
            this.certification = (SecretPlaylistCertification) bundle.getSerializable("secretPlaylistCertification");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on the first start only, so returning to this screen does not ask the server
        // again whether the playlist is already accessible.
        if (!accessibleChecked) {
            accessibleChecked = true;
            checkAccessible();
        }
    }

    // check secret playlist
    private void checkAccessible() {
        // create api param
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.GET_SECRET_PLAYLIST_ACCESSIBLE)
                .setAllErrorSkip(true)
                .setPath(certification.secretPlaylistId)
                .setFragment(this)
                .create();

        // create result listener
        DataProvider.OnResultListener resultListener
                = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object data) {
                super.onResult(param, data);

                // Any other payload type is treated as not accessible and falls back to code
                // entry.
                if (!(data instanceof SecretPlaylistAccessibleResponse)) {
                    // try certification
                    showKeyboard();
                    return;
                }

                SecretPlaylistAccessible result = ((SecretPlaylistAccessibleResponse) data).result;
                if (result == null || !result.accessible) {
                    // try certification
                    showKeyboard();
                    // The title is set whenever a result exists, so it shows even when the
                    // playlist still needs a code.
                    if (result != null) {
                        setTitle(result.title);
                    }
                } else {
                    // Already accessible: code entry is skipped and the playlist end screen opens
                    // with the id from the certification.
                    setTitle(result.title);
                    hideKeyboard();
                    openPlaylistEnd(certification.secretPlaylistId);
                }
            }

            // A failed accessibility check, unlike a rejected code, offers no retry here, because
            // the dialog button always pops this screen.
            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                final ErrorType errorType = ExceptionHelper.getErrorType(e);
                String message = ExceptionHelper.getMessage(e);
                // Network errors get a fixed localized message in place of the exception's own
                // text.
                if (ErrorType.NETWORK_ERROR == errorType) {
                    message = ResourceHelper.getString(
                            R.string.alert_title_unavailable_network);
                }

                AlertDialogHelper.showConfirmDialog(
                        getActivity(),
                        null,
                        message,
                        false,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goBack();
                    }
                });
            }
        };
        // create progress param
        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(
                this, null, false, R.style.MusicAppTheme);
        // query!
        DataProvider.query(new ApiAccess(), apiParam, resultListener, progressParam, null);
    }

    /**
     * There is no fixed title; checkAccessible sets it from the server's result instead.
     */
    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Sends the entered code as the authorizeCode body field. The endpoint and path depend on
     * ticketId. With ticketId null or empty, it uses PUT_SECRET_PLAYLIST_SPONSOR with path
     * (secretPlaylistId). With ticketId "abc", it uses PUT_SECRET_PLAYLIST_SPONSOR_TICKET with
     * path (secretPlaylistId, "abc").
     */
    @Override
    protected void handleDone(String input) {
        Map<String, String> content = new HashMap<>(1);
        content.put("authorizeCode", input);

        String secretPlaylistId = certification.secretPlaylistId;
        String ticketId = certification.ticketId;

        boolean hasntTicketId = TextUtils.isEmpty(ticketId);

        ApiRaw apiRaw
                = hasntTicketId ? ApiRaw.PUT_SECRET_PLAYLIST_SPONSOR
                : ApiRaw.PUT_SECRET_PLAYLIST_SPONSOR_TICKET;

        // create api param
        ApiParam.Builder apiParamBuilder
                = new ApiParam.Builder(apiRaw);
        apiParamBuilder.setAllErrorSkip(true);
        apiParamBuilder.setContent(content);
        apiParamBuilder.setFragment(this);

        // The path arguments must line up with the endpoint chosen above: one argument for the
        // plain endpoint, two for the ticket one.
        if (hasntTicketId) {
            apiParamBuilder.setPath(secretPlaylistId);
        } else {
            apiParamBuilder.setPath(secretPlaylistId, ticketId);
        }

        ApiParam apiParam = apiParamBuilder.create();

        // create result listener
        DataProvider.OnResultListener resultListener
                = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object data) {
                super.onResult(param, data);

                // A response of another type, or one with a null result, does nothing and leaves
                // the screen as it is.
                if (!(data instanceof SecretPlaylistInfoResponse)) {
                    return;
                }

                SecretPlaylistInfoResponse response = (SecretPlaylistInfoResponse) data;
                if (response.result == null) {
                    return;
                }

                final SecretPlaylistInfo result = response.result;
                hideKeyboard();
                // Opens the playlist by the id the server returned, not the one in certification.
                openPlaylistEnd(result.secretPlaylistId);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                // Captured as final so the dialog's click handler can read it later.
                final ErrorType errorType = ExceptionHelper.getErrorType(e);
                final String message = ExceptionHelper.getMessage(e);

                AlertDialogHelper.showConfirmDialog(
                        getActivity(),
                        null,
                        message,
                        false,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // case of exceed ticket count
                        if (errorType == ErrorType.SPONSOR_TICKET_EXCEED_TRIAL_COUNT) {
                            goBack();
                        } else {
                            // Every other error reopens the keyboard so the user can try another
                            // code.
                            showKeyboard();
                        }
                    }
                });
            }
        };
        // create progress param
        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(
                this, null, false, R.style.MusicAppTheme);

        // query!
        DataProvider.query(new ApiAccess(), apiParam, resultListener, progressParam, null);
    }

    /**
     * Assumes the host activity is a StackableAccessible, which startFragment requires before it
     * pushes this screen.
     */
    private void goBack() {
        AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
    }

    // start playlist end fragment
    private void openPlaylistEnd(String playlistId) {
        // Builds a minimal Playlist in which the id is the only value supplied by this screen; the
        // other constructor arguments are fixed literals.
        Playlist playlist = new Playlist(
                playlistId, null, null, null, false, 0, null, null, "t", true, null, 0,
                0L, null, null, false, "S");

        // Opens the playlist end screen tagged with a screen name for AnalysisManager.
        PlaylistEndFragment.startFragment(
                getActivity(),
                playlist,
                new AnalysisManager.ScreenName("v3_PlaylistEnd_SecretPlaylistEnd"));
    }
}
