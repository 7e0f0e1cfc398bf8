// Stand-in for the Baidu map SDK's TransitRouteLine (not served): the stand-in plans no transit
// routes, so none is ever made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
    private TransitRouteLine(TransitStep step) {
        super(step, 1);
    }

    public static class TransitStep extends RouteStep {
        private TransitStep(LatLng from, LatLng to) {
            super(from, to);
        }
    }
}
