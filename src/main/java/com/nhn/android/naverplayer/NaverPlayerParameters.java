/*
 * Holds buffering durations, network timeouts and a user agent for the player, starting from the
 * LibPolicy defaults. The setters return this so calls can be chained. The getters are protected,
 * so only the package and subclasses read them back. getUserAgentString adds a header name in
 * front of the stored value.
 */
package com.nhn.android.naverplayer;

import static com.nhn.android.naverplayer.LibPolicy.DATA_INACTIVITY_TIMEOUT;
import static com.nhn.android.naverplayer.LibPolicy.INITIAL_BUFFERING_DURATION;
import static com.nhn.android.naverplayer.LibPolicy.PLAYING_BUFFERING_DURATION;
import static com.nhn.android.naverplayer.LibPolicy.SOCKET_CONNECTION_TIMEOUT;

/**
 * Naver player parameter setting.
 */
public class NaverPlayerParameters {

    /**
     * The constructor reassigns all four fields, so after construction initialBufferingDuration is
     * INITIAL_BUFFERING_DURATION (2000), not the PLAYING value given here.
     */
    private int initialBufferingDuration = PLAYING_BUFFERING_DURATION;
    private int playingBufferingDuration = PLAYING_BUFFERING_DURATION;
    private int dataInactiveTimeout = DATA_INACTIVITY_TIMEOUT;
    private int socketConnectionTimeout = SOCKET_CONNECTION_TIMEOUT;

    private String  userAgentString = "";

    public NaverPlayerParameters() {
        initialBufferingDuration = INITIAL_BUFFERING_DURATION;
        playingBufferingDuration = PLAYING_BUFFERING_DURATION;
        dataInactiveTimeout = DATA_INACTIVITY_TIMEOUT;
        socketConnectionTimeout = SOCKET_CONNECTION_TIMEOUT;
    }

    protected int getInitialBufferingDuration() {
        return initialBufferingDuration;
    }

    /**
     * 초기 재생 버퍼링 시간 설정.
     *
     * @param initialBufferingDuration
     *            초기 버퍼링 설정
     */
    public NaverPlayerParameters setInitialBufferingDuration(int initialBufferingDuration) {
        // No range check is made; a zero or negative duration is stored as given.
        this.initialBufferingDuration = initialBufferingDuration;
        return this;
    }

    protected int getPlayingBufferingDuration() {
        return playingBufferingDuration;
    }

    /**
     * 재생 중 버퍼링 시간 설정.
     *
     * @param playingBufferingDuration
     *            재생 중 버퍼링 설정
     */
    public NaverPlayerParameters setPlayingBufferingDuration(int playingBufferingDuration) {
        this.playingBufferingDuration = playingBufferingDuration;
        return this;
    }

    protected int getDataInactiveTimeout() {
        return dataInactiveTimeout;
    }

    /**
     * 데이터 Inactive 시 timeout 설정.
     *
     * @param dataInactiveTimeout
     *            timeout 설정, 단위는 ms
     */
    public NaverPlayerParameters setDataInactiveTimeout(int dataInactiveTimeout) {
        this.dataInactiveTimeout = dataInactiveTimeout;
        return this;
    }

    protected int getSocketConnectionTimeout() {
        return socketConnectionTimeout;
    }

    /**
     * Socket timeout 설정.
     *
     * @param socketConnectionTimeout
     *            Socket timeout 설정, 단위는 ms
     */
    public NaverPlayerParameters setSocketConnectionTimeout(int socketConnectionTimeout) {
        this.socketConnectionTimeout = socketConnectionTimeout;
        return this;
    }

    /**
     * Returns a full header line, e.g. "User-Agent: abc" for the value abc; a null agent becomes
     * "User-Agent: null" through string concatenation.
     */
    protected String getUserAgentString() {
        return "User-Agent: " + userAgentString;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained, and the value is stored
     * without validation.
     */
    public void setUserAgentString(String userAgentString) {
        this.userAgentString = userAgentString;
    }
}
