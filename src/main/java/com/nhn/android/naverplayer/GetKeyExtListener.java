package com.nhn.android.naverplayer;

/**
 * 키값을 가져오는 리스너.
 */
public  interface GetKeyExtListener {
    /**
     * 키값.
     *
     * @param strUrl 스트림URL
     * @return 키 값에 대한 결과 값
     */
    public byte[] getKeyString(String strUrl) ;
}
