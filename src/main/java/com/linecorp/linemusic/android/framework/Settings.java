/*
 * Holds the app's user settings and one-time flags as mutable fields: streaming and save options,
 * sort orders for downloaded, local and favorite music, push switches, migration markers, and
 * new-badge and tutorial flags. Boolean and integer values sit in atomic holders, and string and
 * char values sit in volatile fields, so other threads read current values without locking. The
 * constructor and clear both fill every field through initDefaults. copy writes another instance's
 * values into this one in place. The class is Serializable, so an instance can be written out and
 * read back with its values.
 */
package com.linecorp.linemusic.android.framework;

import com.linecorp.linemusic.android.contents.mymusic.pager.DownloadedMusicGroupType;
import com.linecorp.linemusic.android.contents.mymusic.pager.DownloadedMusicOrderType;
import com.linecorp.linemusic.android.contents.mymusic.pager.LocalMusicGroupType;
import com.linecorp.linemusic.android.contents.mymusic.pager.LocalMusicOrderType;
import com.linecorp.linemusic.android.model.track.TrackFile;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <b>앱의 설정 데이터 클래스</b>
 *
 */
public class Settings implements Serializable, Cloneable {

	/**
	 * Fixes the version of the serialized form. Java deserialization does not run this class's
	 * constructor, so a field absent from an older stream stays null instead of getting its
	 * initDefaults value.
	 */
	private static final long	serialVersionUID	= 284537197460326770L;

	/**
	 * Both bitrate defaults use the same minimum code from TrackFile.BitRateType, so a fresh or
	 * cleared instance streams and saves at that bitrate.
	 */
	public static final String	DEFAULT_STREAM_BITRATE_CODE		= TrackFile.BitRateType.BITRATE_MIN.code;
	public static final String	DEFAULT_SAVE_BITRATE_CODE	= TrackFile.BitRateType.BITRATE_MIN.code;

	/**
	 * These package-private char defaults come from the group and order enum constants, so stored
	 * chars stay comparable with those enums' type codes. Downloaded music starts grouped by track
	 * in ascending order.
	 */
	static final char DEFAULT_DOWNLOADED_GROUP_TYPE	= DownloadedMusicGroupType.TRACK.type;
	static final char DEFAULT_DOWNLOADED_ORDER_TYPE	= DownloadedMusicOrderType.ASC.orderType;

	/**
	 * Local music starts grouped by track with the RECENTLY order.
	 */
	static final char DEFAULT_LOCAL_GROUP_TYPE	= LocalMusicGroupType.TRACK.type;
	static final char DEFAULT_LOCAL_ORDER_TYPE	= LocalMusicOrderType.RECENTLY.type;

	/**
	 * Public settings read from other packages. initDefaults replaces each holder with a new
	 * object, so read the field each time rather than keeping a holder.
	 */
	public AtomicBoolean DATA_SAVE_MODE;
	public AtomicBoolean STREAM_ON_MOBILE_NETWORK;

	/**
	 * These volatile strings hold bitrate codes. A write swaps the reference, and other threads
	 * see it on their next read.
	 */
	public volatile String STREAM_BITRATE;
	public volatile String SAVE_BITRATE;

	public AtomicBoolean SAVE_ON_FAVORITE;

	public AtomicBoolean SAVE_ONLY_VIA_WIFI;

	/**
	 * Starts at 0 after construction or clear.
	 */
	public AtomicInteger SLEEP_TIMER;

	/**
	 * From here on the fields are package-private and reachable only from classes in this package.
	 */
	AtomicBoolean SHARE_BGM_MELODY_ON_LINE;
	AtomicBoolean DELETED_DOWNLOADED_MUSIC;

	AtomicBoolean DATASAVE_MODE_CONFIRMED_BOOLEAN;

	AtomicInteger FREE_PLAY_TICKET_POPUP_COUNT;

	/**
	 * A char cannot be kept in an atomic holder, so these fields are volatile. They hold the
	 * single-char type codes of the group and order enums.
	 */
	volatile char DOWNLOADED_MUSIC_GROUP_TYPE;
	volatile char DOWNLOADED_MUSIC_ORDER_TYPE;

