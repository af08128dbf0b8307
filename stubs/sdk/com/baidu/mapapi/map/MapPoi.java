// Stand-in for the Baidu map SDK (not served): a point of interest clicked on the map; this map
// has none, so the app only ever sees the type.
package com.baidu.mapapi.map;

public class MapPoi {
}
