/*
 * Shows the terms-of-use page as a stacked screen. startFragment pushes it onto an activity that
 * implements Stackable.StackableAccessible. onGenerateView builds a layer layout with a title
 * toolbar whose right button is a close icon, and onViewCreated then loads the terms URL into the
 * web view in that layout. The close button goes through toolbarClickListener, which pops the
 * stack again, so opening and closing both use AppHelper's stack calls on the same activity.
 */
package com.linecorp.linemusic.android.contents.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.util.EventUtils;

public class AgreementFragment extends AbstractFragment {

    public static final String TAG = "AgreementFragment";

    /**
     * Returns without pushing anything when the activity cannot be stacked, so the caller gets no
     * screen and no error; no arguments bundle or transition is passed.
     */
    public static void startFragment(@NonNull final FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
        AppHelper.pushStack(stackableAccessible, TAG, AgreementFragment.class, null, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        // do nothing
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must hold both the layer view and the web view that onViewCreated looks up
        // by id.
        View rootView = inflater.inflate(R.layout.v3_layerview_webview_layout, container, false);
        LayerViewLayout layerViewLayout = (LayerViewLayout) rootView.findViewById(R.id.layerview_layout);
        layerViewLayout.setAvailable(false);

        FragmentActivity activity = getActivity();

        GeneralToolbarLayout generalToolbarLayout = new GeneralToolbarLayout(activity);
        generalToolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);
        generalToolbarLayout.setTitle(ResourceHelper.getString(R.string.setting_about_terms));
        // toolbarClickListener is an instance field set at construction, so it already exists when
        // this runs.
        ToolbarHelper.setImageResource(generalToolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, toolbarClickListener);
        layerViewLayout.addLayerView(generalToolbarLayout);
        layerViewLayout.setLayerViewPosition(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The URL comes from the notice manager, keyed by the value read from the manifest helper;
        // the lookup below needs the view from onGenerateView to contain R.id.web_view.
        String url = LineNoticeManager.getInstance().getTermsUrl(ManifestHelper.getLanBoardTerms());

        WebView webview = (WebView) view.findViewById(R.id.web_view);
        webview.loadUrl(url);
    }

    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps that EventUtils judges to be repeated too quickly are dropped before any
            // lookup.
            if (EventUtils.isAbuseRequest()) {
                return;
            }

            FragmentActivity activity = getActivity();
            // The fragment may be detached when the tap arrives, and without an activity there is
            // no stack to pop.
            if (activity == null) {
                return;
            }

            final int viewId = view.getId();

            // Only the close button is handled; it pops this screen with false as the flag, and
            // the cast relies on the same stackable activity that startFragment required.
            switch (viewId) {
                case R.id.toolbar_right_image_btn:
                    AppHelper.popStack((Stackable.StackableAccessible) activity, false);
                    break;
            }
        }
    };
}
