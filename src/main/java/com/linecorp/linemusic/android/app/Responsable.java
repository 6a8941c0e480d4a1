package com.linecorp.linemusic.android.app;

/**
 * 각종 상태에 반응하는 클래스를 선언하기 위한 인터페이스
 */
public interface Responsable {

    /**
     * A constant declared in an interface is implicitly public static final.
     */
    final String TAG = "Responsable";

    /**
     * 사용 가능 여부를 알아낸다
     *
     * @return 사용할 수 있으면 {@code true} - 그렇지 않으면 {@code false}
     */
    boolean isAvailable();
}
