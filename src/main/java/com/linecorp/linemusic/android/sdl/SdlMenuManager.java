/*
 * Registers the app's navigation menu on the SDL head unit. Each MenuCommand entry pairs a string
 * resource with a preset image name from SdlImageManager, and its ordinal serves as the command
 * id. prepareMenu sends one add-command request per entry and does not wait for a reply.
 */
package com.linecorp.linemusic.android.sdl;

import android.content.Context;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.sdl.SdlImageManager.PresetImage;
import com.linecorp.linemusic.android.sdl.io.SdlAddCommandParam;
import com.linecorp.linemusic.android.sdl.io.SdlProxyAccess;

public class SdlMenuManager {

	private static final String TAG = SdlMenuManager.class.getSimpleName();

	enum MenuCommand {
		MENU_RANKING            (R.string.sdl_navi_top100, PresetImage.MENUITEM_RANKING.sdlFilename),
        MENU_NEW_RELEASES       (R.string.sdl_navi_new_release, PresetImage.MENUITEM_NEW_RELEASES.sdlFilename),
		MENU_PLAYLIST_PICKS     (R.string.sdl_navi_playlistpicks, PresetImage.MENUITEM_PLAYLIST_PICKS.sdlFilename),
		MENU_TIMELY_THEME       (R.string.sdl_navi_timely_theme, PresetImage.MENUITEM_TIMELY_THEME.sdlFilename),
		MENU_DOWNLOADED         (R.string.sdl_navi_downloadedmusic, PresetImage.MENUITEM_DOWNLOADED.sdlFilename),
		MENU_MY_PLAYLISTS       (R.string.sdl_navi_myplaylists, PresetImage.MENUITEM_MY_PLAYLISTS.sdlFilename),
		MENU_FAVORITE_SONGS     (R.string.sdl_navi_favorite_songs, PresetImage.MENUITEM_FAVORITE_SONGS.sdlFilename),
		MENU_LOCAL_MUSIC        (R.string.sdl_navi_localmusic, PresetImage.MENUITEM_LOCAL_MUSIC.sdlFilename);

		public final int stringResId;
		public final String sdlFilename;

        /**
         * The map sits in a nested holder class because an enum constructor cannot touch its own
         * enum's static fields. The holder is initialized on first use, so the constructors can
         * fill it.
         */
        static class CommandHolder {
            private static final SparseArray<MenuCommand> commands = new SparseArray<>();
        }

		MenuCommand(int stringResId, String sdlFilename) {
			this.stringResId = stringResId;
			this.sdlFilename = sdlFilename;
            // Entries are keyed by ordinal, so reordering the constants changes which id maps to
            // which menu item.
            CommandHolder.commands.append(this.ordinal(), this);
		}

        /**
         * Returns null for an id that no constant registered, for example any value of 8 or more.
         */
        static MenuCommand fromId(int id) {
            return CommandHolder.commands.get(id);
        }
    }

    private Context context;

    SdlMenuManager(Context context) {
        this.context = context;
    }

	public void prepareMenu() {
        SdlProxyAccess qp = SdlProxyAccess.getInstance();
        for (MenuCommand command: MenuCommand.values()) {
            String menuName = context.getString(command.stringResId);
            // The ordinal fills both of the first two arguments, so an id that comes back can be
            // turned into its command with fromId.
            SdlAddCommandParam param = new SdlAddCommandParam(command.ordinal(), command.ordinal(), menuName);
            param.setImageName(command.sdlFilename);
            // With a null listener, the results of the request are not observed.
            DataProvider.query(qp, param, null);
        }
	}

}
