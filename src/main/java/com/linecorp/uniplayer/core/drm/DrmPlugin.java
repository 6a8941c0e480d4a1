package com.linecorp.uniplayer.core.drm;

import android.net.Uri;

import com.linecorp.uniplayer.core.MediaSpec;

import java.io.IOException;

/**
 * DRM plugin
 * Fetches the content key for a media
 *
 */
public interface DrmPlugin {

    /**
     * Called with the key request URI; the returned key is handed to the player as the key
     * response bytes.
     */
    DrmSecretKey getContentKey(Uri uri, MediaSpec mediaSpec) throws IOException;

}
