// Stand-in for the Baidu map SDK's Stroke (not served): an outline, not drawn.
package com.baidu.mapapi.map;

public final class Stroke {
    public Stroke(int width, int color) {
    }
}
