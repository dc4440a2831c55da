/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.simpledb;

import com.xmzy.frameext.simpledb.page.JdbcPage;
import com.xmzy.frameext.simpledb.page.Page;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads and writes DBDYPO rows over JDBC on the caller's connection (never closed here).
 * <ul>
 * <li>Reads give one DBDYPO per row, fields named by the column labels the driver returns, values
 * as the driver returns them (getObject; CLOB as text, BLOB as bytes). A failing SQL gives null.
 * When every column comes from one table, the rows carry that table's name.</li>
 * <li>insert/update write only the row's fields that are columns of its table (any case), with
 * values bound as parameters; an empty text goes in as NULL for a column that is not of a text
 * type. update and delete find the row by the key field(s). They return 1 when a row was
 * written or found, 0 when not (or on error).</li>
 * </ul>
 */
public final class DBDYDao {
    private static final Logger LOG = Logger.getLogger(DBDYDao.class);

    private DBDYDao() {
    }

    // ------------------------------------------------------------------ reads

    /** The rows of the query; an empty array when none; null when the SQL fails. */
    public static DBDYPO[] selectBySQL(Connection conn, String sql) {
        List<DBDYPO> list = selectBySQL2List(conn, sql);
        return list == null ? null : list.toArray(new DBDYPO[0]);
    }

    /** The rows of the query; an empty list when none; null when the SQL fails. */
    public static List<DBDYPO> selectBySQL2List(Connection conn, String sql) {
        try {
            return query(conn, sql, Collections.emptyList(), 0, Integer.MAX_VALUE);
        } catch (SQLException e) {
            LOG.error("query failed: " + sql, e);
            return null;
        }
    }

    /** The first column of the first row, as the driver returns it; null when no row or on error. */
    public static Object selectOneFieldValueBySQL(Connection conn, String sql) {
        if (conn == null || sql == null) {
            LOG.error("query without " + (conn == null ? "connection" : "SQL"));
            return null;
        }
        try (Statement st = conn.createStatement()) {
            st.setMaxRows(1);
            try (ResultSet rs = st.executeQuery(sql)) {
                LOG.debug("query: " + sql);
                return rs.next() ? value(rs, 1) : null;
            }
        } catch (SQLException e) {
            LOG.error("query failed: " + sql, e);
            return null;
        }
    }

    /**
     * The row(s) of po's table whose key field(s) equal po's values; the rows carry po's table and
     * key field. Empty when po lacks a key value or nothing matches; null on error.
     */
    public static DBDYPO[] selectByID(Connection conn, DBDYPO po) {
        try {
            String table = checkTable(po);
            List<String> keys = keyFields(po);
            List<Object> params = new ArrayList<Object>();
            StringBuilder where = new StringBuilder();
            for (String k : keys) {
                Object v = po.get(k);
                if (v == null) {
                    return new DBDYPO[0];
                }
                where.append(where.length() == 0 ? " WHERE " : " AND ").append(quote(conn, k)).append("=?");
                params.add(v instanceof Object[] ? join((Object[]) v) : v);
            }
            String sql = "SELECT * FROM " + quoteTable(conn, table) + where;
            List<DBDYPO> rows = query(conn, sql, params, 0, Integer.MAX_VALUE);
            for (DBDYPO r : rows) {
                r.setTableName(po.getTableName());
                r.setKeyField(po.getKeyField());
            }
            return rows.toArray(new DBDYPO[0]);
        } catch (SQLException | IllegalArgumentException e) {
            LOG.error("selectByID failed for " + po, e);
            return null;
        }
    }

    // ------------------------------------------------------------------ writes

    /** Inserts po into its table; 1 when a row was written, 0 when not. */
    public static int insert(Connection conn, DBDYPO po) {
        return insert(null, conn, po);
    }

