/*
 * Bundles what is needed to play one track: its parsed Uri, request settings such as user agent
 * and extension override, the media type, extra properties and optional DRM details. The shorter
 * constructors chain down to the full one, passing null for each missing argument, and that one
 * derives the Uri from the track and stamps the creation time. data and the one-shot flag are set
 * afterwards through setters.
 */
package com.linecorp.uniplayer.core;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.uniplayer.core.drm.DrmPlugin;
import com.linecorp.uniplayer.core.drm.DrmSpec;

import java.util.Map;

public class MediaSpec {
	/**
	 * Kinds of source a spec can describe; this class only stores the value and does not act on
	 * it.
	 */
	public enum MediaType {
		eNormal,
		eStreamDrm,
		eOfflineDrm,
		ePurchasedNoDrm
	};

	private Uri uri;
	private ITrack track;
	private Object data;
	private long timestamp;
	/**
	 * Separate from the track's own one-shot flag; the constructor does not copy that flag, so
	 * this starts false.
	 */
	private boolean oneshotPlayback;

	public String userAgent;
	public String overrideExtension;
	public MediaType mediaType;
	public Map<String, String> properties;
	public DrmSpec drmSpec;
	public DrmPlugin drmPlugin;

	public MediaSpec(ITrack track, String userAgent, String overrideExtension, MediaType mediaType) {
		this(track, userAgent, overrideExtension, mediaType, null);
	}

	public MediaSpec(ITrack track, String userAgent, String overrideExtension, MediaType mediaType, Map<String, String> properties) {
		this(track, userAgent, overrideExtension, mediaType, properties, null);
	}

	public MediaSpec(ITrack track, String userAgent, String overrideExtension, MediaType mediaType, Map<String, String> properties, DrmSpec drmSpec) {
		this(track, userAgent, overrideExtension, mediaType, properties, drmSpec, null);
	}

	/**
	 * Uri choice: the track's uri when non-empty, else its id, else a fixed invalid address when
	 * there is no track. Example: uri "" and id "abc" give Uri.parse("abc").
	 */
	public MediaSpec(ITrack track, String userAgent, String overrideExtension, MediaType mediaType, Map<String, String> properties, DrmSpec drmSpec, DrmPlugin drmPlugin) {
		if (track != null) {
            if (!TextUtils.isEmpty(track.getUri())) {
                this.uri = Uri.parse(track.getUri());
            } else {
                // The id is parsed without validation, so an id that is not a URI still yields a
                // Uri object.
                this.uri = Uri.parse(track.getId());
            }
		} else {
			this.uri = Uri.parse("http://invalid-uri");
		}

		this.track = track;
		this.userAgent = userAgent;
		this.overrideExtension = overrideExtension;
		this.mediaType = mediaType;
		this.properties = properties;
		this.drmSpec = drmSpec;
        this.drmPlugin = drmPlugin;
		// Creation time in epoch milliseconds, read back by getTimestamp.
		this.timestamp = System.currentTimeMillis();
	}

	public Uri getUri() {
		return this.uri;
	}

	public ITrack getTrack() {
		return this.track;
	}

	public Object getData() {
		return this.data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public boolean isOneshotPlayback() {
		return oneshotPlayback;
	}

	public void setOneshotPlayback(boolean oneshotPlayback) {
		this.oneshotPlayback = oneshotPlayback;
	}
}
