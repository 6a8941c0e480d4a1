package com.linecorp.linemusic.android.contents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.linecorp.linemusic.android.helper.IntentHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: a service bound as the app binds it, and a screen found in the
 * fragment tree.
 */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Creates the service and hands its binder to the app's own explicit intent for it. */
    public static void bind(Class<? extends Service> type) {
        // The service is built from the intent the app itself uses, so its binder is registered
        // under exactly the intent and component the app binds with.
        final Intent intent = IntentHelper.buildExplicit(type);
        final Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    /** The first fragment of the type, searched depth first through the child fragments. */
    public static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        // Depth first in order: a fragment is checked before its children, so an outer match wins
        // over one nested in it. Null when nothing matches, an empty manager included.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            final F child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
