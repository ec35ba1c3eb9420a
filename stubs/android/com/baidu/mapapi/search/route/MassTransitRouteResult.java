// Stand-in for the Baidu search SDK's MassTransitRouteResult: the answer to a mass transit route search (never asked for).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
