package com.nhn.android.naverplayer;

/**
 * 라이브러리 전체에서 사용할 수 있는 전역변수.
 */
public class LibPolicy {

    /**
     * Mutable global flags; a change affects every user of the library at runtime.
     */
    public static boolean DEBUG = false;
    public static boolean DEBUG_NEX = true;

    /** 초기 버퍼링 크기. */
    public static final int INITIAL_BUFFERING_DURATION = 2000;
    /** 버퍼링 중에 버퍼링 크기. */
    public static final int PLAYING_BUFFERING_DURATION = 2500;

    // 소켓의 inactive time out 시간
    public static final int DATA_INACTIVITY_TIMEOUT = 60000;
    // 소켓의 Connection time out 시간
    public static final int SOCKET_CONNECTION_TIMEOUT = 30000;
}
