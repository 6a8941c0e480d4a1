/*
 * Keeps the three home-screen widget sizes in step with playback by rebuilding their RemoteViews
 * whenever the inherited playback callbacks fire. The providers add and remove their WidgetType in
 * activeWidgets, and initialize seeds the same list from instances the AppWidgetManager already
 * reports. Every callback funnels into updateRemoteViews, which resolves the login state once,
 * asks the host for each active type's widget ids and hands them to the matching update method.
 * Each update method builds a new RemoteViews per id from shared helpers: every size gets title,
 * transport buttons and album art, medium and large add repeat and shuffle, and large adds menu
 * shortcuts.
 */
package com.linecorp.linemusic.android.playback.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.playback.AbstractPlaybackUIManager;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.service.PlaybackManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PlaybackWidgetManager 클래스
 * 
 * 플레이백 위젯 관리자 클래스
 */
public class PlaybackWidgetManager extends AbstractPlaybackUIManager {

	/*
	 * Constants
	 */
	public static final String TAG = "PlaybackWidgetManager";
	
	/*
     * Enums
     */

	public enum WidgetType {
		/**
		 * Each constant bundles its provider class, a thumbnail size read from dimension resources
		 * once when the enum initializes, and the drawables for its buttons. SMALL passes 0 for
		 * the five repeat and shuffle ids; those are never read, because setRepeatShuffleButtons
		 * is called only with MEDIUM and LARGE.
		 */
		SMALL( SmallWidgetProvider.class, ResourceHelper.getDimen(R.dimen.small_widget_album_thumbnail_size ),
                R.drawable.widget01_default,
				R.drawable.v3_widget01_play_selector,
				R.drawable.v3_widget01_pause_selector,
				R.drawable.v3_widget01_back_selector,
				R.drawable.widget01_back_dimed,
				R.drawable.v3_widget01_forward_selector,
                R.drawable.widget01_forward_dimed,
                0, 0, 0, 0, 0 ),
        MEDIUM( MediumWidgetProvider.class, ResourceHelper.getDimen(R.dimen.medium_widget_album_thumbnail_size ),
				R.drawable.widget02_default,
				R.drawable.v3_widget02_play_selector,
				R.drawable.v3_widget02_pause_selector,
				R.drawable.v3_widget02_back_selector,
                R.drawable.widget02_back_dimed,
				R.drawable.v3_widget02_forward_selector,
                R.drawable.widget02_forward_dimed,
                R.drawable.v3_widget02_repeat_selector,
				R.drawable.v3_widget02_repeat_track_select_selector,
				R.drawable.v3_widget02_repeat_all_select_selector,
				R.drawable.v3_widget02_shuffle_selector,
				R.drawable.v3_widget02_shuffle_select_selector ),
		LARGE( LargeWidgetProvider.class, ResourceHelper.getDimen(R.dimen.large_widget_album_thumbnail_size),
				R.drawable.widget03_default,
				R.drawable.v3_widget03_play_selector,
				R.drawable.v3_widget03_pause_selector,
				R.drawable.v3_widget02_back_selector,
                R.drawable.widget02_back_dimed,
				R.drawable.v3_widget02_forward_selector,
                R.drawable.widget02_forward_dimed,
                R.drawable.v3_widget02_repeat_selector,
				R.drawable.v3_widget02_repeat_track_select_selector,
				R.drawable.v3_widget02_repeat_all_select_selector,
				R.drawable.v3_widget02_shuffle_selector,
				R.drawable.v3_widget02_shuffle_select_selector );
		