    /**
     * Inserts po into its table; 1 when a row was written, 0 when not. Each written column's new
     * value is also put into operateLog (TABLE.COLUMN -> value) when operateLog is given.
     */
    public static int insert(HashMap<String, String> operateLog, Connection conn, DBDYPO po) {
        try {
            String table = checkTable(po);
            Map<String, Column> cols = columns(conn, table);
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List<Object> params = new ArrayList<Object>();
            List<Integer> types = new ArrayList<Integer>();
            for (String f : po.getFieldList()) {
                Column c = cols.get(f.toUpperCase(Locale.ROOT));
                if (c == null) {
                    continue;
                }
                names.append(names.length() == 0 ? "" : ",").append(quote(conn, c.name));
                marks.append(marks.length() == 0 ? "?" : ",?");
                params.add(po.get(f));
                types.add(c.type);
            }
            if (params.isEmpty()) {
                LOG.error("insert: no field of the row is a column of " + table + ": " + po);
                return 0;
            }
            String sql = "INSERT INTO " + quoteTable(conn, table) + " (" + names + ") VALUES (" + marks + ")";
            int n = update(conn, sql, params, types);
            if (n > 0 && operateLog != null) {
                for (String f : po.getFieldList()) {
                    Column c = cols.get(f.toUpperCase(Locale.ROOT));
                    if (c != null) {
                        operateLog.put(table + "." + c.name, String.valueOf(po.get(f)));
                    }
                }
            }
            return n > 0 ? 1 : 0;
        } catch (SQLException | IllegalArgumentException e) {
            LOG.error("insert failed for " + po, e);
            return 0;
        }
    }

    /**
     * Updates the row of po's table found by po's key field(s) with po's other fields that are
     * columns; 1 when the row was found, 0 when not (or no key value, or nothing to write).
     */
    public static int update(Connection conn, DBDYPO po) {
        try {
            String table = checkTable(po);
            Map<String, Column> cols = columns(conn, table);
            List<String> keys = keyFields(po);
            List<String> keyUpper = new ArrayList<String>();
            for (String k : keys) {
                keyUpper.add(k.toUpperCase(Locale.ROOT));
            }
            StringBuilder set = new StringBuilder();
            List<Object> params = new ArrayList<Object>();
            List<Integer> types = new ArrayList<Integer>();
            for (String f : po.getFieldList()) {
                String fu = f.toUpperCase(Locale.ROOT);
                Column c = cols.get(fu);
                if (c == null || keyUpper.contains(fu)) {
                    continue;
                }
                set.append(set.length() == 0 ? "" : ",").append(quote(conn, c.name)).append("=?");
                params.add(po.get(f));
                types.add(c.type);
            }
            if (params.isEmpty()) {
                LOG.error("update: nothing to write to " + table + ": " + po);
                return 0;
            }
            String where = keyWhere(conn, po, cols, keys, params, types);
            if (where == null) {
                return 0;
            }
            int n = update(conn, "UPDATE " + quoteTable(conn, table) + " SET " + set + where, params, types);
            return n > 0 ? 1 : 0;
        } catch (SQLException | IllegalArgumentException e) {
            LOG.error("update failed for " + po, e);
            return 0;
        }
    }

    /** Deletes the row(s) of po's table found by po's key field(s); 1 when a row went, 0 when not. */
    public static int delete(Connection conn, DBDYPO po) {
        try {
            String table = checkTable(po);
            Map<String, Column> cols = columns(conn, table);
            List<Object> params = new ArrayList<Object>();
            List<Integer> types = new ArrayList<Integer>();
            String where = keyWhere(conn, po, cols, keyFields(po), params, types);
            if (where == null) {
                return 0;
            }
            int n = update(conn, "DELETE FROM " + quoteTable(conn, table) + where, params, types);
            return n > 0 ? 1 : 0;
        } catch (SQLException | IllegalArgumentException e) {
            LOG.error("delete failed for " + po, e);
            return 0;
        }
    }

    // ------------------------------------------------------------------ pages