	volatile char LOCAL_MUSIC_GROUP_TYPE;
	volatile char LOCAL_MUSIC_ORDER_TYPE;

	/**
	 * Favorite music sort orders are stored as ints, and each starts at 0.
	 */
	AtomicInteger FAVORITE_MUSIC_TRACK_ORDER_TYPE;
	AtomicInteger FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE;
	AtomicInteger FAVORITE_MUSIC_ALBUM_ORDER_TYPE;

	AtomicBoolean SEARCH_EXCLUDE_DOWNLOAD_ONLY;

	AtomicBoolean PUSH_ALL_NOTIFICATION;
	AtomicBoolean PUSH_TICKET_NOTIFICATION;
	AtomicBoolean PUSH_EVENT_NOTIFICATION;
	AtomicBoolean PUSH_MY_NOTIFICATION;

	/**
	 * All migration markers start false, so a fresh or cleared instance reads as if no migration
	 * has run.
	 */
	AtomicBoolean MIGRATION_DENORMALIZED_EXECUTED;
	AtomicBoolean MIGRATION_DENORMALIZED_SONGS_SUCCESS;
	AtomicBoolean MIGRATION_DEVICE_ID_MANAGER;
	AtomicBoolean MIGRATION_NORMALIZED_SEARCH_KEYWORD;
	AtomicBoolean MIGRATION_SECRET_PLAYLIST_TO_NORMAL;

	AtomicBoolean NEW_FEATURE_RTF;				//실감음원 메뉴 탭
	AtomicBoolean NEW_FEATURE_PURCHASE; 	//구매메뉴 탭
	AtomicBoolean NEW_FEATURE_LIKE_DISLIKE; //좋아 싫어 기능 새 뱃지
	AtomicBoolean NEW_FEATURE_BGM_PRIVACY; 	//배경음악 싱크 설정 새 뱃지
	AtomicBoolean NEW_FEATURE_MY_TASTE; 	//MY > 취향 탭 새 뱃지
	AtomicBoolean NEW_FEATURE_INTRO;
	AtomicBoolean NEW_FEATURE_BGM_PURCHASED_MUSIC; //BGM 설정 > 구매한음원 새 뱃지
	AtomicBoolean NEW_FEATURE_DOWNLOADED_MUSIC;     //BGM 설정 > 다운로드한음원 새 뱃지
	AtomicBoolean NEW_FEATURE_PURCHASE_MUSIC_TIP;
	AtomicBoolean NEW_FEATURE_SEARCH_FILTER;
	AtomicBoolean NEW_FEATURE_RENEWAL_MYHOME;
	/**
	 * A counter rather than a flag; it starts at 0.
	 */
	AtomicInteger NEW_FEATURE_GROUPING_MYHOME_COUNT;
	AtomicBoolean NEW_FEATURE_INSTAGRAM;

	AtomicBoolean SHOW_CHART_TUTORIAL;	// 차트 튜토리얼 노출 여부

	AtomicBoolean TUTORIAL_NOW_PLAYING_LIST_SHOWN;	// 재생목록 튜토리얼 노출 여부

	AtomicBoolean TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN;	// 재생목록 Edit 모드 튜토리얼 노출 여부

	AtomicBoolean NEW_FEATURE_FLAG;


	/**
	 * Fills every field with its default, so no holder is null after construction.
	 */
	public Settings() {
		initDefaults();
	}

