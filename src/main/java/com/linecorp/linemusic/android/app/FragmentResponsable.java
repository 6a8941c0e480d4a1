package com.linecorp.linemusic.android.app;

import android.support.v4.app.Fragment;

/**
 * Fragment 의 생명 주기에 응답하도록 작성된 구현체
 * @see Responsable
 */
public final class FragmentResponsable implements Responsable {
    /*
     * Field
     */
    private final Fragment fragment;

    /**
     * 생성자
     */
    public FragmentResponsable(Fragment fragment) {
        super();

        this.fragment = fragment;
    }

    // ******** Responsable [ ******** //

    /**
     * 사용 가능 여부를 알아낸다
     *
     * @return 사용할 수 있으면 {@code true} - 그렇지 않으면 {@code false}
     */
    @Override
    public boolean isAvailable() {
        /*
         * 1. 사용 가능 여부를 알아낸다
         */
        boolean available =
            this.fragment != null &&
            this.fragment.isAdded();
        // Not being added to a host, or a null fragment, means unavailable; the destroyed check
        // below is never reached in that case.
        if (!available) {
            return false;
        }
        /*
         * 2. Fragment 를 이용해서 파괴 여부를 알아낸다
         */
        if (this.fragment instanceof AbstractFragment) {
            AbstractFragment fragment = (AbstractFragment)this.fragment;
            return !fragment.isFragmentDestroyed();
        }
        return true;
    }

    // ******** ] Responsable ******** //
}
