/*
 * Loads images with Glide for a DataAccess request described by an ImageParam, reporting to the
 * listener through postOnTry, then postOnResult or postOnFail, then postOnFinally. operate first
 * moves itself onto the main thread, then picks a Glide request manager tied to the fragment or
 * the context. It then either downloads the image to a File or loads a Drawable into the param's
 * ImageView. The Drawable target also shows the Type's placeholder on start and on failure, and
 * resets ImageViewEx's base image on success.
 */
package com.linecorp.linemusic.android.io.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.File;
import java.util.concurrent.Executor;

public class ImageAccess<T> extends DataAccess<T> {

    public static final String TAG = "ImageAccess";

    @Override
    public void operate(final DataParam param, final DataProvider.OnResultListener<T> listener, final DataProvider.OnCancelListener cancelListener) {
        // Any DataParam other than ImageParam is rejected at once, because every later step reads
        // ImageParam fields.
        if (!(param instanceof ImageParam)) {
            throw new IllegalArgumentException("param is wrong class");
        }

        final ImageParam imageParam = (ImageParam) param;

        // Off the main thread, the same call is reposted through MainThreadExecutor with the same
        // arguments, passing the fragment wrapped in FragmentResponsable, or null for context-only
        // params; the posted run re-enters operate on the main thread and proceeds past this
        // check.
        if (!JavaUtils.isMainThread()) {
            FragmentResponsable responsable = imageParam.fragment != null
                    ? new FragmentResponsable(imageParam.fragment) : null;
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    operate(imageParam, listener, cancelListener);
                }
            }, responsable);
            return;
        }

        JavaUtils.beginTrace(getClass(), "operate");

        RequestManager requestManager = getRequestManager(imageParam);

        // Download only: OnResultListener receives a File
        if (imageParam.downloadOnly) {

            // The listener's type parameter must be File here. The result is cast unchecked, so a
            // wrong type fails only when the result is used.
            requestManager.downloadOnly()
                    .load(imageParam.getUrl())
                    .into(getFileTarget(imageParam, listener));

        } else {
            // Otherwise OnResultListener receives a Drawable

            // clear the request
            requestManager.clear(imageParam.imageView);

            // start to load image
            requestManager.load(imageParam.getUrl())
                    .into(getDrawableTarget(imageParam, (DataProvider.OnResultListener<Drawable>) listener));
        }

        JavaUtils.endTrace();
    }

    /**
     * operate handles its own threading by reposting to the main thread, so no executor is
     * supplied here.
     */
    @Override
    public Executor executor() {
        return null;
    }

    /**
     * A fragment takes precedence over the context. Each public ImageParam.Builder constructor
     * sets exactly one of the two, so one of these branches always has a non-null argument.
     */
    private RequestManager getRequestManager(ImageParam param) {
        RequestManager requestManager;
        if (param.fragment != null) {
            requestManager = Glide.with(param.fragment);

        } else {
            requestManager = Glide.with(param.context);
        }
        return requestManager;
    }

    /**
     * The returned target is bound to param.imageView, so Glide draws the loaded Drawable straight
     * into that view.
     */
    private Target<Drawable> getDrawableTarget(ImageParam param, DataProvider.OnResultListener<Drawable> listener) {
        return new DrawableResultTarget(param, listener);
    }

    /**
     * The raw SimpleTarget makes onResourceReady receive Object, which is cast to File. Each load
     * calls postOnTry on start, then either postOnFail with a bare RuntimeException or
     * postOnResult, and in both cases postOnFinally.
     */
    private Target<File> getFileTarget(final ImageParam param, final DataProvider.OnResultListener<T> listener) {
        return new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                handleResult((File) resource, (Transition<? super File>) transition);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (listener != null) {
                    postOnTry(listener, param);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (listener != null) {
                    postOnFail(listener, new RuntimeException(), param);
                    postOnFinally(listener, param);
                }
            }

            // The File is passed on through an unchecked cast to T, so the listener must have been
            // declared for File.
            public void handleResult(File resource, Transition<? super File> transition) {
                if (listener != null) {
                    postOnResult(listener, (T) resource, param);
                    postOnFinally(listener, param);
                }
            }
        };
    }

    /**
     * Extends Glide's ImageView target so the view gets the loaded Drawable from super, while this
     * class adds the placeholder handling and the listener callbacks.
     */
    final class DrawableResultTarget extends DrawableImageViewTarget {
        private final ImageParam param;
        private final DataProvider.OnResultListener<Drawable> listener;

        private DrawableResultTarget(ImageParam param, DataProvider.OnResultListener<Drawable> listener) {
            super(param.imageView);
            this.param = param;
            this.listener = listener;
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            super.onLoadCleared(placeholder);
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            super.onLoadStarted(placeholder);
            ImageView v = getView();
            if (v != null) {
                applyPlaceholder(v);
            }
            if (listener != null) {
                postOnTry((DataProvider.OnResultListener<T>) listener, param);
            }
        }

        private void applyPlaceholder(ImageView v) {
            // param.type must be set for a Drawable load, because its drawableRes is read here;
            // for NONE that resource is 0.
            if (param.useDefaultImageSetter || !(v instanceof ImageViewEx)) {
                v.setImageResource(param.type.drawableRes);
            } else {
                ((ImageViewEx) v).setBaseImageDrawable(param.type.drawableRes);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // super shows Glide's error drawable first; applying the placeholder afterwards makes
            // the Type's image the one left on the view.
            super.onLoadFailed(errorDrawable);
            ImageView v = getView();
            if (v != null) {
                applyPlaceholder(v);
            }
            if (listener != null) {
                postOnFail((DataProvider.OnResultListener<T>) listener, new RuntimeException(), param);
                postOnFinally((DataProvider.OnResultListener<T>) listener, param);
            }
        }

        @Override
        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
            super.onResourceReady(resource, transition);

            // With Environments.M_I set, the view is tagged with the URL's last path segment, e.g.
            // "a/b/c.jpg" gives lastIndexOf 3 and the tag "c.jpg"; a URL whose only "/" is at
            // index 0, or that has none, gives a null tag.
            if (Environments.M_I) {
                ImageView v = getView();
                if (v != null) {
                    String url = getUrl();
                    String metadata = url.lastIndexOf("/") > 0 ? url.substring(url.lastIndexOf("/") + 1) : null;
                    v.setTag(R.id.tag_imageview_metadata, metadata);
                }
            }

            ImageView v = getView();
            if (v != null) {
                // This runs after super has set the loaded drawable, and resets the base image
                // that applyPlaceholder may have set, using resource 0.
                clearBaseImage(v);
            }

            if (listener != null) {
                postOnResult((DataProvider.OnResultListener<T>) listener, (T) resource, param);
                postOnFinally((DataProvider.OnResultListener<T>) listener, param);
            }
        }

        private String getUrl() {
            return param.getUrl();
        }

        private void clearBaseImage(ImageView v) {
            if (v instanceof ImageViewEx) {
                ((ImageViewEx) v).setBaseImageDrawable(0);
            }
        }
    }
}