	/**
	 * Gives every field a new holder or value. Both the constructor and clear call this, so a
	 * field added here gets its default on both paths.
	 */
	private void initDefaults() {
		this.DATA_SAVE_MODE = new AtomicBoolean(true);
		this.STREAM_ON_MOBILE_NETWORK = new AtomicBoolean(true);

		this.STREAM_BITRATE = DEFAULT_STREAM_BITRATE_CODE;
		this.SAVE_BITRATE = DEFAULT_SAVE_BITRATE_CODE;
		this.SAVE_ON_FAVORITE = new AtomicBoolean(false);
		// By default saving is limited to Wi-Fi, while streaming over mobile networks (set above)
		// is allowed.
		this.SAVE_ONLY_VIA_WIFI	= new AtomicBoolean(true);

		this.SLEEP_TIMER = new AtomicInteger(0);

		this.SHARE_BGM_MELODY_ON_LINE = new AtomicBoolean(false);
		this.DATASAVE_MODE_CONFIRMED_BOOLEAN	= new AtomicBoolean(false);
		this.DELETED_DOWNLOADED_MUSIC	= new AtomicBoolean(false);
		this.FREE_PLAY_TICKET_POPUP_COUNT	= new AtomicInteger(0);

		this.DOWNLOADED_MUSIC_GROUP_TYPE	= DEFAULT_DOWNLOADED_GROUP_TYPE;
		this.DOWNLOADED_MUSIC_ORDER_TYPE	= DEFAULT_DOWNLOADED_ORDER_TYPE;

		this.LOCAL_MUSIC_GROUP_TYPE = DEFAULT_LOCAL_GROUP_TYPE;
		this.LOCAL_MUSIC_ORDER_TYPE = DEFAULT_LOCAL_ORDER_TYPE;

		this.FAVORITE_MUSIC_TRACK_ORDER_TYPE	= new AtomicInteger(0);
		this.FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE	= new AtomicInteger(0);
		this.FAVORITE_MUSIC_ALBUM_ORDER_TYPE	= new AtomicInteger(0);

		this.SEARCH_EXCLUDE_DOWNLOAD_ONLY = new AtomicBoolean(false);

		// All four push switches start on.
		this.PUSH_ALL_NOTIFICATION = new AtomicBoolean(true);
		this.PUSH_TICKET_NOTIFICATION = new AtomicBoolean(true);
		this.PUSH_EVENT_NOTIFICATION = new AtomicBoolean(true);
		this.PUSH_MY_NOTIFICATION = new AtomicBoolean(true);

		this.MIGRATION_DENORMALIZED_EXECUTED	= new AtomicBoolean(false);
		this.MIGRATION_DENORMALIZED_SONGS_SUCCESS	= new AtomicBoolean(false);
		this.MIGRATION_DEVICE_ID_MANAGER = new AtomicBoolean(false);
		this.MIGRATION_NORMALIZED_SEARCH_KEYWORD = new AtomicBoolean(false);
		this.MIGRATION_SECRET_PLAYLIST_TO_NORMAL = new AtomicBoolean(false);

		this.NEW_FEATURE_RTF = new AtomicBoolean(false);
		this.NEW_FEATURE_PURCHASE = new AtomicBoolean(false);
		this.NEW_FEATURE_LIKE_DISLIKE = new AtomicBoolean(false);
		this.NEW_FEATURE_BGM_PRIVACY = new AtomicBoolean(false);
		this.NEW_FEATURE_MY_TASTE = new AtomicBoolean(false);
		this.NEW_FEATURE_INTRO = new AtomicBoolean(false);
		this.NEW_FEATURE_BGM_PURCHASED_MUSIC = new AtomicBoolean(false);
		this.NEW_FEATURE_DOWNLOADED_MUSIC = new AtomicBoolean(false);
		// The only new-feature flag that starts true.
		this.NEW_FEATURE_PURCHASE_MUSIC_TIP = new AtomicBoolean(true);
		this.NEW_FEATURE_SEARCH_FILTER = new AtomicBoolean(false);
		this.NEW_FEATURE_RENEWAL_MYHOME = new AtomicBoolean(false);
		this.NEW_FEATURE_GROUPING_MYHOME_COUNT = new AtomicInteger(0);
		this.NEW_FEATURE_INSTAGRAM = new AtomicBoolean(false);

		this.SHOW_CHART_TUTORIAL = new AtomicBoolean(false);
		this.TUTORIAL_NOW_PLAYING_LIST_SHOWN = new AtomicBoolean(false);
		this.TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN = new AtomicBoolean(false);

		this.NEW_FEATURE_FLAG = new AtomicBoolean(false);
	}

	/**
	 * Resets by replacing holders rather than setting them. A holder fetched before clear keeps
	 * its old value and is no longer part of this object.
	 */
	public void clear() {
		initDefaults();
	}

