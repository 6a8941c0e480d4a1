// Stand-in for the open parameters of the OSMP player engine SDK (com.telvinex.OSMPPlayer), which
// is not served.
package com.telvinex.OSMPPlayer;

// The stand-in engine decodes nothing, so it takes the parameters and uses none of them.
public class VOOSMPOpenParam {

    public void setDrmLicenseManager(VOOSMPDrmLicenseManager drmLicenseManager) {
    }

    public void setDecoderType(int decoderType) {
    }
}
