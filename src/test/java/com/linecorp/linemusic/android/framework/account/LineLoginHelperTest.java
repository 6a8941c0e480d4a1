/*
 * Feeds hand-built sign-in results to LineLoginHelper.dispatchOnActivityResult as an activity
 * result code plus Intent, and checks the LoginModel it returns. Two static builders do the setup:
 * one wraps a LineLoginResult in an Intent, the other makes a signed-in result from a token and a
 * user id. Each test then reads isSuccess, the token, the id or the failure message. Robolectric
 * runs the tests, so the expected messages can be read from the app's string resources through
 * ResourceHelper.
 */
package com.linecorp.linemusic.android.framework.account;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * How a sign-in's answer becomes the app's login model: a token and a user id make a success; a
 * cancel gets the "not allowed" message; anything short of both, or a failed activity, the
 * default failure.
 */
@RunWith(RobolectricTestRunner.class)
public class LineLoginHelperTest {

    /**
     * The result goes under the "authentication_result" extra, and the success case shows the
     * helper finds it there.
     */
    private static Intent answer(LineLoginResult result) {
        return new Intent().putExtra("authentication_result", result);
    }

    /**
     * The profile carries userId and the credential carries token; the display name and the
     * token's two long values are fixed and never asserted.
     */
    private static LineLoginResult signedIn(String token, String userId) {
        return new LineLoginResult(new LineProfile(userId, "name"),
                new LineCredential(new LineAccessToken(token, 1000L, 0L)));
    }

    @Test
    public void tokenAndUserIdMakeASuccessfulLogin() {
        // RESULT_OK with token "t0" and user "U1" must give a success that carries both values
        // unchanged.
        LineLoginHelper.LoginModel model = LineLoginHelper.dispatchOnActivityResult(Activity.RESULT_OK, answer(signedIn("t0", "U1")));
        assertTrue(model.isSuccess());
        assertEquals("t0", model.getAccessToken());
        assertEquals("U1", model.getId());
    }

    @Test
    public void cancelAndMissingPartsAndFailedActivityAreFailures() {
        // The expected texts are read from resources when the test runs, so a wording change in
        // the strings needs no test change.
        final String disallowed = ResourceHelper.getString(R.string.alert_message_login_fail_for_line_disallowed);
        final String failure = ResourceHelper.getString(R.string.alert_message_login_fail_default);

        // A CANCEL response code gets the disallowed message, not the default one, even though the
        // activity result is RESULT_OK.
        LineLoginHelper.LoginModel cancelled = LineLoginHelper.dispatchOnActivityResult(Activity.RESULT_OK,
                answer(new LineLoginResult(LineApiResponseCode.CANCEL, new LineApiError("cancelled"))));
        assertFalse(cancelled.isSuccess());
        assertEquals(disallowed, cancelled.getExceptionMessage());

        // A valid token with an empty user id counts as incomplete and falls to the default
        // failure.
        LineLoginHelper.LoginModel noUser = LineLoginHelper.dispatchOnActivityResult(Activity.RESULT_OK, answer(signedIn("t0", "")));
        assertFalse(noUser.isSuccess());
        assertEquals(failure, noUser.getExceptionMessage());

        // RESULT_CANCELED gives the default failure even though the Intent holds a complete
        // sign-in, so here the result code alone decides.
        LineLoginHelper.LoginModel activityFailed = LineLoginHelper.dispatchOnActivityResult(Activity.RESULT_CANCELED, answer(signedIn("t0", "U1")));
        assertFalse(activityFailed.isSuccess());
        assertEquals(failure, activityFailed.getExceptionMessage());
    }
}