    /**
     * A page of the query's rows by reading through the whole result (any database). Page numbers
     * start at 1; past the last page gives the last page. Null when the SQL fails.
     */
    public static JdbcPage select2JdbcPage(Connection conn, String sql, int pageNumber, int pageSize) {
        List<DBDYPO> all = selectBySQL2List(conn, sql);
        if (all == null) {
            return null;
        }
        int size = Math.max(1, pageSize);
        int page = Page.clampPage(pageNumber, all.size(), size);
        int from = Math.min((page - 1) * size, all.size());
        List<DBDYPO> rows = new ArrayList<DBDYPO>(all.subList(from, Math.min(from + size, all.size())));
        return new JdbcPage(rows, all.size(), page, size);
    }

    /** A page by COUNT(*) and LIMIT/OFFSET (MySQL, MariaDB). Null when the SQL fails. */
    public static JdbcPage mysqlSelect2JdbcPage(Connection conn, String sql, int pageNumber, int pageSize) {
        String q = strip(sql);
        try {
            int total = count(conn, q);
            int size = Math.max(1, pageSize);
            int page = Page.clampPage(pageNumber, total, size);
            List<DBDYPO> rows = query(conn, q + " LIMIT ? OFFSET ?",
                    Arrays.<Object>asList(size, (page - 1) * size), 0, Integer.MAX_VALUE);
            return new JdbcPage(rows, total, page, size);
        } catch (SQLException e) {
            LOG.error("page query failed: " + sql, e);
            return null;
        }
    }

    /** A page by reading through the result (Oracle). Null when the SQL fails. */
    public static JdbcPage oracleSelect2JdbcPage(Connection conn, String sql, int pageNumber, int pageSize) {
        return select2JdbcPage(conn, sql, pageNumber, pageSize);
    }

    /** A page by reading through the result (Sybase has no LIMIT). Null when the SQL fails. */
    public static JdbcPage sybaseSelect2JdbcPage(Connection conn, String sql, int pageNumber, int pageSize) {
        return select2JdbcPage(conn, sql, pageNumber, pageSize);
    }

    // ------------------------------------------------------------------ helpers

    private static final class Column {
        final String name;
        final int type;

        Column(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    private static String strip(String sql) {
        String s = sql == null ? "" : sql.trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    private static int count(Connection conn, String sql) throws SQLException {
        List<DBDYPO> r = query(conn, "SELECT COUNT(*) AS TOTAL_COUNT FROM (" + sql + ") T_PAGE_COUNT",
                Collections.emptyList(), 0, 1);
        Object v = r.isEmpty() ? null : r.get(0).get("TOTAL_COUNT");
        return v == null ? 0 : ((Number) v).intValue();
    }

    private static List<DBDYPO> query(Connection conn, String sql, List<?> params, int skip, int max)
            throws SQLException {
        if (conn == null || sql == null) {
            throw new SQLException("no " + (conn == null ? "connection" : "SQL"));
        }
        LOG.debug("query: " + sql + (params.isEmpty() ? "" : " " + params));
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                String table = singleTable(conn, md);
                List<DBDYPO> list = new ArrayList<DBDYPO>();
                int row = 0;
                while (rs.next() && list.size() < max) {
                    if (row++ < skip) {
                        continue;
                    }
                    DBDYPO po = new DBDYPO();
                    po.setTableName(table);
                    for (int i = 1; i <= n; i++) {
                        String label = md.getColumnLabel(i);
                        if (!po.containsField(label)) {
                            po.set(label, value(rs, i));
                        }
                    }
                    list.add(po);
                }
                return list;
            }
        }
    }

    /** The one table every column comes from ("db.table" when not the connection's database). */
    private static String singleTable(Connection conn, ResultSetMetaData md) {
        try {
            String table = null;
            String catalog = null;
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String t = md.getTableName(i);
                if (t == null || t.length() == 0 || (table != null && !table.equalsIgnoreCase(t))) {
                    return null;
                }
                table = t;
                catalog = md.getCatalogName(i);
            }
            if (table != null && catalog != null && catalog.length() > 0 && !catalog.equalsIgnoreCase(conn.getCatalog())) {
                return catalog + "." + table;
            }
            return table;
        } catch (SQLException e) {
            return null;
        }
    }

