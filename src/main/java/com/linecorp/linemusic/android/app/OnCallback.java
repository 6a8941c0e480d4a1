package com.linecorp.linemusic.android.app;

/**
 * 비동기 실행의 콜백을 UI 스레드에서 받기 위한 인터페이스
 * <br>
 * 실행의 시작부터 결과, 취소까지의 콜백을 모두 처리함
 */
public interface OnCallback<T> extends OnCancel, OnProduce<T> {
}
