package com.linecorp.linemusic.android.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.Stackable;

/**
 * Hosts the developer tool screen (ToolFragment) in its own fragment stack.
 */
public class ToolFragmentActivity extends AbstractFragmentActivity {

    public static final String TAG = "ToolFragmentActivity";

    /**
     * Entry point for the screens that open the tool (the service info item of About).
     */
    public static final class App {
        /**
         * Only the static run is used, so there are no instances.
         */
        private App() {
        }

        public static void run(@Nullable Context context) {
            // With a null context, run does nothing.
            if (context == null) {
                return;
            }
            startActivity(context, new Intent(context, ToolFragmentActivity.class));
        }
    }

    /**
     * The tool screen reads nothing from its intent.
     */
    @Override
    protected void restoreParam(@NonNull Intent intent) {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.tool_fragmentactivity;
    }

    @Override
    public int getContainerId(@Nullable Stackable stackable) {
        // Every stackable is placed in the same container, whichever it is.
        return R.id.stack_container_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            ToolFragment.startFragment(this);
        }
    }
}