    private static Object value(ResultSet rs, int i) throws SQLException {
        Object v = rs.getObject(i);
        if (v instanceof Clob) {
            Clob c = (Clob) v;
            return c.getSubString(1, (int) c.length());
        }
        if (v instanceof Blob) {
            Blob b = (Blob) v;
            return b.getBytes(1, (int) b.length());
        }
        return v;
    }

    private static int update(Connection conn, String sql, List<Object> params, List<Integer> types)
            throws SQLException {
        LOG.debug("update: " + sql + " " + params);
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                int type = types.get(i);
                Object v = toJdbc(params.get(i), type);
                if (v == null) {
                    ps.setNull(i + 1, type == Types.OTHER ? Types.VARCHAR : type);
                } else {
                    ps.setObject(i + 1, v);
                }
            }
            return ps.executeUpdate();
        }
    }

    private static String keyWhere(Connection conn, DBDYPO po, Map<String, Column> cols, List<String> keys,
            List<Object> params, List<Integer> types) throws SQLException {
        StringBuilder where = new StringBuilder();
        for (String k : keys) {
            Column c = cols.get(k.toUpperCase(Locale.ROOT));
            Object v = po.get(k);
            if (c == null || v == null || "".equals(v)) {
                LOG.error("key field " + k + (c == null ? " is no column of " + po.getTableName() : " has no value") + ": " + po);
                return null;
            }
            where.append(where.length() == 0 ? " WHERE " : " AND ").append(quote(conn, c.name)).append("=?");
            params.add(v);
            types.add(c.type);
        }
        return where.toString();
    }

    private static List<String> keyFields(DBDYPO po) {
        List<String> keys = new ArrayList<String>();
        if (po.getKeyField() != null) {
            for (String k : po.getKeyField().split(",")) {
                if (k.trim().length() > 0) {
                    keys.add(k.trim());
                }
            }
        }
        if (keys.isEmpty()) {
            throw new IllegalArgumentException("the row has no key field: " + po);
        }
        return keys;
    }

    private static String checkTable(DBDYPO po) {
        String t = po == null ? null : po.getTableName();
        if (t == null) {
            throw new IllegalArgumentException("missing table name");
        }
        return t.trim();
    }

    /** The table's columns by upper-case name, read from the driver's metadata. */
    private static Map<String, Column> columns(Connection conn, String table) throws SQLException {
        if (conn == null) {
            throw new SQLException("no connection");
        }
        Map<String, Column> map = new LinkedHashMap<String, Column>();
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM " + quoteTable(conn, table) + " WHERE 1=0")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                map.put(md.getColumnName(i).toUpperCase(Locale.ROOT), new Column(md.getColumnName(i), md.getColumnType(i)));
            }
        }
        return map;
    }

    private static String quote(Connection conn, String name) throws SQLException {
        String q = conn.getMetaData().getIdentifierQuoteString();
        if (q == null || q.trim().length() == 0) {
            return name;
        }
        q = q.trim();
        return q + name.replace(q, q + q) + q;
    }

    private static String quoteTable(Connection conn, String table) throws SQLException {
        int i = table.indexOf('.');
        if (i < 0) {
            return quote(conn, table);
        }
        return quote(conn, table.substring(0, i)) + "." + quote(conn, table.substring(i + 1));
    }

    private static boolean isText(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return true;
            default:
                return false;
        }
    }

    private static String join(Object[] a) {
        StringBuilder sb = new StringBuilder();
        for (Object o : a) {
            sb.append(sb.length() == 0 ? "" : ",").append(o);
        }
        return sb.toString();
    }

    /** The value as bound for a column of the given JDBC type. */
    private static Object toJdbc(Object v, int type) {
        if (v == null) {
            return null;
        }
        if (v instanceof String) {
            return ((String) v).isEmpty() && !isText(type) ? null : v;
        }
        if (v instanceof Object[]) {
            return join((Object[]) v);
        }
        if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Time)
                && !(v instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof Number || v instanceof Boolean || v instanceof java.util.Date || v instanceof byte[]
                || v instanceof java.time.temporal.Temporal) {
            return v;
        }
        return v.toString();
    }
}
