/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.simpledb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/** Runs statements. */
public final class DBOperate {
    private static final Logger LOG = Logger.getLogger(DBOperate.class);

    private DBOperate() {
    }

    /**
     * Runs one SQL statement on the connection as given. 1 when it ran (whatever its row count),
     * 0 when it failed or there is no connection.
     */
    public static int execute(Connection conn, String sql) {
        if (conn == null || sql == null) {
            LOG.error("execute without " + (conn == null ? "connection" : "SQL") + ": " + sql);
            return 0;
        }
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
            LOG.debug("executed: " + sql);
            return 1;
        } catch (SQLException e) {
            LOG.error("SQL failed: " + sql, e);
            return 0;
        }
    }
}
