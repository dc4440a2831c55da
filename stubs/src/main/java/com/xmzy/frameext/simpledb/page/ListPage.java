/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.simpledb.page;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.ArrayList;
import java.util.List;

/** A page cut from a list held in memory. */
public class ListPage extends Page {
    public ListPage(List<DBDYPO> all, int pageNumber, int pageSize) {
        super(cut(all, pageNumber, pageSize), all == null ? 0 : all.size(), pageNumber, pageSize);
    }

    private static List<DBDYPO> cut(List<DBDYPO> all, int pageNumber, int pageSize) {
        if (all == null) {
            return new ArrayList<DBDYPO>();
        }
        int size = Math.max(1, pageSize);
        int page = clampPage(pageNumber, all.size(), size);
        int from = Math.min((page - 1) * size, all.size());
        return new ArrayList<DBDYPO>(all.subList(from, Math.min(from + size, all.size())));
    }
}
