/*
 * Describes where an image comes from, either a File or an Android Resources object plus a raw
 * resource ID. Which constructor runs fixes imageType for good. The package-private getters check
 * that kind, so reading the source that was not set throws UnsupportedOperationException instead
 * of returning an empty field.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.DataParam;

import java.io.File;

public class ImageDataParam implements DataParam {
    private static final String logTag = "ImageDataParam";

    /**
     * The two kinds of source; ImageDataAccess.openStream switches on this value.
     */
    enum ImageSourceKind {
        FILE, RESOURCE
    }

    @NonNull
    public final ImageSourceKind imageType;
    @Nullable
    private File file;
    @Nullable
    private Resources resources;
    /**
     * This stays 0 for FILE params, which is harmless because getResourceId refuses to return it
     * for that kind.
     */
    private int resourceId;

    public ImageDataParam(@NonNull File file) {
        imageType = ImageSourceKind.FILE;
        this.file = file;
    }

    public ImageDataParam(@NonNull Resources res, int resId) {
        imageType = ImageSourceKind.RESOURCE;
        resources = res;
        resourceId = resId;
    }

    Resources getResources() {
        if (imageType != ImageSourceKind.RESOURCE) {
            throw new UnsupportedOperationException();
        }
        return resources;
    }

    int getResourceId() {
        if (imageType != ImageSourceKind.RESOURCE) {
            throw new UnsupportedOperationException();
        }
        return resourceId;
    }

    File getFile() {
        if (imageType != ImageSourceKind.FILE) {
            throw new UnsupportedOperationException();
        }
        return file;
    }

}
