/*
 * Loads images into views and downloads image files through DataProvider, and picks which Image to
 * show for tracks, albums, playlists and artists. Each load or download builds an ImageParam and
 * passes it, with one of two shared ImageAccess instances, to queryImage, which adapts the
 * optional OnProduce callback to DataProvider's listener. The getImage and getImageList methods
 * prefer a thumbnail path from CacheHelper, returning a copied Image that points at that path, and
 * otherwise return the model's own Image. The bind methods spread a list of images across a row of
 * views and call loadImage for each view.
 */
package com.linecorp.linemusic.android.helper;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.image.ImageAccess;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImageHelper {

    public static final String TAG = "ImageHelper";

    /**
     * Shared by every load and download call; drawableAccess yields a Drawable for views and
     * fileAccess yields a File for download-only requests.
     */
    private static final ImageAccess<Drawable> drawableAccess = new ImageAccess<>();
    private static final ImageAccess<File> fileAccess = new ImageAccess<>();

    /**
     * The url-based overloads all funnel into the five-argument form below, which defaults the
     * type to ALBUM and the callback to null.
     */
    @Deprecated
    public static void loadImage(@NonNull Fragment fragment, @NonNull ImageView imageView,
            String url) {
        loadImage(fragment, imageView, url, ImageParam.Type.ALBUM, null);
    }

    @Deprecated
    public static void loadImage(@NonNull Fragment fragment, @NonNull ImageView imageView,
            String url, OnProduce<Drawable> onProduce) {
        loadImage(fragment, imageView, url, ImageParam.Type.ALBUM, onProduce);
    }

    @Deprecated
    public static void loadImage(@NonNull Fragment fragment, @NonNull ImageView imageView,
            String url, @NonNull ImageParam.Type type) {
        loadImage(fragment, imageView, url, type, null);
    }

    @Deprecated
    public static void loadImage(@NonNull Fragment fragment, @NonNull ImageView imageView,
            String url, @NonNull ImageParam.Type type,
            @Nullable OnProduce<Drawable> onProduce) {
        // Builds the request from the url alone, without an Image, and passes the optional
        // callback through.
        ImageParam param = new ImageParam.Builder(fragment, imageView)
                .setUrl(url)
                .setType(type)
                .create();
        queryImage(drawableAccess, param, onProduce);
    }

    public static void loadImage(@NonNull Fragment fragment, @NonNull ImageView imageView,
            @NonNull ImageParam.Type type, @NonNull Image image,
            @NonNull ImageUrlBuilder.Type imageUrlBuilderType) {
        loadImage(fragment, imageView, type, image, imageUrlBuilderType, false);
    }

    /**
     * The builder receives the Image and an ImageUrlBuilder type instead of a url. No callback is
     * passed, so the caller is not told of success or failure.
     */
    public static void loadImage(@NonNull Fragment fragment, @NonNull ImageView imageView,
            @NonNull ImageParam.Type type, @NonNull Image image,
            @NonNull ImageUrlBuilder.Type imageUrlBuilderType, boolean useDefaultImageSetter) {
        ImageParam param = new ImageParam.Builder(fragment, imageView)
                .setImage(image, imageUrlBuilderType)
                .setType(type)
                .setUseDefaultImageSetter(useDefaultImageSetter)
                .create();
        queryImage(drawableAccess, param, null);
    }

    @Deprecated
    public static void downloadImage(String url, @Nullable OnProduce<File> onProduce) {
        // Download-only requests use the application context, so they need no fragment or view,
        // and they resolve through fileAccess to a File.
        ImageParam param = new ImageParam.Builder(MusicApplication.getContext())
                .setDownloadOnly(true)
                .setUrl(url)
                .create();
        queryImage(fileAccess, param, onProduce);
    }

    public static void downloadImage(@NonNull Image image,
            @NonNull ImageUrlBuilder.Type imageUrlBuilderType, int sizeOfImageSizeType,
            @Nullable OnProduce<File> onProduce) {
        // Works like the url form, but the url comes from the Image and its builder type, and
        // sizeOfImageSizeType is passed as the requested size.
        ImageParam param = new ImageParam.Builder(MusicApplication.getContext())
                .setDownloadOnly(true)
                .setImage(image, imageUrlBuilderType)
                .setSize(sizeOfImageSizeType)
                .create();
        queryImage(fileAccess, param, onProduce);
    }

    /**
     * The on* callbacks forward to onTry, onSuccess, onFail and onFinally, and the at* callbacks
     * do nothing. With a null onProduce no listener is passed, so the query runs with no one
     * notified. The last two query arguments are always null.
     */
    private static <T> void queryImage(ImageAccess<T> access, ImageParam param,
            final OnProduce<T> onProduce) {
        DataProvider.query(access, param, onProduce != null ? new DataProvider.OnResultListener<T>() {
            @Override
            public void atTry(DataParam keyParam) {
                // empty
            }

            @Override
            public void onTry(DataParam keyParam) {
                onProduce.onTry();
            }

            @Override
            public void atResult(DataParam keyParam, @Nullable T response) {
                // empty
            }

            @Override
            public void onResult(DataParam keyParam, @Nullable T response) {
                onProduce.onSuccess(response);
            }

            @Override
            public void atFail(DataParam keyParam, @NonNull Exception exception) {
                // empty
            }

            @Override
            public void onFail(DataParam keyParam, @NonNull Exception exception) {
                onProduce.onFail(exception);
            }

            @Override
            public void atFinally(DataParam keyParam) {
                // empty
            }

            @Override
            public void onFinally(DataParam keyParam) {
                onProduce.onFinally();
            }
        } : null, null, null);
    }

    /**
     * Defers to the activity overload; a fragment with no activity passes null there, and the call
     * ends without touching Glide.
     */
    public static void release(Fragment fragment, ImageView view) {
        if (fragment == null || view == null) {
            return;
        }
        release(fragment.getActivity(), view);
    }

    public static void release(FragmentActivity activity, ImageView view) {
        if (activity == null || view == null) {
            return;
        }
        // The clear runs only if ActivityResponsable reports the activity available. Any exception
        // from Glide is caught and handed to JavaUtils.eat, so release does not propagate it.
        final ActivityResponsable activityResponsable = new ActivityResponsable(activity);
        if (!activityResponsable.isAvailable()) {
            return;
        }
        try {
            Glide.with(activity).clear(view);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    @Deprecated
    public static void release(ImageView view) {
        if (view == null) {
            return;
        }
        // A view whose context is a FragmentActivity goes through the availability check above;
        // any other context, such as a wrapper, is cleared through Glide.with(view) instead.
        final Context context = view.getContext();
        if (context instanceof FragmentActivity) {
            release((FragmentActivity) context, view);
        } else {
            try {
                Glide.with(view).clear(view);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    }

    public static void releaseMemory(Context context) {
        if (context == null) {
            return;
        }
        // Drops Glide's in-memory cache; a null context is ignored.
        Glide.get(context).clearMemory();
    }

    public static void trimMemory(Context context) {
        if (context == null) {
            return;
        }
        // Passes TRIM_MEMORY_BACKGROUND to Glide as the trim level; a null context is ignored.
        Glide.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
    }

    /**
     * A track's image is its album's image, with the same cached-thumbnail substitution; a null
     * track or album gives null.
     */
    public static Image getImage(com.linecorp.linemusic.android.model.track.Track track) {
        if (track == null) {
            return null;
        }
        return getImage(track.album);
    }

    /**
     * Returns null rather than an empty list when there is no image, so callers must null-check.
     * Otherwise it returns an immutable one-element list.
     */
    public static List<Image> getImageList(com.linecorp.linemusic.android.model.track.Track track) {
        Image image = getImage(track);
        if (image == null) {
            return null;
        }
        return Collections.singletonList(image);
    }

    /**
     * When CacheHelper has a thumbnail path for the album, a copy of album.image pointing at that
     * path is returned and album.image itself is left untouched. A null album.image still yields
     * null through copyImageWithUrl.
     */
    public static Image getImage(Album album) {
        if (album == null) {
            return null;
        }
        final String cacheAlbumThumbPath = CacheHelper.getUserCacheAlbumThumbPath(album);
        if (cacheAlbumThumbPath != null) {
            return copyImageWithUrl(album.image, cacheAlbumThumbPath);
        }
        return album.image;
    }

    public static Image getImage(com.linecorp.linemusic.android.model.playlist.Playlist playlist) {
        if (playlist == null) {
            return null;
        }
        final Image image = playlist.image;
        if (image == null) {
            return null;
        }
        // Any idType other than 0 or 1 leaves thumbUrl null, so the playlist's own image is
        // returned unchanged.
        String thumbUrl = null;
        // idType 0: album, 1: artist
        switch (image.idType) {
            case 0:
                thumbUrl = CacheHelper.getUserCacheAlbumThumbPath(image.id);
                break;
            case 1:
                thumbUrl = CacheHelper.getUserCacheArtistThumbPath(image.id);
                break;
        }
        if (thumbUrl != null) {
            return copyImageWithUrl(image, thumbUrl);
        }
        return image;
    }

    public static Image getImage(Artist artist) {
        if (artist == null) {
            return null;
        }
        final Image image = artist.image;
        if (image == null) {
            return null;
        }
        // Unlike the album variant, a null artist.image returns before the cache lookup.
        final String cacheArtistThumbPath = CacheHelper.getUserCacheArtistThumbPath(artist);
        if (cacheArtistThumbPath != null) {
            return copyImageWithUrl(image, cacheArtistThumbPath);
        }
        return image;
    }

    /**
     * Same null-or-singleton contract as the track variant.
     */
    public static List<Image> getImageList(Album album) {
        Image image = getImage(album);
        if (image == null) {
            return null;
        }
        return Collections.singletonList(image);
    }

    public static List<Image> getImageList(com.linecorp.linemusic.android.model.playlist.Playlist playlist) {
        if (playlist == null) {
            return null;
        }
        final ArrayList<Image> imageList = playlist.thumbnailList;
        // A missing or empty thumbnailList gives null. Null entries are skipped, so the result can
        // be shorter than thumbnailList, and a list holding only nulls gives an empty list rather
        // than null.
        final int size = imageList == null ? 0 : imageList.size();
        if (size <= 0) {
            return null;
        }
        final List<Image> resultImageList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            final Image image = imageList.get(i);
            if (image == null) {
                continue;
            }
            String thumbUrl = null;
            // Same idType rule as getImage(Playlist): 0 looks up an album thumbnail, 1 looks up an
            // artist thumbnail, and anything else keeps the image.
            switch (image.idType) {
                case 0:
                    thumbUrl = CacheHelper.getUserCacheAlbumThumbPath(image.id);
                    break;
                case 1:
                    thumbUrl = CacheHelper.getUserCacheArtistThumbPath(image.id);
                    break;
            }
            if (thumbUrl != null) {
                resultImageList.add(copyImageWithUrl(image, thumbUrl));
            } else {
                resultImageList.add(image);
            }
        }
        return resultImageList;
    }

    /**
     * Builds a new RAW Image for the given path and carries over dominantColor, idType and id, so
     * callers get the cached file while the source model stays unchanged; a null source gives
     * null.
     */
    private static Image copyImageWithUrl(Image image, String url) {
        if (image == null) {
            return null;
        }
        final Image result = new Image(Image.ResourceType.RAW.code, url);
        result.dominantColor = image.dominantColor;
        result.idType = image.idType;
        result.id = image.id;
        return result;
    }

    public static void bindTripleImages(@NonNull Fragment fragment,
            @NonNull ImageViewEx[] imageViews, @Nullable List<Image> images) {
        // Views are filled in order from images, and hidden or null views are skipped but still
        // use up their index. In the fallback branch i is at least imageCount, so imageCount - i
        // is zero or negative and clamps to 0; every extra view therefore reuses the first image.
        // For example, two images and three views show images 0, 1, 0.
        final int imageCount = images == null ? 0 : images.size();
        for (int i = 0, s = imageViews.length; i < s; i++) {
            final ImageViewEx imageView = imageViews[i];
            if (imageView == null || imageView.getVisibility() != View.VISIBLE) {
                continue;
            }
            String url = null;
            if (i < imageCount) {
                final Image image = images.get(i);
                if (image != null) {
                    // The request size is the view's layout-params width, so getObsUrl is asked
                    // for a url matching that width.
                    url = image.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
                }
            } else {
                if (imageCount != 0) {
                    int imageIndex = imageCount - i;
                    if (imageIndex < 0) {
                        imageIndex = 0;
                    }
                    final Image image = images.get(imageIndex);
                    if (image != null) {
                        url = image.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
                    }
                }
            }
            // With no image for this slot, the view is still passed to loadImage with a null url.
            loadImage(fragment, imageView, url);
        }
    }

    public static void bindQuadImages(@NonNull Fragment fragment,
            @NonNull ImageViewEx[] imageViews, @Nullable List<Image> images) {
        final int imageCount = images == null ? 0 : images.size();
        for (int i = 0, s = imageViews.length; i < s; i++) {
            final ImageViewEx imageView = imageViews[i];
            if (imageView == null || imageView.getVisibility() != View.VISIBLE) {
                continue;
            }
            String url = null;
            if (i < imageCount) {
                final Image image = images.get(i);
                if (image != null) {
                    url = image.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
                }
            } else {
                // Extra views are filled according to the image count. With 0 or 1 images they get
                // a null url. With 2 images the index 3 - i mirrors them, so view 2 shows image 1
                // and view 3 shows image 0. With 3 images the extra view shows image 0, and counts
                // of 4 or more match no case and leave a null url.
                switch (imageCount) {
                    case 0:
                    case 1:
                        break;
                    case 2: {
                        final int imageIndex = imageCount - i + (imageCount - 1);
                        final Image image = images.get(imageIndex);
                        if (image != null) {
                            url = image.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
                        }
                        break;
                    }
                    case 3: {
                        final Image image = images.get(0);
                        if (image != null) {
                            url = image.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
                        }
                        break;
                    }
                }
            }
            loadImage(fragment, imageView, url);
        }
    }
}
