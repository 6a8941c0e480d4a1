// Stand-in for the ad engine type of the OSMP player engine SDK (com.telvinex.OSMPPlayerImpl),
// which is not served.
package com.telvinex.OSMPPlayerImpl;

public class AdVOEngine {
}
