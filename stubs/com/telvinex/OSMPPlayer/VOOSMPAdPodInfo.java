// Stand-in for the ad pod info type of the OSMP player engine SDK (com.telvinex.OSMPPlayer), which
// is not served.
package com.telvinex.OSMPPlayer;

public class VOOSMPAdPodInfo {
}
