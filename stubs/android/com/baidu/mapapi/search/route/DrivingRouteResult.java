// Stand-in for the Baidu search SDK's DrivingRouteResult: the route lines a driving search found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private List<DrivingRouteLine> routeLines;

    /**
     * A null line means no route was found: there are no route lines then, as the SDK gives.
     */
    DrivingRouteResult(DrivingRouteLine line) {
        if (line == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        } else {
            routeLines = new ArrayList<>();
            routeLines.add(line);
            error = ERRORNO.NO_ERROR;
        }
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
