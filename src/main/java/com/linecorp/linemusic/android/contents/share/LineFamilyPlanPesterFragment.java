/*
 * Lets the user write a family-plan request message and post it to a LINE target, then closes the
 * hosting LineMessageWriteFragmentActivity once the server confirms the post. startPesterFragment
 * pushes this fragment onto the activity's stack with the share parameter and a screen name, and
 * restoreParam reads the parameter back. getReceiver and handleMessageShare read the target from
 * the host activity, which the picker opened by handleReceiverChoice fills in. The message is
 * posted as a mid/message map to the family-plan API, with a progress dialog shown.
 */
package com.linecorp.linemusic.android.contents.share;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareParameter;

import java.util.HashMap;
import java.util.Map;

public class LineFamilyPlanPesterFragment extends AbstractLineMessageWriteFragment{
    /**
     * Used as the stack tag when the fragment is pushed.
     */
    public static String TAG = "LineFamilyPlanPesterFragment";
    private ShareParameter shareParameter;
    /**
     * Does nothing if the activity cannot hold a fragment stack.
     */
    static void startPesterFragment(FragmentActivity fragmentActivity, @NonNull ShareParameter param){
        if (!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }
        Stackable.StackableAccessible accessible = (Stackable.StackableAccessible)fragmentActivity;
        Bundle args = new Bundle();
        // This key must match the one restoreParam reads.
        args.putSerializable("shareParameter", param);
        args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_ShareFamilyPlanTextLayer"));
        AppHelper.pushStack(accessible, TAG, LineFamilyPlanPesterFragment.class, args, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        shareParameter = (ShareParameter) bundle.getSerializable("shareParameter");
    }

    @Override
    protected String getTitle() {
        return ResourceHelper.getString(R.string.navi_share);
    }

    @Override
    protected String getThumbnailTitle() {
        return ResourceHelper.getString(R.string.share_family_info_title);
    }

    @Override
    protected String getThumbnailSubTitle() {
        return ResourceHelper.getString(R.string.share_family_info_sub);
    }

    @Override
    protected String getReceiver() {
        // Returns null when the host is not the message-writing activity or no target has been
        // chosen yet.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof LineMessageWriteFragmentActivity) {
            LineMessageWriteFragmentActivity.ShareTarget target = ((LineMessageWriteFragmentActivity) fragmentActivity).getSelectedTarget();
            if (target == null) {
                return null;
            }
            return target.name;
        }
        
        return null;
    }

    @Override
    protected CharSequence getEditTextHint() {
        return ResourceHelper.getString(R.string.share_family_input_content);
    }

    @Override
    protected String getLabel() {
        // Dereferences shareParameter, so restoreParam must already have stored a non-null
        // parameter.
        return shareParameter.analysisLabel;
    }

    @Override
    protected void restoreThumbnailImage(ImageView itemTrackImage) {
        itemTrackImage.setImageResource(R.drawable.ic_launcher);
    }

    @Override
    protected void handleMessageShare(String content) {

        FragmentActivity fragmentActivity = getActivity();
        if (!(fragmentActivity instanceof LineMessageWriteFragmentActivity)) {
            return;
        }
        LineMessageWriteFragmentActivity.ShareTarget target = ((LineMessageWriteFragmentActivity) fragmentActivity).getSelectedTarget();
        if (target == null) {
            return;
        }
        // An empty message is replaced with the default family-plan text, so submitting an empty
        // field still sends something.
        if (TextUtils.isEmpty(content)) {
            content = ResourceHelper.getString(R.string.share_family_default_text);
        }
        // The request body holds exactly two entries: the target's mid and the message text.
        Map<String, Object> map = new HashMap<>();
        map.put("mid", target.mid);
        map.put("message", content);

        ApiParam apiParam = new ApiParam
                .Builder(ApiRaw.POST_FAMILY_PLAN_PESTER)
                .setFragment(this)
                .setContent(map)
                .create();
        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(DataParam dataParam, @Nullable Object object) {
                super.onResult(dataParam, object);
                // The screen closes only on a BooleanResponse whose result is true; any other
                // response leaves the user on this screen.
                if (!(object instanceof BooleanResponse)) {
                    return;
                }
                boolean result = ((BooleanResponse)object).result;
                if (!result) {
                    return;
                }
                FragmentActivity fragmentActivity = LineFamilyPlanPesterFragment.this.getActivity();
                if (!(fragmentActivity instanceof LineMessageWriteFragmentActivity)) {
                    return;
                }
                // RESULT_OK goes back to the caller that started the activity with the FAMILY_PLAN
                // request code.
                fragmentActivity.setResult(Activity.RESULT_OK);
                fragmentActivity.finish();
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception exception) {
                super.onFail(dataParam, exception);
            }
        };
        // Shows a progress dialog in the music dialog theme while the post is in flight.
        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(this, null, false, R.style.MusicDialogTheme);
        DataProvider.query(new ApiAccess(), apiParam, listener, progressParam, null);
    }

    @Override
    protected void handleReceiverChoice() {

        // A fresh parameter is built instead of reusing the received one. Its label comes from
        // this screen's name, or is empty when there is no screen name.
        ShareParameter param = new ShareParameter();
        param.showBackButton = true;
        AnalysisManager.ScreenName screenName = getScreenName();
        param.analysisLabel = screenName == null ? "" : screenName.name;
        // Opens the chat picker in FAMILY_PLAN mode; a tap on a group there stores the target on
        // this activity and pops back here.
        LineChatPagerFragment.startFragment(getActivity(), param, LineMessageType.FAMILY_PLAN);
    }

    @Override
    protected String getCategory() {
        return "v3_ShareFamilyPlanTextLayer";
    }

    /**
     * Caps the input field at 200, as enforced by the base write fragment.
     */
    @Override
    protected int getInputLimit() {
        return 200;
    }
}
