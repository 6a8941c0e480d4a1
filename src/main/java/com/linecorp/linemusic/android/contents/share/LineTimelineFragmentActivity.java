/*
 * Hosts the timeline-share flow and holds its state for the fragments inside it.
 * startActivityForResult puts a ShareParameter into the intent, and restoreParam reads it back.
 * onCreate then opens LineTimelineFragment with that value. Fragments read the parameter through
 * getShareParam and record the chosen group with setSelectedGroup. The back key is handled in
 * order: the handler is consumed first, then a fragment is popped, and only at the last stack
 * entry is a close event logged and the activity finished.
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
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.model.share.ShareTopGroup;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

public class LineTimelineFragmentActivity extends AbstractFragmentActivity {

    /**
     * The same key is used to write the extra and to read it back in restoreParam.
     */
    private static String shareParameterKey = "shareParameter";

    private ShareParameter shareParam;
    private ShareTopGroup selectedGroup;

    public static void startActivityForResult(FragmentActivity fragmentActivity, ShareParameter shareParam) {
        Intent intent = IntentHelper.buildExplicit(LineTimelineFragmentActivity.class);
        intent.putExtra(shareParameterKey, shareParam);

        // The result returns to fragmentActivity under request code 8007.
        AbstractFragmentActivity.startActivityForResult(fragmentActivity, intent, 8007);
    }

    @Override
    protected void restoreParam(@NonNull Intent intent) {
        // The ShareParameter travels as a Serializable extra.
        shareParam = (ShareParameter) intent.getSerializableExtra(shareParameterKey);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.v3_line_timeline_fragmentactivity;
    }

    @Override
    public int getContainerId(@Nullable Stackable stackable) {
        return R.id.stack_container_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate and passes whatever shareParam holds at that point to the
        // first fragment.
        LineTimelineFragment.startFragment(this, shareParam);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When EventUtils.isAbuseRequest() returns true, the press is ignored entirely.
        if (!EventUtils.isAbuseRequest()) {
            if (performBackKeyEvent()) {
                // BackKey를 처리한 경우, fragment를 pop하지 않는다.
                JavaUtils.log("AbstractFragmentActivity", "onBackPressed({0}) - backPressed is consumed.", IDENTITY_HASHCODE);
            } else {
                // 더이상 Pop 할 Stack이 없는 경우 Activity를 종료한다
                if (AppHelper.getStackCount(this) > 1) {
                    // 현재 stack에서 Fragment를 pop한다.
                    AppHelper.popStack(this, false);
                } else {
                    // Logged only when the last stack entry is being left, tagged with
                    // shareParam.analysisLabel.
                    GAManager.GA.send("v3_ShareOnTimelineLayer", "v3_Close", shareParam.analysisLabel);
                    super.onBackPressed();
                }
            }
        }
    }

    public ShareParameter getShareParam() {
        return shareParam;
    }

    /**
     * The selected group lives only in this field, so it survives fragment pops. Nothing here
     * writes it to savedInstanceState.
     */
    public void setSelectedGroup(ShareTopGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public ShareTopGroup getSelectedGroup() {
        return selectedGroup;
    }
}