		/**
		 * Used to look up placed widget ids through a ComponentName, to route a type to its update
		 * method by class name, and as the argument to the launch intent helpers.
		 */
		public final Class<?> providerClass;
		/**
		 * Compared across the active types by getAlbumThumbnailMaxSize.
		 */
		public final int thumbnailSize;
        public final int defaultThumbResId;
		public final int playResId;
		public final int pauseResId;
		public final int prevResId;
        public final int prevDisableResId;
		public final int nextResId;
        public final int nextDisableResId;
        /**
         * repeatResId is the off state; repeatAllResId and repeatTrackResId are chosen from the
         * repeat mode, and shuffleSelectResId replaces shuffleResId when shuffle mode is 1.
         */
        public final int repeatResId;
		public final int repeatTrackResId;
		public final int repeatAllResId;
		public final int shuffleResId;
		public final int shuffleSelectResId;
		
		private WidgetType( final Class<?> providerClass, final int thumbnailSize,
                            final int defaultThumbResId,
                            final int playResId, final int pauseResId, 
							final int prevResId, final int prevDisableResId,
							final int nextResId, final int nextDisableResId,
                            final int repeatResId,
							final int repeatTrackResId,
							final int repeatAllResId,
							final int shuffleResId,
							final int shuffleSelectResId ) {
			this.providerClass = providerClass;
			this.thumbnailSize = thumbnailSize;
            this.defaultThumbResId = defaultThumbResId;
			this.playResId = playResId;
			this.pauseResId = pauseResId;
			this.prevResId = prevResId;
			this.prevDisableResId = prevDisableResId;
			this.nextResId = nextResId;
            this.nextDisableResId = nextDisableResId;
            this.repeatResId = repeatResId;
			this.repeatTrackResId = repeatTrackResId;
			this.repeatAllResId = repeatAllResId;
			this.shuffleResId = shuffleResId;
			this.shuffleSelectResId = shuffleSelectResId;
		}
	}
	
	/*
	 * Static members
	 */

	/**
	 * 싱글톤 인스턴스 홀더
	 */
	static final class InstanceHolder {
		/**
		 * The JVM initializes this holder, and so builds the instance, only on the first
		 * getInstance call, and class initialization runs once even with concurrent callers.
		 */
		static final PlaybackWidgetManager INSTANCE = new PlaybackWidgetManager();
	}
	
	/*
	 * Private members
	 */

	private final List<WidgetType> activeWidgets = new ArrayList<WidgetType>();

	/**
	 * One-shot flag: updateRemoteViews reads it and resets it to false on every call, so a true
	 * value affects only the next redraw.
	 */
	private boolean explicitLogout = false;

    /*
         * Private static members
         */

	private static final String smallProviderName = SmallWidgetProvider.class.getName();
	/**
	 * These three names are compared with each active type's provider class name to pick the
	 * small, medium or large update method.
	 */
	private static final String mediumProviderName = MediumWidgetProvider.class.getName();
	private static final String largeProviderName = LargeWidgetProvider.class.getName();

	/**
	 * Private so that InstanceHolder holds the only instance, which every provider and caller
	 * shares.
	 */
	private PlaybackWidgetManager() {
	}

	/*
	 * Public methods
	 */

	/**
	 * Bill Pugh Singleton Pattern 을 사용한 인스턴스화
	 */
	public static PlaybackWidgetManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

    /**
     * After the superclass setup, registers each widget type that already has placed instances, so
     * sizes already on the home screen are active without waiting for a provider callback.
     */
    @Override
	public void initialize( final PlaybackManager playbackManager ) {
		super.initialize( playbackManager );
		
		final Context context = MusicApplication.getContext();
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
		
		for (final WidgetType widgetType : WidgetType.values()) {
			final String providerName = widgetType.providerClass.getName();
			final int[] widgetIds = appWidgetManager.getAppWidgetIds( new ComponentName( context, providerName ) );
			
			// A null or empty id array means no instance of this size is placed, and the type is
			// left out of the active list.
			if ( widgetIds != null && widgetIds.length != 0 ) {
				addAppWidgetProvider( widgetType );
			}
		}
	}

    @Override
	public void onRestore( final boolean ableToPause ) {
		JavaUtils.log(TAG, "onRestore({0}) - ableToPause: {1}", IDENTITY_HASHCODE, ableToPause );
		updateRemoteViews( ableToPause );
	}

