// Stand-in for the Baidu map SDK's DrivingRouteLine (not served): a driving route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    DrivingRouteLine(DrivingStep step, double metresPerSecond) {
        super(step, metresPerSecond);
    }

    public static class DrivingStep extends RouteStep {
        DrivingStep(LatLng from, LatLng to) {
            super(from, to);
        }
    }
}
