// Stand-in for the Baidu search SDK's BikingRouteResult: the answer to a biking route search (never asked for).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
