/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.simpledb.page;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.List;

/** A page read from the database (see the DBDYDao paging calls). */
public class JdbcPage extends Page {
    public JdbcPage(List<DBDYPO> elements, int total, int pageNumber, int pageSize) {
        super(elements, total, pageNumber, pageSize);
    }
}
