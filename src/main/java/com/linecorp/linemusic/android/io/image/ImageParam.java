/*
 * Describes one image request for ImageAccess: the target view or context, the placeholder Type,
 * whether to only download, and how to form the URL. Instances come only from Builder, whose two
 * public constructors supply either a context alone or a fragment with its ImageView. getUrl
 * prefers an explicit url, then builds one from the Image, the builder type and a size, and
 * otherwise returns null.
 */
package com.linecorp.linemusic.android.io.image;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.Serializable;

public class ImageParam implements DataParam {

    public final  ImageView imageView;
    public final  Type      type;
    public final  boolean   downloadOnly;
    public final Context   context;
    /**
     * Left non-final so callers can switch the placeholder setter after create(); ImageAccess
     * reads it whenever it applies a placeholder.
     */
    public       boolean   useDefaultImageSetter;

    private final Image     image;
    private final    ImageUrlBuilder.Type imageUrlBuilderType;
    public final  Fragment                fragment;
    private       int                     size;

    @Deprecated
    private final String    url;

    /**
     * Private so that Builder.create is the only way to construct one.
     */
    private ImageParam(Context context, Fragment fragment, ImageView imageView, boolean downloadOnly, Type type, Image image,
                       ImageUrlBuilder.Type imageUrlBuilderType, int size, boolean useDefaultImageSetter, String url) {
        this.context = context;
        this.fragment = fragment;
        this.imageView = imageView;
        this.downloadOnly = downloadOnly;
        this.type = type;
        this.image = image;
        this.imageUrlBuilderType = imageUrlBuilderType;
        this.size = size;
        this.useDefaultImageSetter = useDefaultImageSetter;
        this.url = url;
    }

    @Nullable
    public String getUrl() {
        // An explicit url wins even when an Image is also set.
        if (!TextUtils.isEmpty(url)) {
            return url;

        } else if (image != null && imageUrlBuilderType != null) {
            // Without an explicit size, use the view's layout width
            int sizeToUse = size > 0 ? size : ViewUtils.getLayoutParamsWidth(imageView);
            // The default size of -2 falls back to the layout width, while setSize(300) uses 300;
            // for context-only params imageView is null.
            return image.getObsUrl(imageUrlBuilderType, sizeToUse);

        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // Context, fragment and view are printed as identity hash codes, so each object is
        // identified without calling its own toString.
        final StringBuffer sb = new StringBuffer("ImageParam{");
        sb.append("context=#").append(JavaUtils.getIdentityHashCode(context));
        sb.append(", fragment=#").append(JavaUtils.getIdentityHashCode(fragment));
        sb.append(", imageView=#").append(JavaUtils.getIdentityHashCode(imageView));
        sb.append(", downloadOnly=").append(downloadOnly);
        sb.append(", type=").append(type);
        sb.append(", image=").append(image);
        sb.append(", imageUrlBuilderType=").append(imageUrlBuilderType);
        sb.append(", size=").append(size);
        sb.append(", url='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public static class Builder implements Serializable {
        /**
         * Serial version ID
         */
        private static final long serialVersionUID = 3383482263522841141L;

        private final    Context   context;
        private final    Fragment  fragment;
        private final    ImageView imageView;
        private          Type      type;
        private          Image image;
        private          ImageUrlBuilder.Type imageUrlBuilderType;
        @Deprecated
        private          String    url;
        private          boolean   downloadOnly              = false;
        // Non-positive means no explicit size
        private          int       size                      = -2;
        private          boolean   useDefaultImageSetter     = false;

        private Builder(Context context, Fragment fragment, ImageView imageView) {
            this.context = context;
            this.fragment = fragment;
            this.imageView = imageView;
        }

        /**
         * fragment and imageView stay null, so ImageAccess uses Glide.with(context) and there is
         * no view to draw into.
         */
        public Builder(@NonNull Context context) {
            this(context, null, null);
        }

        /**
         * context stays null, so Glide is scoped to the fragment and the image is drawn into
         * imageView.
         */
        public Builder(@NonNull Fragment fragment, @NonNull ImageView imageView) {
            this(null, fragment, imageView);
        }

        public Builder setDownloadOnly(boolean downloadOnly) {
            this.downloadOnly = downloadOnly;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        /**
         * getUrl's built-URL branch needs both arguments to be non-null; setting only one of them
         * leaves getUrl returning null unless a url is set.
         */
        public Builder setImage(Image image, ImageUrlBuilder.Type imageUrlBuilderType) {
            this.image = image;
            this.imageUrlBuilderType = imageUrlBuilderType;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setUseDefaultImageSetter(boolean value) {
            this.useDefaultImageSetter = value;
            return this;
        }

        @Deprecated
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Passes the builder's current values to a new ImageParam, so later setter calls do not
         * affect params that were already created.
         */
        public ImageParam create() {
            return new ImageParam(context, fragment, imageView, downloadOnly,
                    type, image, imageUrlBuilderType, size, useDefaultImageSetter, url);
        }
    }

    /**
     * Each kind maps to the placeholder drawable that ImageAccess shows while loading and after a
     * failure; NONE uses resource 0.
     */
    public enum Type {
        NONE(0),
        ALBUM(R.drawable.img_no_album),
        ALBUM_LARGE(R.drawable.img_no_album_fullplayer),
        ARTIST(R.drawable.img_no_profile),
        ARTIST_LARGE(R.drawable.img_no_profile_fullplayer),
        GENRE(R.drawable.img_genre_empty_xhdpi),
        PROFILE_CIRCLE(R.drawable.icon82circle),
        MINI_PLAYER_ALBUM(R.drawable.miniplayer_img_empty);

        @DrawableRes
        final int drawableRes;

        Type(int res) {
            this.drawableRes = res;
        }
    }
}
