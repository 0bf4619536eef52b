// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served by any registry):
// one position fix, as LocationClient hands it to its listeners.
package com.baidu.location;

/**
 * No fields or getters here, unlike the Baidu SDK's BDLocation, which carries latitude, longitude
 * and more.
 */
public class BDLocation {
}
