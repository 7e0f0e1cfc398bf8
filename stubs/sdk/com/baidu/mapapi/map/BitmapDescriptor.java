// Stand-in for the Baidu map SDK's BitmapDescriptor (not served): a marker icon, not drawn.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
}