	/**
	 * Copies values from settings into this object. Most atomic fields are updated with set, so
	 * this object's holders stay the same objects; strings and chars are assigned directly. A null
	 * argument or a null holder on either side throws inside the try, which stops copying at that
	 * field with the earlier fields already overwritten.
	 */
	public void copy(Settings settings) {
		try {
			this.DATA_SAVE_MODE.set(settings.DATA_SAVE_MODE.get());
			this.STREAM_ON_MOBILE_NETWORK.set(settings.STREAM_ON_MOBILE_NETWORK.get());
			this.STREAM_BITRATE = settings.STREAM_BITRATE;
			this.SAVE_BITRATE = settings.SAVE_BITRATE;
			this.SAVE_ON_FAVORITE.set(settings.SAVE_ON_FAVORITE.get());
			this.SAVE_ONLY_VIA_WIFI.set(settings.SAVE_ONLY_VIA_WIFI.get());
			this.SLEEP_TIMER.set(settings.SLEEP_TIMER.get());

			this.DATASAVE_MODE_CONFIRMED_BOOLEAN.set(settings.DATASAVE_MODE_CONFIRMED_BOOLEAN.get());
			this.SHARE_BGM_MELODY_ON_LINE.set(settings.SHARE_BGM_MELODY_ON_LINE.get());
			this.DELETED_DOWNLOADED_MUSIC.set(settings.DELETED_DOWNLOADED_MUSIC.get());
			this.FREE_PLAY_TICKET_POPUP_COUNT.set(settings.FREE_PLAY_TICKET_POPUP_COUNT.get());

			this.DOWNLOADED_MUSIC_GROUP_TYPE = settings.DOWNLOADED_MUSIC_GROUP_TYPE;
			this.DOWNLOADED_MUSIC_ORDER_TYPE = settings.DOWNLOADED_MUSIC_ORDER_TYPE;

			this.LOCAL_MUSIC_GROUP_TYPE = settings.LOCAL_MUSIC_GROUP_TYPE;
			this.LOCAL_MUSIC_ORDER_TYPE = settings.LOCAL_MUSIC_ORDER_TYPE;

			this.FAVORITE_MUSIC_TRACK_ORDER_TYPE = settings.FAVORITE_MUSIC_TRACK_ORDER_TYPE;
			this.FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE = settings.FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE;
			this.FAVORITE_MUSIC_ALBUM_ORDER_TYPE = settings.FAVORITE_MUSIC_ALBUM_ORDER_TYPE;

			this.SEARCH_EXCLUDE_DOWNLOAD_ONLY	= settings.SEARCH_EXCLUDE_DOWNLOAD_ONLY;

			this.PUSH_ALL_NOTIFICATION.set(settings.PUSH_ALL_NOTIFICATION.get());
			this.PUSH_TICKET_NOTIFICATION.set(settings.PUSH_TICKET_NOTIFICATION.get());
			this.PUSH_EVENT_NOTIFICATION.set(settings.PUSH_EVENT_NOTIFICATION.get());
			this.PUSH_MY_NOTIFICATION.set(settings.PUSH_MY_NOTIFICATION.get());

			this.MIGRATION_DENORMALIZED_EXECUTED.set(settings.MIGRATION_DENORMALIZED_EXECUTED.get());
			this.MIGRATION_DENORMALIZED_SONGS_SUCCESS.set(settings.MIGRATION_DENORMALIZED_SONGS_SUCCESS.get());
			this.MIGRATION_DEVICE_ID_MANAGER.set(settings.MIGRATION_DEVICE_ID_MANAGER.get());
			this.MIGRATION_NORMALIZED_SEARCH_KEYWORD.set(settings.MIGRATION_NORMALIZED_SEARCH_KEYWORD.get());
			this.MIGRATION_SECRET_PLAYLIST_TO_NORMAL.set(settings.MIGRATION_SECRET_PLAYLIST_TO_NORMAL.get());

			this.NEW_FEATURE_RTF.set(settings.NEW_FEATURE_RTF.get());
			this.NEW_FEATURE_PURCHASE.set(settings.NEW_FEATURE_PURCHASE.get());
			this.NEW_FEATURE_LIKE_DISLIKE.set(settings.NEW_FEATURE_LIKE_DISLIKE.get());
			this.NEW_FEATURE_BGM_PRIVACY.set(settings.NEW_FEATURE_BGM_PRIVACY.get());
			this.NEW_FEATURE_MY_TASTE.set(settings.NEW_FEATURE_MY_TASTE.get());
			this.NEW_FEATURE_INTRO.set(settings.NEW_FEATURE_INTRO.get());
			this.NEW_FEATURE_BGM_PURCHASED_MUSIC.set(settings.NEW_FEATURE_BGM_PURCHASED_MUSIC.get());
			this.NEW_FEATURE_DOWNLOADED_MUSIC.set(settings.NEW_FEATURE_DOWNLOADED_MUSIC.get());
			this.NEW_FEATURE_PURCHASE_MUSIC_TIP.set(settings.NEW_FEATURE_PURCHASE_MUSIC_TIP.get());
			this.NEW_FEATURE_SEARCH_FILTER.set(settings.NEW_FEATURE_SEARCH_FILTER.get());
			this.NEW_FEATURE_RENEWAL_MYHOME.set(settings.NEW_FEATURE_RENEWAL_MYHOME.get());
			this.NEW_FEATURE_GROUPING_MYHOME_COUNT.set(settings.NEW_FEATURE_GROUPING_MYHOME_COUNT.get());
			this.NEW_FEATURE_INSTAGRAM.set(settings.NEW_FEATURE_INSTAGRAM.get());

			this.SHOW_CHART_TUTORIAL.set(settings.SHOW_CHART_TUTORIAL.get());
			this.TUTORIAL_NOW_PLAYING_LIST_SHOWN.set(settings.TUTORIAL_NOW_PLAYING_LIST_SHOWN.get());
			this.TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN.set(settings.TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN.get());

		}catch(Exception e){
			// The exception goes to JavaUtils.eat, and copy returns normally even when it stopped
			// partway.
			JavaUtils.eat(e);
		}
	}

