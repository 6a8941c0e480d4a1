package com.linecorp.linemusic.android.framework;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of {@link GlideRequests} (Glide's generated API for this app).
 */
public final class GlideOptions extends RequestOptions {
}
