// Stand-in for the Baidu map SDK's PoiResult (not served): one page of the places found;
// RESULT_NOT_FOUND when none was.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> page;
    private final int totalPoiNum;
    private final int totalPageNum;

    PoiResult(List<PoiInfo> found, int pageNum, int pageCapacity) {
        totalPoiNum = found.size();
        totalPageNum = (totalPoiNum + pageCapacity - 1) / pageCapacity;
        int from = Math.min(pageNum * pageCapacity, totalPoiNum);
        page = found.subList(from, Math.min(from + pageCapacity, totalPoiNum));
        error = found.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<PoiInfo> getAllPoi() {
        return page;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }
}