    /**
     * Release and stop-foreground both redraw with ableToPause false, so every widget shows the
     * play drawable.
     */
    @Override
    public void onRelease() {
        updateRemoteViews( false );
    }
	
	@Override
	public void onStartForeground( final boolean ableToPause ) {
		JavaUtils.log(TAG, "onStartForeground() - ableToPause: {0}", ableToPause );
		updateRemoteViews( ableToPause );
	}

    @Override
    public void onStopForeground() {
        JavaUtils.log(TAG, "onStopForeground()" );
        updateRemoteViews( false );
    }

    /**
     * Every playback callback ends in the same full redraw of all active widgets.
     */
    @Override
	public void onPlaybackStatusChanged( final boolean ableToPause ) {
		JavaUtils.log(TAG, "onPlaybackStatusChanged() - ableToPause: {0}", ableToPause );
		updateRemoteViews( ableToPause );
	}

    /**
     * Returns the hash of the constant TAG string, so the value is the same for every call.
     */
    @Override
    public int getTagHashCode() {
        return TAG.hashCode();
    }

	/**
	 * Returns the largest thumbnailSize among the active types. If MEDIUM and LARGE are active,
	 * the result is the larger of their two dimensions; with an empty list it stays 0.
	 */
	@Override
	public int getAlbumThumbnailMaxSize() {
		int result = 0;
		
		for ( final WidgetType widgetType : activeWidgets ) {
			if ( widgetType.thumbnailSize > result ) {
				result = widgetType.thumbnailSize;
			}
		}
		
		return result;
	}
	
	/**
	 * 명시적 로그아웃 여부를 설정합니다. 이는 게스트 상태와 로그아웃 상태를 명시적으로 구분하는 용도입니다. 이 메서드를 통해 명시적 로그아웃을
	 * 설정한 경우, 위젯 업데이트 시 로그아웃 상태를 적용하고, 이후 위젯 업데이트 시 명시적 로그아웃 상태를 해제합니다.<br>
	 * <br>
	 * 권장 패턴:
	 * 
	 * <pre>
     * <code>
     * // User.isLogon, User.getToken 등이 null로 리셋되기 바로 전에 로그아웃 되었음을 알림.
     * widgetManager.setExplicitLogout(true);
     * </code>
	 * </pre>
	 * 
	 * @param explicitLogout
	 */
	public final void setExplicitLogout( final boolean explicitLogout ) {
		this.explicitLogout = explicitLogout;
	}

	/**
	 * 위젯 프로바이더를 추가합니다. 3개까지의 위젯이 동시에 존재할 수 있습니다.
	 * 
	 * @param widgetType
	 *            위젯 타입
	 */
	public void addAppWidgetProvider( final WidgetType widgetType ) {
		// Removing first keeps at most one entry per type and moves a re-added type to the end, so
		// the list never exceeds three entries; for example, [SMALL, LARGE] plus SMALL becomes
		// [LARGE, SMALL], and redraws follow that order.
		activeWidgets.remove( widgetType );
		
		activeWidgets.add( widgetType );
	}

	/**
	 * 위젯 프로바이더를 제거합니다.
	 * 
	 * @param widgetType
	 *            위젯 타입
	 */
	public void removeAppWidgetProvider( final WidgetType widgetType ) {
		// Removing a type that is not listed leaves the list unchanged.
		activeWidgets.remove( widgetType );
	}
	
	/*
	 * Private methods
	 */

