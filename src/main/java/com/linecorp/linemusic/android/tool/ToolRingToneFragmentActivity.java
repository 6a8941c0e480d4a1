/*
 * A tool screen that shows a ringtone layout and, on the generate button, hands ring-tone
 * generation to the disk executor so it does not run inline on the calling thread; the play and
 * stop handlers and generateRingTone have empty bodies, and no intent extras are read.
 */
package com.linecorp.linemusic.android.tool;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;

public class ToolRingToneFragmentActivity extends AbstractFragmentActivity {

    public static final String   TAG               = "ToolFragmentActivity";

    /**
     * Builds an explicit intent for this activity and passes it to the inherited
     * startActivity(Context, Intent) overload.
     */
    public static void startActivity(Context context) {
        startActivity(context, new Intent(context, ToolRingToneFragmentActivity.class));
    }

    @Override
    protected void restoreParam(@NonNull Intent intent) {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.tool_ringtone_activityfragment;
    }

    @Override
    public int getContainerId(@Nullable Stackable stackable) {
        return 0;
    }

    /**
     * Public with a single View parameter, the shape android:onClick handlers need; the work is
     * queued on ExecutorPool.DISK rather than run on the UI thread.
     */
    public void onClickGenerateRingTone(View view) {
        ExecutorPool.DISK.execute(new Runnable() {
            @Override
            public void run() {
                generateRingTone();
            }
        });
    }

    public void onClickRingTonePlay(View view) {

    }

    public void onClickRingBackTonePlay(View view) {
    }

    public void onClickFullTrackPlay(View view) {

    }

    public void onClickStop(View view) {

    }

    private void generateRingTone() {

    }
}
