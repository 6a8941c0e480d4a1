/*
 * Hosts the LINE message-writing flow in its own activity. The start methods pack the share
 * parameter, the message type and an optional preselected target into the intent, restoreParam
 * unpacks them, and onCreate pushes either the family-plan fragment or the timeline fragment. The
 * activity keeps the selected ShareTarget, which the group picker writes and the family-plan
 * fragment reads. Back presses pop stacked fragments before they log a close event and leave, and
 * starting and finishing both use the short fade animations.
 */
package com.linecorp.linemusic.android.contents.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;

public class LineMessageWriteFragmentActivity  extends AbstractFragmentActivity {

    /**
     * Intent extra keys shared by startActivityForResult and restoreParam; the two must use the
     * same strings.
     */
    private static String shareParameterKey = "shareParameter";
    private static String lineMessageTypeKey = "lineMessageType";
    private static String shareTargetKey = "shareTarget";
    private ShareParameter shareParam;
    private LineMessageType messageType;
    private ShareTarget selectedTarget;

    public static void startActivityForResult(FragmentActivity fragmentActivity,
            ShareParameter param, LineMessageType messageType) {
        // Starts without a preselected target, so the target stays null until the picker sets one.
        startActivityForResult(fragmentActivity, param, messageType, null);
    }
    public static void startActivityForResult(FragmentActivity fragmentActivity,
            ShareParameter param, LineMessageType messageType, ShareTarget target) {
        // A null activity makes this a no-op.
        if (fragmentActivity == null) {
            return;
        }
        Intent intent = IntentHelper.buildExplicit(LineMessageWriteFragmentActivity.class);
        intent.putExtra(shareParameterKey, param);
        intent.putExtra(lineMessageTypeKey, messageType);
        intent.putExtra(shareTargetKey, target);
        // messageType must not be null, because its requestCode is read here; the caller receives
        // the result under that code.
        AbstractFragmentActivity.startActivityForResult(fragmentActivity, intent, messageType.requestCode);
        fragmentActivity.overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
    }

    @Override
    public void restoreParam(@NonNull Intent intent) {
        shareParam = (ShareParameter)intent.getSerializableExtra(shareParameterKey);
        messageType = (LineMessageType)intent.getSerializableExtra(lineMessageTypeKey);
        selectedTarget = (ShareTarget)intent.getSerializableExtra(shareTargetKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any message type other than FAMILY_PLAN, including null, opens the timeline fragment.
        if (messageType == LineMessageType.FAMILY_PLAN) {
            LineFamilyPlanPesterFragment.startPesterFragment(LineMessageWriteFragmentActivity.this, shareParam);
        } else {
            LineTimelineFragment.startFragment(LineMessageWriteFragmentActivity.this, shareParam);
        }
    }

    /////////////////////////////////////// life cycle methods dummy

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade is applied after finish so that closing matches the opening transition.
        overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
    }

    @Override
    public void onBackPressed() {
        // Back presses flagged as abuse by EventUtils are dropped.
        if (EventUtils.isAbuseRequest()) {
            return;
        }

        if (performBackKeyEvent()) {
            JavaUtils.log("AbstractFragmentActivity", "onBackPressed({0}) - backPressed is consumed.", IDENTITY_HASHCODE);
            return;
        }
        // With more than one stacked fragment, for example the group picker over the family-plan
        // fragment, back pops one fragment and keeps the activity open.
        if (AppHelper.getStackCount(this) > 1) {
            AppHelper.popStack(this, false);
            return;
        }

        // The close event's category depends on the message type; shareParam must be non-null here
        // because its label is read.
        AnalysisManager.event(messageType == LineMessageType.FAMILY_PLAN ?
                        "v3_ShareFamilyPlanTextLayer" : "v3_ShareOnTimelineLayer",
                "v3_Close", shareParam.analysisLabel);
        super.onBackPressed();
    }

    public ShareParameter getShareParam() {
        return shareParam;
    }

    /**
     * Called by the group tab when the user picks a group; the family-plan fragment reads the
     * value afterwards.
     */
    public void setSelectedTarget(ShareTarget selectedTarget) {
        this.selectedTarget = selectedTarget;
    }
    public ShareTarget getSelectedTarget() {
        return selectedTarget;
    }

    @Override
    public int getContainerId(@Nullable Stackable stackable) {
        return R.id.stack_container_layout;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.v3_stackable_fragment_layout;
    }

    /**
     * Serializable so that it can travel as an intent extra alongside the share parameter.
     */
    public static class ShareTarget implements Serializable {
        private static final long serialVersionUID = -8516621621025313708L;
        public String mid;
        public String name;
        public ShareTarget(String mid, String name) {
            this.mid = mid;
            this.name = name;
        }
    }
}
