// Stand-in for the Baidu map SDK's SearchResult (a map web service, not served): how a search ended.
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Only three of the SDK's codes; no network error is set.
     */
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
