/*
 * Provides a base ad engine whose lifecycle and playback-callback methods succeed without doing
 * anything, returning VO_OSMP_ERR_NONE, or null for getAdPodInfo. It only stores what callers hand
 * it: the Android context, an event listener, the player, an AdVOEngine, a decoder-type mask and a
 * settings map. These sit in protected or public fields that subclasses can reach.
 */
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAdPodInfo;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import java.util.HashMap;

public class AdCustomerEngine {

	/**
	 * Message type codes that pair with the first parameter of onCustomerAdEvent.
	 */
	public static final int messageUrlReceived = 0;
	public static final int messageDurationInformationReceived = 1;
	public static final int messageADEventReceived = 2;
	
	protected Context context;
	protected customerAdEventListener mAdEventListener = null;
	public VOCommonPlayer mPlayer = null; 
	public AdVOEngine mVoEng = null;
	/**
	 * Defaults to the bitwise OR of the software video and software audio decoder flags;
	 * setDecType replaces the whole mask rather than adding to it.
	 */
	protected int mDecType = (VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());
	protected HashMap<String, Object> mSettings = null;
	
	/**
	 * Callback type kept by setEventListener; nCustomerMsgType pairs with the message constants
	 * above.
	 */
	public interface customerAdEventListener {
		int onCustomerAdEvent(int nCustomerMsgType, long Param1, long Param2, Object obj1, Object obj2);
	};
	
	/**
	 * Only the context is kept; tmpStr is not used here.
	 */
	public VO_OSMP_RETURN_CODE init(String tmpStr, Context context) {
		this.context = context;
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE open() {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE close() {

		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE setPlayingTime(int time) {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE uninit() {

		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public void setContext(Context context) {
		this.context = context;
	}

    public void onPlayerClose() {

    }

    public void handleErrorCB() {

    }

    public void handlePlayCompleteCB() {

    }

    /**
     * Accepts ID3 data but discards it here, still reporting success.
     */
    public VO_OSMP_RETURN_CODE setID3Infor(int dataType, int length,
    Object mId3Str, int deliverTime) {
    	return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    
    public void setEventListener(customerAdEventListener eventListener) {
    	this.mAdEventListener = eventListener;
    }
    
    public void setPlayer(VOCommonPlayer player) {
    	this.mPlayer = player;
    }
    
    public void setVOEngine(AdVOEngine engine) {
    	this.mVoEng = engine;
    }

	public void setDecType(int type) {
    	this.mDecType = type;
    }
    
    public void setSettings(HashMap<String, Object> settings) {
    	this.mSettings = settings;
    }
    
    /**
     * Returns null here, so callers must handle the absence of ad pod information.
     */
    public VOOSMPAdPodInfo getAdPodInfo() {
    	return null;
    }
}