	@Override
	public String toString() {
		// Builds a debug string. Each atomic holder prints its current value through its own
		// toString, and string values are wrapped in single quotes.
		final StringBuffer sb = new StringBuffer("Settings{");
		sb.append("DATA_SAVE_MODE=").append(DATA_SAVE_MODE);
		sb.append(", STREAM_ON_MOBILE_NETWORK=").append(STREAM_ON_MOBILE_NETWORK);
		sb.append(", STREAM_BITRATE='").append(STREAM_BITRATE).append('\'');
		sb.append(", SAVE_BITRATE='").append(SAVE_BITRATE).append('\'');
		sb.append(", SAVE_ON_FAVORITE=").append(SAVE_ON_FAVORITE);
		sb.append(", SAVE_ONLY_VIA_WIFI=").append(SAVE_ONLY_VIA_WIFI);
		sb.append(", SLEEP_TIMER=").append(SLEEP_TIMER);

		sb.append(", SHARE_BGM_MELODY_ON_LINE=").append(SHARE_BGM_MELODY_ON_LINE);

		sb.append(", DATASAVE_MODE_CONFIRMED_BOOLEAN=").append(DATASAVE_MODE_CONFIRMED_BOOLEAN);
		sb.append(", DELETED_DOWNLOADED_MUSIC=").append(DELETED_DOWNLOADED_MUSIC);
		sb.append(", FREE_PLAY_TICKET_POPUP_COUNT=").append(FREE_PLAY_TICKET_POPUP_COUNT);
		// Char fields are appended as characters, not as numbers.
		sb.append(", DOWNLOADED_MUSIC_GROUP_TYPE=").append(DOWNLOADED_MUSIC_GROUP_TYPE);
		sb.append(", DOWNLOADED_MUSIC_ORDER_TYPE=").append(DOWNLOADED_MUSIC_ORDER_TYPE);
		sb.append(", LOCAL_MUSIC_GROUP_TYPE=").append(LOCAL_MUSIC_GROUP_TYPE);
		sb.append(", LOCAL_MUSIC_ORDER_TYPE=").append(LOCAL_MUSIC_ORDER_TYPE);
		sb.append(", FAVORITE_MUSIC_TRACK_ORDER_TYPE=").append(FAVORITE_MUSIC_TRACK_ORDER_TYPE);
		sb.append(", FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE=").append(FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE);
		sb.append(", FAVORITE_MUSIC_ALBUM_ORDER_TYPE=").append(FAVORITE_MUSIC_ALBUM_ORDER_TYPE);
		sb.append(", SEARCH_EXCLUDE_DOWNLOAD_ONLY=").append(SEARCH_EXCLUDE_DOWNLOAD_ONLY);

		sb.append(", PUSH_ALL_NOTIFICATION=").append(PUSH_ALL_NOTIFICATION);
		sb.append(", PUSH_TICKET_NOTIFICATION=").append(PUSH_TICKET_NOTIFICATION);
		sb.append(", PUSH_EVENT_NOTIFICATION=").append(PUSH_EVENT_NOTIFICATION);
		sb.append(", PUSH_MY_NOTIFICATION=").append(PUSH_MY_NOTIFICATION);

		sb.append(", MIGRATION_DENORMALIZED_EXECUTED=").append(MIGRATION_DENORMALIZED_EXECUTED);
		sb.append(", MIGRATION_DENORMALIZED_SONGS_SUCCESS=").append(MIGRATION_DENORMALIZED_SONGS_SUCCESS);
		sb.append(", MIGRATION_DEVICE_ID_MANAGER=").append(MIGRATION_DEVICE_ID_MANAGER);
		sb.append(", MIGRATION_NORMALIZED_SEARCH_KEYWORD=").append(MIGRATION_NORMALIZED_SEARCH_KEYWORD);
		sb.append(", MIGRATION_SECRET_PLAYLIST_TO_NORAML=").append(MIGRATION_SECRET_PLAYLIST_TO_NORMAL);

		sb.append(", NEW_FEATURE_RTF=").append(NEW_FEATURE_RTF);

		sb.append(", NEW_FEATURE_PURCHASE=").append(NEW_FEATURE_PURCHASE);
		sb.append(", NEW_FEATURE_LIKE_DISLIKE=").append(NEW_FEATURE_LIKE_DISLIKE);
		sb.append(", NEW_FEATURE_BGM_PRIVACY=").append(NEW_FEATURE_BGM_PRIVACY);
		sb.append(", NEW_FEATURE_MY_TASTE=").append(NEW_FEATURE_MY_TASTE);
		sb.append(", NEW_FEATURE_INTRO=").append(NEW_FEATURE_INTRO);
		sb.append(", NEW_FEATURE_BGM_PURCHASED_MUSIC=").append(NEW_FEATURE_BGM_PURCHASED_MUSIC);
		sb.append(", NEW_FEATURE_DOWNLOADED_MUSIC=").append(NEW_FEATURE_DOWNLOADED_MUSIC);
		sb.append(", NEW_FEATURE_PURCHASE_MUSIC_TIP=").append(NEW_FEATURE_PURCHASE_MUSIC_TIP);
		sb.append(", NEW_FEATURE_SEARCH_FILTER=").append(NEW_FEATURE_SEARCH_FILTER);
		sb.append(", NEW_FEATURE_RENEWAL_MYHOME=").append(NEW_FEATURE_RENEWAL_MYHOME);
		sb.append(", NEW_FEATURE_GROUPING_MYHOME_COUNT=").append(NEW_FEATURE_GROUPING_MYHOME_COUNT);
		sb.append(", NEW FEATURE INSTAGRAM=").append(NEW_FEATURE_INSTAGRAM);

		sb.append(", SHOW_CHART_TUTORIAL=").append(SHOW_CHART_TUTORIAL);
		sb.append(", TUTORIAL_NOW_PLAYING_LIST_SHOWN=").append(TUTORIAL_NOW_PLAYING_LIST_SHOWN);
		sb.append(", TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN=").append(TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN);
		sb.append('}');
		return sb.toString();
	}
}
