package com.linecorp.uniplayer.core.drm;

import java.util.UUID;

public class DrmSpec {
    public UUID drmSchemeUuid;    // DRM license Scheme UUID

    public String drmLicenseUrl;  // DRM license Key Exchange Server URL

    /**
     * Header names and values alternate in one flat array, so the length should be even.
     */
    public String[] keyRequestProperties; // Key HTTP Header(if necessary), Key/Value pair

    public DrmSpec(UUID drmSchemeUuid, String drmLicenseUrl, String[] keyRequestProperties) {
        this.drmSchemeUuid = drmSchemeUuid;
        this.drmLicenseUrl = drmLicenseUrl;
        this.keyRequestProperties = keyRequestProperties;
    }

}
