/*
 * Hosts one favorites tab whose content kind (track, album or playlist) is an integer that
 * newInstance stores in the fragment arguments. The fragment builds no view of its own.
 * getModelViewController reads the argument on its first call and creates the matching controller,
 * which is also returned as the lifecycle callback. getGAScreenName maps the same field to a fixed
 * screen name, so it reflects the argument only after the controller exists; before that the field
 * still holds its default, the track type.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.util.JavaUtils;

public class FavoriteMusicTabFragment extends AbstractTabFragment
{
    // Member variables.
    /* [[[ INSTANCE ]]] */
    private AbstractModelViewController<?> modelViewController;

    // Constants.
    /* [[[ INTERNAL ]]] */
    public static final String PARAM_CONTENT_TYPE = "contentType";

    /* [[[ TYPE ]]] */
    public static final int CONTENT_TYPE_TRACK = 0;
    /**
     * Together with CONTENT_TYPE_TRACK, these are the only values getModelViewController accepts;
     * any other value reaches its default branch.
     */
    public static final int CONTENT_TYPE_ALBUM = 1;
    public static final int CONTENT_TYPE_PLAYLIST = 2;

    // Member variables.
    /* [[[ INTERNAL ]]] */
    private int contentType = CONTENT_TYPE_TRACK;

    // Static operations.
    public static FavoriteMusicTabFragment newInstance(final int contentType)
    {
        FavoriteMusicTabFragment f = new FavoriteMusicTabFragment();

        Bundle args = new Bundle();
        // The type is kept only in the arguments bundle; the contentType field is filled from it
        // later by readContentType.
        args.putInt(PARAM_CONTENT_TYPE, contentType);
        f.setArguments(args);

        return f;
    }

    // APIs.
    @Override
    @Nullable
    protected LifeCycleCallback getLifeCycleCallback()
    {
        // Calling this creates the controller if needed, so the content type is read from the
        // arguments here at the latest.
        return getModelViewController();
    }

    /**
     * Nothing is read from savedInstanceState; the content type comes from the arguments instead.
     */
    @Override
    protected void restoreParam(@NonNull Bundle savedInstanceState)
    {

    }

    @Override @Nullable
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    // Internal operations.
    public AbstractModelViewController<?> getModelViewController()
    {
        // Lazy creation: the switch runs on the first call and the instance is reused afterwards.
        // Example: arguments holding 2 give a FavoriteMusicTabPlaylistModelViewController.
        if (this.modelViewController == null) {
            Bundle argumentBundle = getArguments();
            readContentType(argumentBundle);
            switch (this.contentType) {
                case CONTENT_TYPE_TRACK:
                    this.modelViewController = new FavoriteMusicTabTrackModelViewController();
                    break;
                case CONTENT_TYPE_ALBUM:
                    this.modelViewController = new FavoriteMusicTabAlbumModelViewController();
                    break;
                case CONTENT_TYPE_PLAYLIST:
                    this.modelViewController = new FavoriteMusicTabPlaylistModelViewController();
                    break;
                default:
                    // For an unknown value such as 5, JavaUtils.throwException is called; if it
                    // returns, null is returned and the field stays null, so the next call tries
                    // again.
                    JavaUtils.throwException("Unsupported type:", this.contentType);
                    return null;
            }
        }

        return this.modelViewController;
    }

    /* [[[ INTERNAL ]]] */
    private void readContentType(Bundle argumentBundle)
    {
        // With no arguments bundle, contentType keeps its current value; a bundle without the key
        // yields CONTENT_TYPE_TRACK.
        if (argumentBundle != null) {
            this.contentType = argumentBundle.getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_TRACK);
        }
    }

    public String getGAScreenName(@Nullable String screenName)
    {
        // Depends on contentType having been read in getModelViewController; the screenName
        // parameter is not used.
        switch (this.contentType) {
            case CONTENT_TYPE_TRACK:
                return "v3_My_Favorite_Songs";
            case CONTENT_TYPE_ALBUM:
                return "v3_My_Favorite_Albums";
            case CONTENT_TYPE_PLAYLIST:
                return "v3_My_Favorite_Playlists";
        }

        // Reached only for a value outside the three type constants.
        return null;
    }
}