	private void updateRemoteViews( final boolean ableToPause ) {
		JavaUtils.log(TAG, "setRemoteView() - ableToPause: {0}", ableToPause );
		
		final Context context = MusicApplication.getContext();
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
		// The login state shown on the widgets combines the user manager with the one-shot
		// explicitLogout flag.
		final boolean isUserLogon = UserManager.getInstance().isLogon();
		final boolean isExplicitLogout = explicitLogout;
		
		// An explicit logout takes precedence: with explicitLogout true and isLogon() still true,
		// this pass draws the logged-out state.
		final boolean isLogon = !isExplicitLogout && isUserLogon;
		// Cleared before the loop, so the flag is reset even when no widgets are active and
		// applies to this one redraw only.
		explicitLogout = false;
		
		JavaUtils.log(TAG, "setRemoteView() - isUserLogon: {0}, isExplicitLogout: {1}", isUserLogon, isExplicitLogout );
		
		// Ids are requested fresh from the host on every pass, so instances removed since the last
		// pass drop out without any change to activeWidgets.
		for ( final WidgetType widgetType : activeWidgets ) {
			final String providerName = widgetType.providerClass.getName();
			final int[] widgetIds = appWidgetManager.getAppWidgetIds( new ComponentName( context, providerName ) );
			
			// Types with no placed instance are skipped; the rest are routed by provider class
			// name to the update method for their size.
			if ( widgetIds == null || widgetIds.length == 0 ) {
				// XXX 여기서 설정되지 않았음에도 호출되는 경우에 대한 처리가 필요한가?
				continue;
			}
			
			// 위젯 종류별로 업데이트
			if ( smallProviderName.equals( providerName ) ) {
				updateSmallWidgets( context, appWidgetManager, widgetIds, ableToPause, isLogon );
			} else if ( mediumProviderName.equals( providerName ) ) {
				updateMediumWidgets( context, appWidgetManager, widgetIds, ableToPause, isLogon );
			} else if ( largeProviderName.equals( providerName ) ) {
				updateLargeWidgets( context, appWidgetManager, widgetIds, ableToPause, isLogon );
			}
		}
	}
	
	/**
	 * Returns the current album's remote thumbnail URL, or an empty string when the metadata, the
	 * album or the URL is missing, so callers never get null.
	 */
	private String getThumbnailUrl() {
		if ( mLastMusicMetadata != null && mLastMusicMetadata.album != null ) {
			if ( !TextUtils.isEmpty( mLastMusicMetadata.album.thumbnailUrl ) ) {
			    return mLastMusicMetadata.album.thumbnailUrl;
            }
		}
		
		return "";
	}
	
	/**
	 * For a local track, the album's thumbnailUrl field is returned as the path with no cache
	 * lookup; otherwise the user cache path for the album id is used. Without metadata or album,
	 * or when the cache helper returns null, the result is an empty string.
	 */
	private String getCachedThumbnailPath() {
		if ( mLastMusicMetadata != null && mLastMusicMetadata.album != null ) {
			if (mLastMusicMetadata.isLocalMusic) {
				return mLastMusicMetadata.album.thumbnailUrl;
			}

			String cachedThumbPath = CacheHelper.getUserCacheAlbumThumbPath( mLastMusicMetadata.album.id );
			if ( cachedThumbPath != null ) {
				return cachedThumbPath;
			}
		}
		
		return "";
	}
	
