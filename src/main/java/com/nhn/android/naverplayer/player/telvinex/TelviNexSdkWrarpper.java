/*
 * Wraps the streaming SDK's VOCommonPlayer behind a small control surface and turns its callbacks
 * into this class's own UI events. The constructor builds configuration, control and status
 * collaborators and initialises a license manager. createPlayer then makes the SDK player, hands
 * it to all three collaborators, and registers the callback listener. The expected call order is
 * setUIListener, createPlayer, setPlayView, setPlayerURL and start. start opens the URL
 * asynchronously, and playback only begins when the SDK reports a successful open finish. A codec
 * failure can set a static flag, so the next open on any instance asks for software video
 * decoding.
 */
package com.nhn.android.naverplayer.player.telvinex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvinex.AppUI.NaverLicenseManager;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import java.io.IOException;
import java.io.InputStream;

/**
 * Entry point used by the UI layer; every public call returns a neutral default (ERR_IMPLEMENT, 0
 * or an empty string) while no SDK player exists.
 */
public class TelviNexSdkWrarpper {
    /**
     * Callback the UI layer supplies to receive translated events; pValue carries the SDK's object
     * parameter, or an error message string for ON_ERROR.
     */
    public interface APPUIEventListener
    {
        public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID nID, int nParam1, int nParam2,
                Object pValue);
    }
    
    /**
     * UI event IDs; constants forwarded through valueOf(int) must hold the same numeric value as
     * the SDK event they stand for, or they arrive as UNDEFINED.
     */
    public enum APP_UI_EVENT_ID
    {
        APP_UI_EVENT_PLAY_COMPLETE(1),
        APP_UI_EVENT_VIDEO_ASPECT_RATIO(14),
        APP_UI_EVENT_VIDEO_SIZE_CHANGED(15),
        APP_UI_EVENT_VIDEO_STOP_BUFFER(4),
        APP_UI_EVENT_AUDIO_STOP_BUFFER(6),
        APP_UI_EVENT_VIDEO_START_BUFFER(3),
        APP_UI_EVENT_AUDIO_START_BUFFER(5),
        APP_UI_EVENT_VIDEO_RENDER_START(22),
        
        APP_UI_EVENT_PD_DOWNLOAD_POSITION(33554549),
        APP_UI_EVENT_PD_BUFFERING_PERCENT(33554550),

        APP_UI_EVENT_OPEN_FINISHED(33554448),
        APP_UI_EVENT_PROGRAM_CHANGED(33554545),
        APP_UI_EVENT_PROGRAM_RESET(33554546),
        APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE(268435457),
        APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK(268435458),
        APP_UI_EVENT_AD_START(50331653),
        APP_UI_EVENT_AD_END(50331654),
        APP_UI_EVENT_VIDEO_PROGRESS(50331655),
        APP_UI_EVENT_AD_PLAYBACKINFO(50331658),

        APP_UI_EVENT_AD_SKIPPABLE(-2097151984),
        
        // events raised by this wrapper itself
        APP_UI_EVENT_BEFORE_OPEN(251658241),
        APP_UI_EVENT_CODEC_NOT_SUPPORTED(251658242),
        APP_UI_EVENT_SEEK_COMPLETED(251658243),
        APP_UI_EVENT_ON_ERROR(251658244),
        APP_UI_EVENT_AUDIO_RENDER_START(251658245),
        
        APP_UI_EVENT_ID_UNDEFINED(-1);

        private int value;
        
        private APP_UI_EVENT_ID(int nValue)
        {
            value = nValue;
        }
        
        public int getValue()
        {
            return value;
        }
        
        /**
         * Overloads the enum's built-in valueOf(String) with a linear search over values(); for
         * example valueOf(1) returns APP_UI_EVENT_PLAY_COMPLETE. A value with no matching constant
         * is logged in hex and mapped to APP_UI_EVENT_ID_UNDEFINED rather than throwing.
         */
        public static APP_UI_EVENT_ID valueOf(int nValue)
        {
            for(int i = 0; i < values().length; i++)
            {
                if(values()[i].getValue() == nValue)
                {
                    return values()[i];
                }
            }
            voLog.e("@@@APPUIListener", "@@@APP_UI_EVENT_ID isn't match. id = " + Integer.toHexString(nValue));
            return APP_UI_EVENT_ID_UNDEFINED;
        }
    }

    /**
     * The configuration, control and status objects all act on the same sdkPlayer once
     * createPlayer has passed it to them.
     */
    private APPCommonPlayerConfiguration configuration = null;
    private APPCommonPlayerControl control = null;
    private APPCommonPlayerStatus status = null;
    /**
     * Stored by setPlayerURL and only read when start opens it; it must be non-null by then.
     */
    private String playerUrl = null;
    private VOCommonPlayer sdkPlayer = null;
    private Context context = null;
    /**
     * Dereferenced without a null check in start, postErrorEvent and the SDK callback, so it has
     * to be set before createPlayer or start.
     */
    private APPUIEventListener uiListener = null;
    /**
     * The last decoder choices made by selectDecoderTypes; they stay null until the first
     * getPlayerOpenParam call, and the codec-not-supported branch reads them.
     */
    private VOOSMPType.VO_OSMP_DECODER_TYPE videoDecoderType = null;
    private VOOSMPType.VO_OSMP_DECODER_TYPE audioDecoderType = null;
    /**
     * Set only by the codec-not-supported handler and read by selectDecoderTypes; nothing shown
     * here clears it.
     */
    private static boolean softwareDecoderFallback = false; // static: kept across instances
    /**
     * Set when the SDK reports an unsupported codec with nParam1 equal to 0; stop clears it.
     */
    private boolean audioNotSupported = false;
    /**
     * Initialised in the constructor, attached to every open parameter, and uninitialised in
     * destroyPlayer.
     */
    private NaverLicenseManager licenseManager = null;

    public TelviNexSdkWrarpper(Context context)
    {
        voLog.d("TelviNexSdk", "Create new instance of TelviNexSdkWrarpper.");
        configuration = new APPCommonPlayerConfiguration();
        control = new APPCommonPlayerControl(context);
        status = new APPCommonPlayerStatus();
        this.context = context;
        licenseManager = new NaverLicenseManager();
        licenseManager.Init();
    }
    
    public VOCommonPlayer getSdkPlayer()
    {
        return sdkPlayer;
    }
    
    public void setUIListener(APPUIEventListener listener)
    {
        uiListener = listener;
    }
    
    /**
     * Receives the SDK's asynchronous events and forwards most of them to uiListener; it always
     * answers the SDK with ERR_NONE.
     */
    private VOCommonPlayerListener playerListener = new VOCommonPlayerListener()
    {

        @Override
        public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object nParam3)
        {
            voLog.d("@@@VOCommonPlayerListener", "TelviNexSdkWrarpper onVOEvent: " + nID + " - " + nID.getValue());
            Log.d("TelviNex", "TelviNexSdkWrarpper onVOEvent: " + nID + " - " + nID.getValue());
            
            switch (nID)
            {
            // Each failure kind takes the same route: postErrorEvent turns it into a single
            // ON_ERROR event.
            case VO_OSMP_CB_ERROR:
            case VO_OSMP_SRC_CB_CONNECTION_FAIL:
            case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
            case VO_OSMP_SRC_CB_DRM_FAIL:
            case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
            case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
            case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
            case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
            case VO_OSMP_CB_LICENSE_FAIL:
            {
                postErrorEvent(nID.getValue(), nParam1, nParam2);
                break;
            }
            case VO_OSMP_CB_VIDEO_START_BUFFER:
            {
                uiListener.onEvent(APP_UI_EVENT_ID.valueOf(nID.getValue()), nParam1, nParam2, nParam3);
                break;
            }
            case VO_OSMP_CB_VIDEO_STOP_BUFFER:
            {
                uiListener.onEvent(APP_UI_EVENT_ID.valueOf(nID.getValue()), nParam1, nParam2, nParam3);
                break;
            }                
            case VO_OSMP_CB_PLAY_COMPLETE:
            {
                uiListener.onEvent(APP_UI_EVENT_ID.valueOf(nID.getValue()), nParam1, nParam2, nParam3);
                break;
            }
            // These pass through with all three parameters untouched, mapped to a UI ID by numeric
            // value.
            case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
            case VO_OSMP_CB_AUDIO_STOP_BUFFER:
            case VO_OSMP_CB_AUDIO_START_BUFFER:
            case VO_OSMP_CB_VIDEO_ASPECT_RATIO:
            case VO_OSMP_SRC_CB_PD_DOWNLOAD_POSITION:
            case VO_OSMP_SRC_CB_PD_BUFFERING_PERCENT:
            case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
            case VO_OSMP_SRC_CB_PROGRAM_RESET:
            {
                uiListener.onEvent(APP_UI_EVENT_ID.valueOf(nID.getValue()), nParam1, nParam2, nParam3);
                break;
            }
            // The SDK seek event is sent under the wrapper's own SEEK_COMPLETED ID rather than by
            // value lookup.
            case VO_OSMP_SRC_CB_SEEK_COMPLETE:
            {
                uiListener.onEvent(APP_UI_EVENT_ID.APP_UI_EVENT_SEEK_COMPLETED, nParam1, nParam2, nParam3);
                break;
            }
            case VO_OSMP_CB_VIDEO_RENDER_START:
            {
                Log.d("TelviNexSdk", "VO_OSMP_CB_VIDEO_RENDER_START ++");
                uiListener.onEvent(APP_UI_EVENT_ID.valueOf(nID.getValue()), nParam1, nParam2, nParam3);
                break;
            }
            // Sent under the wrapper's own AUDIO_RENDER_START ID.
            case VO_OSMP_CB_AUDIO_RENDER_START:
            	Log.d("TelviNexSdk", "VO_OSMP_CB_VIDEO_RENDER_START ++");
            	uiListener.onEvent(APP_UI_EVENT_ID.APP_UI_EVENT_AUDIO_RENDER_START, nParam1, nParam2, nParam3);
            	break;
            case VO_OSMP_SRC_CB_OPEN_FINISHED:
            {
                Log.d("TelviNexSdk", "VO_OSMP_SRC_CB_OPEN_FINISHED ++ : " 
                        + String.format("nParam1 : [%d], nParam2 : [%d]", nParam1, nParam2));

                // The open that start requested ran asynchronously, so playback is started here,
                // and only when nParam1 reports ERR_NONE. Any other result becomes an ON_ERROR
                // event, and control.start is not called.
                if(nParam1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue())
                {
                    control.start();
                    uiListener.onEvent(APP_UI_EVENT_ID.valueOf(nID.getValue()), nParam1, nParam2, nParam3);
                }
                else
                {
                    postErrorEvent(nID.getValue(), nParam1, nParam2);
                }
                break;
            }
            // Decides whether a later open should fall back to software video, then always
            // forwards CODEC_NOT_SUPPORTED with the original parameters.
            case VO_OSMP_CB_CODEC_NOT_SUPPORT:
            {
	        	// Because && binds tighter than ||, this reads as (both decoders already software)
	        	// or (SDK level below 14). In either case no fallback is left to try. Before the
	        	// first open both fields are null, so only the SDK level can select this branch.
	        	if (videoDecoderType == VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW
	                      &&
	                      audioDecoderType == VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW
	        		  ||
	        	    Build.VERSION.SDK_INT < 14)
                {
                    // nParam1 equal to 0 is treated as the audio case: the flag is set and a toast
                    // is shown.
                    if(nParam1 == 0)
                    {
                        if(audioNotSupported != true)
                        {
                            audioNotSupported = true;
                        }
                        Toast.makeText(context, "Audio not supported", Toast.LENGTH_LONG).show();
                    }
		}
		else
		{
                    if(nParam1 == 0)
                    {
                        if(audioNotSupported != true)
                        {
                            audioNotSupported = true;
                        }
                        Toast.makeText(context, "Audio not supported", Toast.LENGTH_LONG).show();
                    }
		    else
		    {
			// Any other nParam1 marks the video path. The next selectDecoderTypes call will then
			// choose software video decoding, and so will every later one in the process.
			if(softwareDecoderFallback != true)
			{
			    softwareDecoderFallback = true;
			}
		    }
                }
                uiListener.onEvent(APP_UI_EVENT_ID.APP_UI_EVENT_CODEC_NOT_SUPPORTED, nParam1, nParam2, nParam3);
                break;
	        }
            // Language notices are logged only and are not forwarded.
            case VO_OSMP_SRC_CB_PREFERRED_AUDIO_LANGUAGE:
                voLog.d("@@@AppBehaviorManager", "[APP][EVENT]Received the preferred audio language, language is %s", nParam3);
                break;
            case VO_OSMP_SRC_CB_PREFERRED_SUBTITLE_LANGUAGE:
                voLog.d("@@@AppBehaviorManager", "[APP][EVENT]Received the preferred subtitle language, language is %s", nParam3);
                break;
            // Advertising events are forwarded by numeric value like the plain playback events.
            case VO_OSMP_AD_CB_PLAYBACKINFO:
            case VO_OSMP_AD_CB_AD_START:
            case VO_OSMP_AD_CB_AD_END:
            case VO_OSMP_AD_CB_VIDEO_PROGRESS:
            case VO_OSMP_AD_CB_SKIPPABLE:
            {
                uiListener.onEvent(APP_UI_EVENT_ID.valueOf(nID.getValue()), nParam1, nParam2, nParam3);
                break;
            }
            // Events not listed above are dropped silently.
            default:
                break;
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object nParam3)
        {
            return null;
        }
    };
    
    /**
     * Sends ON_ERROR with the SDK event value in nParam1 and the SDK's nParam1 in nParam2. The
     * SDK's nParam2 survives only inside the message string. For example, an event with value 7,
     * nParam1 -3 and nParam2 2 arrives as (ON_ERROR, 7, -3, "Event : <name>, nParam1 : [-3],
     * nParam2 : [2]").
     */
    @SuppressLint("DefaultLocale")
    private void postErrorEvent(int nID, int nParam1, int nParam2)
    {
        String message = String.format("Event : %s, nParam1 : [%d], nParam2 : [%d]",
                VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.valueOf(nID).toString(),
                nParam1, nParam2);
        uiListener.onEvent(APP_UI_EVENT_ID.APP_UI_EVENT_ON_ERROR, nID, nParam1, message);
    }

    public void createPlayer()
    {
        voLog.d("TelviNexSdk", "Create new instance of VOCommonPlayer");
        VOOSMPType.VO_OSMP_PLAYER_ENGINE playerEngine = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        voLog.d("TelviNexSdk", "The player engine type is " + playerEngine);
        voLog.d("TelviNexSdk", "CreatePlayer Normally");
        // If creation fails, the collaborators keep no player. The setDRMLibrary call at the end
        // of this method is then skipped.
        sdkPlayer = control.creatPlayer(playerEngine);
        if(sdkPlayer != null)
        {
        	configuration.setPlayer(sdkPlayer);
            control.setPlayer(sdkPlayer);
            status.setPlayer(sdkPlayer);
        }
        // The view size comes from the full display metrics in pixels, not from the surface view
        // that setPlayView later receives.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        control.setViewSize(dm.widthPixels, dm.heightPixels);
        control.setOnEventListener(playerListener);
        
        // The device capability description is read from cap.xml under the app's user path.
        String path = CommonFunc.getUserPath(context);
        path += "/cap.xml";
        configuration.setDeviceCapabilityByFile(path);
        // The buffer is fixed at 32 * 1024 = 32768 bytes, and a single read fills at most that
        // many. The whole array is passed to the configuration either way; on IOException the
        // trace is printed and the buffer is still passed on.
        byte[] licenseContent = new byte[32 * 1024];
        try
        {
            InputStream is = context.getAssets().open("voVidDec.dat");
            is.read(licenseContent);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        configuration.setLicenseContent(licenseContent);
        
        if(sdkPlayer != null)
        {
            sdkPlayer.setDRMLibrary("voDRM_NAVER_AES128", "voGetDRMAPI");
        }
    }

    /**
     * The guard makes a second call a no-op. The license manager is uninitialised only when a
     * player existed. Nulling sdkPlayer makes the other public methods return their defaults
     * afterwards.
     */
    public void destroyPlayer()
    {
        voLog.d("TelviNexSdk", "TelviNexSdkWrarpper destroyPlayer()");
        if (sdkPlayer != null && control != null)
        {
            // The analytics packet is fetched before control.destroy so that the player still
            // exists when it is read.
            String analtyicsStr = sdkPlayer.getAnalyticsExportPacket();
            if (analtyicsStr.length() > 0) {
                Log.i("TelviNexSdk", "[APP]Analytics Export Packet: " + analtyicsStr);
            }
            control.destroy();
            licenseManager.Uninit();
            sdkPlayer = null;
        }
    }

    /**
     * Returns ERR_IMPLEMENT when createPlayer has not produced a player.
     */
    public VO_OSMP_RETURN_CODE setPlayView(View surfaceView)
    {
        voLog.d("TelviNexSdk", "TelviNexSdkWrarpper setPlayView " + surfaceView);
        VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if (sdkPlayer != null && control != null)
        {
            nRet = control.setView(surfaceView);
        }
        return nRet;
    }

    /**
     * Only records the URL; it takes effect on the next start.
     */
    public VO_OSMP_RETURN_CODE setPlayerURL(String url)
    {
        playerUrl = url;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * BEFORE_OPEN goes out synchronously before the open call. A returned ERR_NONE only means the
     * asynchronous open was accepted; success or failure comes back later as OPEN_FINISHED or
     * ON_ERROR.
     */
    public VO_OSMP_RETURN_CODE start()
    {
        voLog.d("TelviNexSdk", "TelviNexSdkWrarpper start().");
        VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if (sdkPlayer != null && configuration != null)
        {
            uiListener.onEvent(APP_UI_EVENT_ID.APP_UI_EVENT_BEFORE_OPEN, 0, 0, null);
            VO_OSMP_SRC_FORMAT flag = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
            if(isLocalTsUrl(playerUrl))
            {
                flag = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_FFSTREAMING_HLS;
            }
            nRet = sdkPlayer.open(playerUrl,
                    VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, flag, getPlayerOpenParam());
        }
        return nRet;
    }
    
    private boolean isLocalTsUrl(String url)
    {
        if(url.indexOf("127.0.0.1") == -1)
        {
            return false;
        }
        
        if(url.toLowerCase().endsWith(".ts"))
        {
            return true;
        }
        
        return false;
    }

    /**
     * True only in the SDK's PLAYING state; buffering or paused players report false.
     */
    public boolean isNowPlaying()
    {
        return status.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
    }
    

    
    /**
     * Acts as a toggle: a PLAYING player is paused and a PAUSED one is started. In any other state
     * nothing is called and ERR_IMPLEMENT is returned.
     */
    public VO_OSMP_RETURN_CODE pause()
    {
        voLog.d("TelviNexSdk", "TelviNexSdkWrarpper pause().");
        VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if (control == null || sdkPlayer == null || status == null)
        {
            return nRet;
        }
        VO_OSMP_STATUS currentPlayerState = status.getPlayerStatus();
        voLog.d("TelviNexSdk", "The player playing status is " + currentPlayerState);
        if (currentPlayerState == VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED)
        {// toggles: a paused player is resumed
            nRet = control.start();
        }
        if (currentPlayerState == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING)
        {
            nRet = control.pause();
        }
        return nRet;
    }

    /**
     * Stops and then closes the source but keeps the SDK player, so the same instance can open
     * again through start.
     */
    public void stop()
    {
        voLog.d("TelviNexSdk", "TelviNexSdkWrarpper stop()");
        if (control != null && sdkPlayer != null)
        {
        	audioNotSupported = false;
            control.stop();
            control.close();
        }
    }

    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished()
    {
        voLog.d("TelviNexSdk", "TelviNexSdkWrarpper setSurfaceChangeFinished()");
        VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if (sdkPlayer != null && control != null)
        {
            nRet = control.setSurfaceChangeFinished();
        }
        return nRet;
    }
    
    /**
     * Only control is checked, and the result is discarded; completion is reported later as
     * SEEK_COMPLETED through the listener.
     */
    public void seekTo(long msec)
    {
        if (control != null)
        {
            voLog.i("TelviNexSdk", "TelviNexSdkWrarpper seek to "+ msec);
            control.setPosition(msec);
        }
    }
    
    /**
     * Returns 0 while there is no player.
     */
    public long getCurrentPosition()
    {
        long playingPosition = 0;
        if (sdkPlayer != null && status != null)
        {
            playingPosition = status.getPosition();
        }
        return playingPosition;
    }

    /**
     * The left edge of the seekable range comes from the status object's minimum position, and it
     * is 0 while there is no player.
     */
    public long getLeftPosition()
    {
        long leftPosition = 0;
        if (sdkPlayer != null && status != null)
        {
            leftPosition = status.getMinPosition();
        }
        return leftPosition;
    }
    
    public String getVersion(VO_OSMP_MODULE_TYPE type)
    {
        String  version = "";
        if (sdkPlayer != null && status != null)
        {
            version = status.getVersion(type);
        }
        return version;
    }

    /**
     * For live streams the right edge is the maximum seekable position; otherwise it is the total
     * duration. It is 0 while there is no player.
     */
    public long getRightPosition()
    {
        long rightPosition = 0;
        if (sdkPlayer != null && status != null)
        {
            if(status.isLiveStreaming())
            {
                rightPosition = status.getMaxPosition();
            }
            else
            {
                rightPosition = status.getDuration();
            }
        }
        return rightPosition;
    }

    /**
     * The speed value is passed unchecked to the configuration, whose result is returned.
     */
    public VO_OSMP_RETURN_CODE setAudioSpeed(float speed) {
    	VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    	
    	if (sdkPlayer != null && configuration != null)
    		ret = configuration.setAudioPlaybackSpeed(speed);
    	
    	return ret;
    }

    /**
     * Picks the decoder types first, so both fields are non-null before their bit values are ORed
     * into a single decoder mask. Because the method is public, calling it also updates the fields
     * that the codec handler later compares.
     */
    public VOOSMPOpenParam getPlayerOpenParam()
    {
    	VOOSMPOpenParam openParam = new VOOSMPOpenParam();
    	
    	selectDecoderTypes();
    	
    	openParam.setDrmLicenseManager(licenseManager);
    	openParam.setDecoderType(videoDecoderType.getValue() | audioDecoderType.getValue());
    	voLog.d("TelviNexSdk", "TelviNexSdkWrarpper set videoDecoderType: " + videoDecoderType + ", set audioDecoderType: " + audioDecoderType);
    	return openParam;
    }
    
    /**
     * Audio is always software-decoded. Video uses hardware auto-selection unless the static
     * fallback flag is set, in which case software video is chosen for this and every later open.
     */
    private void selectDecoderTypes()
    {
    	// default settings
    	audioDecoderType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW;
    	videoDecoderType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED;
    	
    	if(softwareDecoderFallback == true)
    	{
            audioDecoderType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW;
            videoDecoderType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW;
    	}
    }
}
