/*
 * Declares the callbacks that a lifecycle hub implementation receives, following fragment stages
 * from attach and create through view creation, activity creation, start, stop and view and
 * fragment destruction to detach. It also covers saving and restoring parameters through a Bundle
 * and permission request results. TabLifeCycleCallback extends the set with two page selection
 * hooks for tabbed screens.
 */
package com.linecorp.linemusic.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * LifeCycle 허브의 콜백 메서드 정의
 *
 */
public interface LifeCycleCallback {

    /**
     * Create view before onViewCreated
     *
     * @return 생성된 view
     */
    @NonNull
    View onCreateView(LayoutInflater inflater, @Nullable View rootView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Receives the view that onCreateView returned, together with a context and the saved state.
     */
    void onViewCreated(Context context, View view, Bundle savedInstanceState);

    void onActivityCreated(FragmentActivity activity);

    void onStart();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onSaveParam(Bundle param);

    /**
     * The bundle is non-null here, unlike the nullable saved state given to onCreate and
     * onCreateView.
     */
    void onRestoreParam(@NonNull Bundle param);

    /**
     * Receives the AbstractFragment being attached along with the context.
     */
    void onAttach(Context context, AbstractFragment fragment);

    void onDetach();

    void onCreate(@Nullable Bundle savedInstanceState);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    interface TabLifeCycleCallback extends LifeCycleCallback {
        /**
         * Called with the activity, the fragment and the page position before onPageSelected for
         * the same page change.
         */
        void onPreparePageSelect(FragmentActivity activity, Fragment fragment, int position);
        void onPageSelected(final FragmentActivity activity, Fragment fragment, final int position);
    }
}
