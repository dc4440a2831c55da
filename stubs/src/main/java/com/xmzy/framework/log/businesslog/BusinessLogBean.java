/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.log.businesslog;

/** One business log record. */
public class BusinessLogBean {
    private String level;
    private String modelName;
    private String tableName;
    private String key;
    private String operateType;
    private String funcNo;
    private String opno;
    private String opname;
    private String optime;
    private String logip;
    private String contents;
    private String extid;
    private String extno;
    private String extTable;
    private String logDbName;

    /**
     * @param level       log level (I, W...)
     * @param modelName   business type
     * @param tableName   table
     * @param key         record key(s)
     * @param operateType operation (insert, update, delete, login...)
     * @param funcNo      function number
     * @param opno        operator number
     * @param opname      operator name
     * @param optime      time, yyyy-MM-dd HH:mm:ss
     * @param logip       client address
     * @param contents    text
     * @param extid       extra id
     * @param extno       extra number
     * @param extTable    extra table
     * @param logDbName   log store name ("default")
     */
    public BusinessLogBean(String level, String modelName, String tableName, String key, String operateType,
            String funcNo, String opno, String opname, String optime, String logip, String contents, String extid,
            String extno, String extTable, String logDbName) {
        this.level = level;
        this.modelName = modelName;
        this.tableName = tableName;
        this.key = key;
        this.operateType = operateType;
        this.funcNo = funcNo;
        this.opno = opno;
        this.opname = opname;
        this.optime = optime;
        this.logip = logip;
        this.contents = contents;
        this.extid = extid;
        this.extno = extno;
        this.extTable = extTable;
        this.logDbName = logDbName;
    }

    public String getLevel() { return level; }
    public String getModelName() { return modelName; }
    public String getTableName() { return tableName; }
    public String getKey() { return key; }
    public String getOperateType() { return operateType; }
    public String getFuncNo() { return funcNo; }
    public String getOpno() { return opno; }
    public String getOpname() { return opname; }
    public String getOptime() { return optime; }
    public String getLogip() { return logip; }
    public String getContents() { return contents; }
    public String getExtid() { return extid; }
    public String getExtno() { return extno; }
    public String getExtTable() { return extTable; }
    public String getLogDbName() { return logDbName; }
}
