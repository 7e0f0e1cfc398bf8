// Stand-in for the Baidu map SDK's WalkingRouteLine (not served): a walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
    WalkingRouteLine(WalkingStep step, double metresPerSecond) {
        super(step, metresPerSecond);
    }

    public static class WalkingStep extends RouteStep {
        WalkingStep(LatLng from, LatLng to) {
            super(from, to);
        }
    }
}
