// Stand-in for the Baidu map SDK's PoiDetailResult (not served): the stand-in is asked for no
// place details, so none is ever delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    /**
     * Null, where the SDK gives the place's name.
     */
    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