	/**
	 * 위젯 기본 버튼을 설정합니다.
	 * 
	 * @param context
	 *            Context
	 * @param views
	 *            RemoteViews
	 * @param widgetType
	 *            WidgetType
	 * @param ableToPause
	 *            boolean
	 */
	private void setRemoteViewDefaults( final Context context, final RemoteViews views, final WidgetType widgetType,
			final boolean ableToPause, final boolean isLogon ) {
		// Fills the views every size shares, in one of three states: logged in with metadata
		// (track text and player intents), logged in without metadata (default prompt, and every
		// tap target opens ranking), or logged out (login prompt, taps launch the app, prev and
		// next dimmed and bound to empty intents).
		JavaUtils.log(TAG, "setRemoteViewDefaultProperties:isLogon = " + isLogon );
		
		// Both stay null unless a track's metadata is shown, and in that case the thumbnail
		// fallback at the end picks the default artwork.
		String thumbnailUrl = null;
		String cachedThumbPath = null;
		
		if ( isLogon ) {
			if (mLastMusicMetadata != null) {
	            // 트랙 타이틀
                views.setTextViewText( R.id.widget_title, mLastMusicMetadata.trackTitle );
                views.setTextViewText( R.id.widget_artist, mLastMusicMetadata.getTrackArtistNames() );
                views.setViewVisibility(  R.id.widget_title_layout, View.VISIBLE );
                views.setViewVisibility(  R.id.widget_info, View.GONE );
                
                thumbnailUrl = getThumbnailUrl();
                cachedThumbPath = getCachedThumbnailPath();
				
				// The thumbnail and the ranking intents get this size's provider class, while the
				// title area and the play button use intents built from the context alone.
				views.setOnClickPendingIntent( R.id.widget_thumbnail, generateLaunchPlayerPendingIntent( context, widgetType.providerClass ) );
				views.setOnClickPendingIntent( R.id.widget_title_parent_layout, generateLaunchPendingIntent( context ) );
				views.setOnClickPendingIntent( R.id.widget_play_button, generatePerformPendingIntent( context ) );
			} else {
				// 메타데이터가 없는 경우
                views.setTextViewText( R.id.widget_info, ResourceHelper.getString( R.string.miniplayer_default_title ) );
                views.setViewVisibility(  R.id.widget_title_layout, View.GONE );
                views.setViewVisibility(  R.id.widget_info, View.VISIBLE );

                views.setOnClickPendingIntent( R.id.widget_thumbnail, generateLaunchRankingPendingIntent( context, widgetType.providerClass ) );
				views.setOnClickPendingIntent( R.id.widget_title_parent_layout, generateLaunchRankingPendingIntent( context, widgetType.providerClass ) );
				views.setOnClickPendingIntent( R.id.widget_play_button, generateLaunchRankingPendingIntent( context, widgetType.providerClass ) );
			}
			
			// 이전, 다음 버튼
			views.setImageViewResource( R.id.widget_next_button, widgetType.nextResId );
			views.setImageViewResource( R.id.widget_prev_button, widgetType.prevResId );
			views.setOnClickPendingIntent( R.id.widget_prev_button, generatePrevPendingIntent( context ) );
			views.setOnClickPendingIntent( R.id.widget_next_button, generateNextPendingIntent( context ) );
		} else {
            views.setTextViewText( R.id.widget_info, ResourceHelper.getString( R.string.widget_login ) );
            views.setViewVisibility( R.id.widget_title_layout, View.GONE );
            views.setViewVisibility( R.id.widget_info, View.VISIBLE );

            views.setOnClickPendingIntent( R.id.widget_thumbnail, generateLaunchPendingIntent( context ) );
            views.setOnClickPendingIntent( R.id.widget_title_parent_layout, generateLaunchPendingIntent( context ) );
            views.setOnClickPendingIntent( R.id.widget_play_button, generateLaunchPendingIntent( context ) );

            // 이전, 다음 버튼
            views.setImageViewResource( R.id.widget_next_button, widgetType.nextDisableResId );
            views.setImageViewResource( R.id.widget_prev_button, widgetType.prevDisableResId );
            views.setOnClickPendingIntent( R.id.widget_prev_button, generateEmptyPendingIntent( context ) );
            views.setOnClickPendingIntent( R.id.widget_next_button, generateEmptyPendingIntent( context ) );
		}
		
		// Play & Pause 버튼
		if ( ableToPause ) {
			// ableToPause selects the pause drawable and false selects play; the play button's tap
			// intent was already set above for each login state.
			views.setImageViewResource( R.id.widget_play_button, widgetType.pauseResId );
		} else {
			views.setImageViewResource( R.id.widget_play_button, widgetType.playResId );
		}
		
		// 앨범 아트
		final Bitmap bitmap = loadBitmapIfNeeded( thumbnailUrl, cachedThumbPath );
		
		// If no bitmap comes back, the default artwork is set only when there is nothing to load:
		// logged out, no metadata, offline, or neither a URL nor a cached path. For example,
		// logged in and online with a URL but a null bitmap leaves the thumbnail unset in this
		// update.
		if ( bitmap != null ) {
			views.setImageViewBitmap( R.id.widget_thumbnail, bitmap );
		} else if ( !isLogon || mLastMusicMetadata == null || !NetworkUtils.isOnline() || 
				( TextUtils.isEmpty( thumbnailUrl ) && TextUtils.isEmpty( cachedThumbPath ) ) ) {
			views.setImageViewResource( R.id.widget_thumbnail, widgetType.defaultThumbResId );
		}
	}
	
