// Stand-in for the DRM licence manager type of the OSMP player engine SDK (com.telvinex.OSMPPlayer),
// which is not served; the app's licence manager implements it.
package com.telvinex.OSMPPlayer;

public interface VOOSMPDrmLicenseManager {
}
