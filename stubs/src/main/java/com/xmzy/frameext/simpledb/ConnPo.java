/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.simpledb;

/** One configured database connection (settings conn.ID.type/url/user/password/driver). */
public class ConnPo {
    private final String id;
    private final String type;
    private final String url;
    private final String user;
    private final String password;
    private final String driver;

    public ConnPo(String id, String type, String url, String user, String password, String driver) {
        this.id = id;
        this.type = type;
        this.url = url;
        this.user = user;
        this.password = password;
        this.driver = driver;
    }

    public String getId() {
        return id;
    }

    /** mysql | oracle | mssql | sybase */
    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /** The JDBC driver class the setting names, or null (JDBC 4 finds a driver that none names). */
    public String getDriver() {
        return driver;
    }

    @Override
    public String toString() {
        return id + "(" + type + ", " + url + ", " + user + ")";
    }
}
