package com.linecorp.linemusic.android.contents.mymusic;

import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicTrackTabModelViewController;

/**
 * The favorite songs tab of the favorites pager: the same list, requests and editing as the
 * favorite songs tab of My Music.
 */
public class FavoriteMusicTabTrackModelViewController extends MyMusicTrackTabModelViewController {
}
