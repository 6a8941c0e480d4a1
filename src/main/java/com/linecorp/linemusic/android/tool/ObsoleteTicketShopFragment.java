/*
 * Opens the legacy ticket shop screen by pushing this fragment onto the host activity's stack, and
 * hands its lifecycle to the ObsoleteTicketShopModelViewController held in a field. The fragment
 * builds no view of its own, reads no launch parameters and handles no back events, so the
 * controller does all of the work.
 */
package com.linecorp.linemusic.android.tool;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;

/**
 * 구형 ObsoleteTicketShop Fragment
 */

public class ObsoleteTicketShopFragment extends AbstractFragment {
    /**
     * Created with the fragment and returned by every getLifeCycleCallback call, so the fragment
     * and its lifecycle share one controller for the fragment's whole life.
     */
    private final ObsoleteTicketShopModelViewController modelViewController = new ObsoleteTicketShopModelViewController();

    /**
     * Does nothing if the activity cannot host stacked fragments. Otherwise the fragment is pushed
     * under its simple class name with no extras.
     */
    public static void startFragment(@NonNull final FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        final Bundle extras = null;
        AppHelper.pushStack((Stackable.StackableAccessible) activity,
                ObsoleteTicketShopFragment.class.getSimpleName(),
                ObsoleteTicketShopFragment.class, extras, null);
    }

    /**
     * Left empty because startFragment passes a null extras bundle, so there is no parameter to
     * restore.
     */
    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Nullable
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        // 사용하지 않음
        return null;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, @Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {
        return null;
    }

}