	/**
	 * 중, 대형 위젯의 반복과 셔플 버튼을 설정합니다.
	 * 
	 * @param context
	 *            Context
	 * @param widgetType
	 *            WidgetType
	 * @param views
	 *            RemoteViews
	 * @param isLogon
	 *            로그인 여부
	 */
	private void setRepeatShuffleButtons( final Context context, final WidgetType widgetType,
			final RemoteViews views, final boolean isLogon ) {
		// Logged out, both buttons show their plain drawables and tap to launch the app, and the
		// mode lookups below are skipped.
		if ( !isLogon ) {
			// 아이콘
			views.setImageViewResource( R.id.widget_repeat_button, widgetType.repeatResId );
			views.setImageViewResource( R.id.widget_shuffle_button, widgetType.shuffleResId );
			// 버튼 클릭 설정
			views.setOnClickPendingIntent( R.id.widget_repeat_button, generateLaunchPendingIntent( context ) );
			views.setOnClickPendingIntent( R.id.widget_shuffle_button, generateLaunchPendingIntent( context ) );
			
			return;
		}
		
		/*
		 * 반복
		 */
		int repeatResId = widgetType.repeatResId;
		
		// Any repeat mode other than 1 or 2 keeps the plain repeat drawable.
		switch ( TrackContainerManager.getInstance().getRepeatMode( 0 ) ) {
		case 1: // 전체반복인 경우
			repeatResId = widgetType.repeatAllResId;
			break;
		case 2: // 한곡반복인 경우
			repeatResId = widgetType.repeatTrackResId;
			break;
		default: // 반복 안함인 경우
			break;
		}
		
		views.setImageViewResource( R.id.widget_repeat_button, repeatResId );
		
		/*
		 * 셔플
		 */
		int shuffleResId = widgetType.shuffleResId;
		
		// Any shuffle mode other than 1 keeps the plain shuffle drawable.
		if ( TrackContainerManager.getInstance().getShuffleMode( 0 ) == 1 ) { // 셔플이 설정된 경우
			shuffleResId = widgetType.shuffleSelectResId;
		}

		views.setImageViewResource( R.id.widget_shuffle_button, shuffleResId );
		
		/*
		 * 버튼 클릭 설정
		 */
		views.setOnClickPendingIntent( R.id.widget_repeat_button, generateRepeatPendingIntent( context ) );
		views.setOnClickPendingIntent( R.id.widget_shuffle_button, generateShufflePendingIntent( context ) );
	}
	
	/**
	 * 메뉴 버튼을 설정합니다.
	 * 
	 * @param context
	 *            Context
	 * @param widgetType
	 *            WidgetType
	 * @param views
	 *            RemoteViews
	 */
	private void setMenuButtons( final Context context, final WidgetType widgetType, final RemoteViews views ) {
		// These shortcuts are attached whatever the login state; only updateLargeWidgets calls
		// this method.
		views.setOnClickPendingIntent( R.id.widget_my_music_button, generateLaunchMyMusicPendingIntent( context, widgetType.providerClass ) );
		views.setOnClickPendingIntent( R.id.widget_artist_button, generateLaunchRecommendArtistPendingIntent( context, widgetType.providerClass ) );
		views.setOnClickPendingIntent( R.id.widget_playlist_button, generateLaunchPlaylistPicksPendingIntent( context, widgetType.providerClass ) );
		views.setOnClickPendingIntent( R.id.widget_search_button, generateLaunchSearchPendingIntent( context, widgetType.providerClass ) );
	}

