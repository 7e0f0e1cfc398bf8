// Stand-in for the Baidu map SDK's RouteLine (a route web service, not served): the steps of a
// route, its length in metres and its duration in seconds at the given speed.
package com.baidu.mapapi.search.core;

import java.util.Collections;
import java.util.List;

public class RouteLine<T extends RouteStep> {
    private final List<T> steps;
    private final int duration;

    protected RouteLine(T step, double metresPerSecond) {
        steps = Collections.singletonList(step);
        duration = (int) Math.round(step.distance / metresPerSecond);
    }

    public List<T> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return steps.get(0).distance;
    }

    public int getDuration() {
        return duration;
    }
}
