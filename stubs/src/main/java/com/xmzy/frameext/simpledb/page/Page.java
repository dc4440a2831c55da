/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.simpledb.page;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of rows. Page numbers start at 1; a page number past the last page means the last page.
 * Element numbers start at 1 (0 when there are no rows).
 */
public abstract class Page {
    private final List<DBDYPO> elements;
    private final int totalNumberOfElements;
    private final int pageSize;
    private final int pageNumber;

    /**
     * @param elements   the rows of this page
     * @param total      the number of rows over all pages
     * @param pageNumber the page asked for (clamped to 1..last page)
     * @param pageSize   rows per page (at least 1)
     */
    protected Page(List<DBDYPO> elements, int total, int pageNumber, int pageSize) {
        this.elements = elements == null ? new ArrayList<DBDYPO>() : elements;
        this.totalNumberOfElements = Math.max(0, total);
        this.pageSize = Math.max(1, pageSize);
        this.pageNumber = clampPage(pageNumber, this.totalNumberOfElements, this.pageSize);
    }

    /** The page number a request for pageNumber gets: 1..last page. */
    public static int clampPage(int pageNumber, int total, int pageSize) {
        int size = Math.max(1, pageSize);
        int last = Math.max(1, (Math.max(0, total) + size - 1) / size);
        return Math.min(Math.max(1, pageNumber), last);
    }

    /** The rows of this page. */
    public List<DBDYPO> getThisPageElements() {
        return elements;
    }

    /** The number of rows over all pages. */
    public int getTotalNumberOfElements() {
        return totalNumberOfElements;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getThisPageNumber() {
        return pageNumber;
    }

    public int getLastPageNumber() {
        return Math.max(1, (totalNumberOfElements + pageSize - 1) / pageSize);
    }

    /** The 1-based number of this page's first row; 0 when there are no rows. */
    public int getThisPageFirstElementNumber() {
        return totalNumberOfElements == 0 ? 0 : (pageNumber - 1) * pageSize + 1;
    }

    /** The 1-based number of this page's last row; 0 when there are no rows. */
    public int getThisPageLastElementNumber() {
        return Math.min(pageNumber * pageSize, totalNumberOfElements);
    }
}
