// Stand-in for the Baidu map SDK's RoutePlanSearch (a route web service, not served): a route is
// one straight step from start to end, driven at 36 km/h or walked at 4.5 km/h; the result
// comes on the main looper, from whichever thread asked.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {
    private static final double DRIVING_SPEED = 10;
    private static final double WALKING_SPEED = 1.25;
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult(new DrivingRouteLine(
                new DrivingRouteLine.DrivingStep(option.from.location, option.to.location), DRIVING_SPEED));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult(new WalkingRouteLine(
                new WalkingRouteLine.WalkingStep(option.from.location, option.to.location), WALKING_SPEED));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    /** Results still on their way are dropped. */
    public void destroy() {
        listener = null;
    }
}
