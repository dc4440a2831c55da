/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.simpledb;

import com.xmzy.framework.core.FrameworkConstant;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Opens and closes connections described by the settings (no pool: each call opens a new JDBC
 * connection, auto-commit on). Every open and close is logged with the lines LogAnalyse looks for.
 */
public final class DBConn {
    public static final String DEFAULT_ID = "default";
    public static final String OPEN_MARK = "打开了一个数据库连接...";
    public static final String CLOSE_MARK = "关闭了一个数据库连接...";

    private static final Logger LOG = Logger.getLogger(DBConn.class);

    private DBConn() {
    }

    /** A new connection to the "default" database; null when it cannot be opened. */
    public static Connection getConnection() {
        return getConnection(DEFAULT_ID);
    }

    /** A new connection to the database configured under id; null when unknown or unreachable. */
    public static Connection getConnection(String id) {
        ConnPo cp = FrameworkConstant.getHmConn().get(id);
        if (cp == null || cp.getUrl() == null) {
            LOG.error("no database connection configured with id " + id);
            return null;
        }
        String driver = cp.getDriver();
        if (driver != null) {
            try {
                Class.forName(driver, true, DBConn.class.getClassLoader());
            } catch (Throwable t) {
                LOG.debug("driver " + driver + " not loaded: " + t);
            }
        }
        try {
            Connection conn = DriverManager.getConnection(cp.getUrl(), cp.getUser(), cp.getPassword());
            LOG.info(OPEN_MARK + " [" + id + "] " + System.identityHashCode(conn));
            return conn;
        } catch (SQLException e) {
            LOG.error("cannot open database connection " + cp, e);
            return null;
        }
    }

    /** Closes the connection; null and already closed connections are ignored. */
    public static void closeConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            if (!conn.isClosed()) {
                conn.close();
                LOG.info(CLOSE_MARK + " " + System.identityHashCode(conn));
            }
        } catch (SQLException e) {
            LOG.error("cannot close database connection", e);
        }
    }

    /** The default connection's database type, lower case: mysql, oracle, mssql or sybase. */
    public static String getConnectionType() {
        Map<String, ConnPo> map = FrameworkConstant.getHmConn();
        ConnPo cp = map.get(DEFAULT_ID);
        String type = cp == null ? FrameworkConstant.getProperty("conn.default.type", "mysql") : cp.getType();
        return type == null ? "mysql" : type.trim().toLowerCase();
    }

    /**
     * The default connection's database type as a number: 0 sybase, 1 oracle, 2 mssql, 3 mysql
     * (mariadb counts as mysql); -1 for any other type. The argument only selects this form.
     */
    public static int getConnectionType(boolean asNumber) {
        String t = getConnectionType();
        if ("sybase".equals(t)) {
            return 0;
        }
        if ("oracle".equals(t)) {
            return 1;
        }
        if ("mssql".equals(t) || "sqlserver".equals(t)) {
            return 2;
        }
        if ("mysql".equals(t) || "mariadb".equals(t)) {
            return 3;
        }
        return -1;
    }
}