    /**
     * 소형 위젯을 업데이트합니다.
     *
     * @param context
     *            Context
     * @param appWidgetManager
     *            AppWidgetManager
     * @param appWidgetIds
     *            위젯 아이디 목록
     * @param ableToPause
     *            boolean
     * @param isLogon
     *            로그인 여부
     */
    private void updateSmallWidgets( final Context context, final AppWidgetManager appWidgetManager,
                                     final int[] appWidgetIds, final boolean ableToPause, final boolean isLogon ) {
        // Each id gets its own newly built RemoteViews, so nothing from a previous update carries
        // over; small widgets get only the shared defaults.
        final int appWidgetCount = appWidgetIds.length;
        for ( int i = 0; i < appWidgetCount; i++ ) {
            final String packageName = context.getPackageName();

            final RemoteViews views = new RemoteViews( packageName, R.layout.v3_widget_small_layout );

            // 기본 버튼 설정
            setRemoteViewDefaults( context, views, WidgetType.SMALL, ableToPause, isLogon );

            final int appWidgetId = appWidgetIds[i];
            // updateAppWidget replaces the whole view set for this id with the one just built.
            appWidgetManager.updateAppWidget( appWidgetId, views );
        }
    }
	/**
	 * 중형 위젯을 업데이트합니다.
	 * 
	 * @param context
	 *            Context
	 * @param appWidgetManager
	 *            AppWidgetManager
	 * @param appWidgetIds
	 *            위젯 아이디 목록
	 * @param ableToPause
	 *            boolean
	 * @param isLogon
	 *            로그인 여부
	 */
	private void updateMediumWidgets( final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds, final boolean ableToPause, final boolean isLogon ) {
		// Same per-id loop as the small variant, with the repeat and shuffle buttons set on top of
		// the shared defaults.
		final int appWidgetCount = appWidgetIds.length;
		for ( int i = 0; i < appWidgetCount; i++ ) {
			final String packageName = context.getPackageName();
			
			final RemoteViews views = new RemoteViews( packageName, R.layout.v3_widget_medium_layout );
			
			// 기본 버튼 설정
			setRemoteViewDefaults( context, views, WidgetType.MEDIUM, ableToPause, isLogon );
			// 반복, 셔플 버튼 설정
			setRepeatShuffleButtons( context, WidgetType.MEDIUM, views, isLogon );
			
			final int appWidgetId = appWidgetIds[i];
			appWidgetManager.updateAppWidget( appWidgetId, views );
		}
	}
	
	/**
	 * 대형 위젯을 업데이트합니다.
	 * 
	 * @param context
	 *            Context
	 * @param appWidgetManager
	 *            AppWidgetManager
	 * @param appWidgetIds
	 *            위젯 아이디 목록
	 * @param ableToPause
	 *            boolean
	 * @param isLogon
	 *            로그인 여부
	 */
	private void updateLargeWidgets( final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds, final boolean ableToPause, final boolean isLogon ) {
		// Large widgets go through all three helpers: the shared defaults, repeat and shuffle, and
		// the menu shortcuts.
		final int appWidgetCount = appWidgetIds.length;
		for ( int i = 0; i < appWidgetCount; i++ ) {
			final String packageName = context.getPackageName();
			
			final RemoteViews views = new RemoteViews( packageName, R.layout.v3_widget_large_layout );
			
			// 기본 버튼 설정
			setRemoteViewDefaults( context, views, WidgetType.LARGE, ableToPause, isLogon );
			// 반복, 셔플 버튼 설정
			setRepeatShuffleButtons( context, WidgetType.LARGE, views, isLogon );
			// 메뉴 버튼 설정
			setMenuButtons( context, WidgetType.LARGE, views );
			
			final int appWidgetId = appWidgetIds[i];
			appWidgetManager.updateAppWidget( appWidgetId, views );
		}
	}
	
}
