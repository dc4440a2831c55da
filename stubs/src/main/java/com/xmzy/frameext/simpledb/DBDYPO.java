/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.simpledb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A dynamic row: named fields with any values, plus the table and key field(s) it belongs to.
 * Field names are case-insensitive; getFieldList() gives each name as it was first set, in the
 * order set. The command (getCmd/setCmd) is the field CMD. As JSON (fastjson), a row is the object
 * of its fields.
 */
public class DBDYPO implements Cloneable, Serializable, JSONAware {
    private static final long serialVersionUID = 1L;

    /** upper-case name -> name as first set, in insertion order */
    private LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
    /** upper-case name -> value */
    private HashMap<String, Object> values = new HashMap<String, Object>();
    private String tableName;
    private String keyField;

    public DBDYPO() {
    }

    /**
     * @param tableName table (may carry a schema: "sso.TS_MENUOBJECT")
     * @param keyField  key field, several separated by commas
     */
    public DBDYPO(String tableName, String keyField) {
        this.tableName = tableName;
        this.keyField = keyField;
    }

    /**
     * A row filled from the request's parameters: each parameter becomes a field, under its own name
     * or, when the name is the table's alias followed by a dot (see getTableAliasName), under the
     * rest of the name; the alias form wins over the plain one. A parameter with several values
     * becomes their comma-joined text.
     */
    public DBDYPO(String tableName, String keyField, HttpServletRequest request) {
        this(tableName, keyField);
        if (request == null) {
            return;
        }
        String prefix = tableName == null ? null : getTableAliasName(tableName) + ".";
        Map<String, Object> plain = new LinkedHashMap<String, Object>();
        Map<String, Object> aliased = new LinkedHashMap<String, Object>();
        for (Enumeration<?> e = request.getParameterNames(); e.hasMoreElements();) {
            String name = String.valueOf(e.nextElement());
            String[] vs = request.getParameterValues(name);
            Object value = vs == null ? null : (vs.length == 1 ? vs[0] : String.join(",", vs));
            if (prefix != null && name.length() > prefix.length()
                    && name.regionMatches(true, 0, prefix, 0, prefix.length())) {
                aliased.put(name.substring(prefix.length()), value);
            } else {
                plain.put(name, value);
            }
        }
        for (Map.Entry<String, Object> en : plain.entrySet()) {
            set(en.getKey(), en.getValue());
        }
        for (Map.Entry<String, Object> en : aliased.entrySet()) {
            set(en.getKey(), en.getValue());
        }
    }

    /**
     * The alias that form fields of a table carry before a dot ("ALIAS.FIELD"): the table name
     * without its schema, in upper case ("sso.ts_menuobject" -> "TS_MENUOBJECT").
     */
    public static String getTableAliasName(String tableType) {
        if (tableType == null) {
            return "";
        }
        String t = tableType.trim();
        int i = t.lastIndexOf('.');
        if (i >= 0) {
            t = t.substring(i + 1);
        }
        return t.toUpperCase(Locale.ROOT);
    }

    private static String norm(String name) {
        return name == null ? null : name.toUpperCase(Locale.ROOT);
    }

    /** The field's value (any case of the name); null when absent. */
    public Object get(String name) {
        if (name == null) {
            return null;
        }
        return values.get(norm(name));
    }

    /** Sets a field (any case of the name); a null value keeps the field with no value. */
    public void set(String name, Object value) {
        if (name == null) {
            return;
        }
        String n = norm(name);
        if (!names.containsKey(n)) {
            names.put(n, name);
        }
        values.put(n, value);
    }

    /** Whether the field was set (with or without a value). */
    public boolean containsField(String name) {
        return name != null && names.containsKey(norm(name));
    }

    /** The field names, each as first set, in the order set. */
    public List<String> getFieldList() {
        return new ArrayList<String>(names.values());
    }

    /** The command (field CMD) as text, e.g. A (add) or U (update); null when not set. */
    public String getCmd() {
        Object v = get("CMD");
        return v == null ? null : v.toString();
    }

    public void setCmd(String cmd) {
        set("CMD", cmd);
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /** The fields as a map, names as first set, in order. */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> en : names.entrySet()) {
            m.put(en.getValue(), values.get(en.getKey()));
        }
        return m;
    }

    /** A copy with its own fields (values themselves are shared). */
    @Override
    @SuppressWarnings("unchecked")
    public DBDYPO clone() throws CloneNotSupportedException {
        DBDYPO c = (DBDYPO) super.clone();
        c.names = (LinkedHashMap<String, String>) names.clone();
        c.values = (HashMap<String, Object>) values.clone();
        return c;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONStringWithDateFormat(toMap(), "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public String toString() {
        return (tableName == null ? "" : tableName) + toMap();
    }
}
