-- Schema of the elnolia platform for MariaDB (10.11), server started with lower_case_table_names=1
-- (the code writes table names in both cases: TS_LOG and ts_log).
-- Every table and column below is one the code in webapp/src/main/java names; the class that
-- reads or writes it is given in the comment. Re-runnable: both databases are dropped and made anew.
-- Load with the server's root account:  mariadb -uroot ... < schema.sql ; then seed.sql.

DROP DATABASE IF EXISTS sso;
DROP DATABASE IF EXISTS elnolia;
CREATE DATABASE IF NOT EXISTS elnolia DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS sso DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;

USE elnolia;

-- ---------------------------------------------------------------------------------------------
-- Operators, roles and rights (OpBase, UserLoginUtil, ChangePasswordAction)
-- ---------------------------------------------------------------------------------------------

-- PWD = Encrypt.getMixMD5(OPNO, password). ENABLED 0 refuses the login. updateUserLoginInfo sets
-- PREVLOGINIP=LASTLOGINIP, PREVLOGINTIME=ACTIVETIME, ACTIVETIME=sysdate(), LOGINTIMES=ifnull(..,0)+1.
-- PERSON_ID and USERTYPE are read by the CAS stand-in (standin.cas.CasPrincipalFilter) into the
-- principal's attributes: a CAS login without PERSON_ID is refused unless USERTYPE is '4' (temporary).
CREATE TABLE TS_OP (
  OPNO           VARCHAR(50)  NOT NULL,
  OPNAME         VARCHAR(100) NOT NULL,
  PWD            VARCHAR(128) NULL,
  ENABLED        INT          NOT NULL DEFAULT 1,
  ORGCODE        VARCHAR(50)  NULL,
  PERSON_ID      VARCHAR(50)  NULL,
  USERTYPE       VARCHAR(10)  NULL,
  PREVLOGINIP    VARCHAR(64)  NULL,
  LASTLOGINIP    VARCHAR(64)  NULL,
  PREVLOGINTIME  DATETIME     NULL,
  ACTIVETIME     DATETIME     NULL,
  LOGINTIMES     INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (OPNO)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- An operator's roles (OpBase.getUserRoleid: comma list of ROLEID).
CREATE TABLE TS_OPROLE (
  OPNO    VARCHAR(50) NOT NULL,
  ROLEID  VARCHAR(40) NOT NULL,
  PRIMARY KEY (OPNO, ROLEID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A role's rights: FUNCNO -> bit set RIGHTVAL (1 read, 2 add, 4 update, 8 delete, ...).
-- UserLoginUtil ORs the role rows and the operator rows per FUNCNO.
CREATE TABLE TS_ROLEAUTHORITY (
  ROLEID    VARCHAR(40)  NOT NULL,
  FUNCNO    VARCHAR(100) NOT NULL,
  RIGHTVAL  INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (ROLEID, FUNCNO)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Rights given to one operator directly.
CREATE TABLE TS_OPAUTHORITY (
  OPNO      VARCHAR(50)  NOT NULL,
  FUNCNO    VARCHAR(100) NOT NULL,
  RIGHTVAL  INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (OPNO, FUNCNO)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Menus (OpBase.getMenuListByAppCode, UserLoginUtil.setUserRoleAndModule, MenuUtil.genMenu,
-- BusinessServices.getRightVal through sso.TS_MENUOBJECT, MenuSchemeQueryService)
-- ---------------------------------------------------------------------------------------------

-- ISGROUP '1' = a module/group (no link), else a menu. Top-level modules have PARENTITEMNO 'all'.
-- FUNCNO and RIGHTVAL are read on every row (groups too): a menu shows for a user whose rights
-- for FUNCNO hold every bit of RIGHTVAL. ITEMNO, ISGROUP, PARENTITEMNO are compared as strings.
CREATE TABLE TS_MENUOBJECT (
  ITEMNO        VARCHAR(40)  NOT NULL,
  PARENTITEMNO  VARCHAR(40)  NOT NULL DEFAULT 'all',
  CAPTION       VARCHAR(100) NOT NULL,
  OBJECTNAME    VARCHAR(500) NULL,
  RELATEITEMNO  VARCHAR(40)  NULL,
  FUNCNO        VARCHAR(100) NOT NULL DEFAULT '',
  RIGHTVAL      INT          NOT NULL DEFAULT 0,
  ISGROUP       VARCHAR(1)   NOT NULL DEFAULT '0',
  ENABLED       INT          NOT NULL DEFAULT 1,
  APP_CODE      VARCHAR(50)  NOT NULL,
  ORDIDX        INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (ITEMNO)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Menu layouts. ISDEFAULT '1' is used when the login names no LAYOUT. (No ORDIDX here: the menu
-- query ends with an unqualified ORDER BY ORDIDX.)
CREATE TABLE TS_MENUSCHEME (
  SCHID      VARCHAR(40)  NOT NULL,
  SCHNAME    VARCHAR(100) NOT NULL,
  ISDEFAULT  VARCHAR(1)   NOT NULL DEFAULT '0',
  PRIMARY KEY (SCHID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The menu items of a layout.
CREATE TABLE TS_MENUSCHEMED (
  SCHID   VARCHAR(40) NOT NULL,
  ITEMNO  VARCHAR(40) NOT NULL,
  PRIMARY KEY (SCHID, ITEMNO)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Parameters and codes (BaseConstants, OpBase, CodeNameConvert via cachedsql.properties)
-- ---------------------------------------------------------------------------------------------

-- CVALUE may hold {n} (replaced by parameter n); REMARK 'split' makes BaseConstants.getGlobalValue(ac, n)
-- pick the space-separated value of the login URL's index.
CREATE TABLE TS_PARAM (
  CNO     VARCHAR(20)   NOT NULL,
  CNAME   VARCHAR(100)  NULL,
  CVALUE  VARCHAR(1000) NULL,
  REMARK  VARCHAR(200)  NULL,
  PRIMARY KEY (CNO)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Codes. CATEGORYNO is the code type; ISSYS '1' system codes (SYSCODE), '0' user codes (USERCODE).
-- Rows of category CODECATEGORY name the categories. ORG_ID: sub-site (OpBase.getSubSiteCode).
-- CODE is compared as a string (radio/checkbox parsers), ORDIDX parsed as a number.
CREATE TABLE TS_CODE (
  CATEGORYNO  VARCHAR(50)  NOT NULL,
  CODE        VARCHAR(50)  NOT NULL,
  NAME        VARCHAR(200) NOT NULL,
  ORDIDX      INT          NOT NULL DEFAULT 0,
  ISSYS       VARCHAR(1)   NOT NULL DEFAULT '1',
  ORG_ID      VARCHAR(50)  NOT NULL DEFAULT '',
  PRIMARY KEY (CATEGORYNO, CODE, ORG_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Logs (log.Log handler, LoginCountTimmerTask)
-- ---------------------------------------------------------------------------------------------

-- Note: KEY is a reserved word; the data layer must quote column names (`KEY`) when it inserts.
CREATE TABLE TS_LOG (
  LOGID        VARCHAR(40)   NOT NULL,
  LOGLEVEL     VARCHAR(10)   NULL,
  `KEY`        VARCHAR(200)  NULL,
  LOGTYPE      VARCHAR(100)  NULL,
  OPNO         VARCHAR(50)   NULL,
  OPNAME       VARCHAR(100)  NULL,
  OPTIME       DATETIME      NULL,
  LOGIP        VARCHAR(64)   NULL,
  CONTENTS     TEXT          NULL,
  OPERATETYPE  VARCHAR(50)   NULL,
  OPTABLE      VARCHAR(100)  NULL,
  EXTID        VARCHAR(200)  NULL,
  EXTNO        VARCHAR(100)  NULL,
  EXTTABLE     VARCHAR(100)  NULL,
  PRIMARY KEY (LOGID),
  KEY IDX_TS_LOG_OPTIME (OPTIME, OPERATETYPE)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Logins per day (LoginCountTimmerTask: count of distinct OPNO logged in yesterday).
CREATE TABLE TS_LOGIN_COUNT (
  LOGIN_COUNT_ID  VARCHAR(40) NOT NULL,
  LOGIN_NUMBER    INT         NOT NULL DEFAULT 0,
  YEAR            INT         NOT NULL,
  MONTH           INT         NOT NULL,
  DAY             INT         NOT NULL,
  PRIMARY KEY (LOGIN_COUNT_ID),
  UNIQUE KEY UK_TS_LOGIN_COUNT_DAY (YEAR, MONTH, DAY)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Grid settings and data locks (MyselfFormTableSetting, ReadTableSetting, GridFormUtil, DataLock)
-- ---------------------------------------------------------------------------------------------

-- FID from GenID.getIncreaseKey (MAX(FID+'0')+1). SHOWROWS: comma list of grid column names.
CREATE TABLE TS_FORMTABLESETTING (
  FID        VARCHAR(40)   NOT NULL,
  OPNO       VARCHAR(50)   NOT NULL,
  TABLELOGO  VARCHAR(200)  NOT NULL,
  SHOWROWS   VARCHAR(4000) NULL,
  PRIMARY KEY (FID),
  KEY IDX_TS_FORMTABLESETTING (TABLELOGO, OPNO)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- LOCKTYPE 1 shared, 2 exclusive.
CREATE TABLE SYS_DATALOCK (
  LOCKID     VARCHAR(40)  NOT NULL,
  USERNAME   VARCHAR(50)  NOT NULL,
  TABLENAME  VARCHAR(100) NOT NULL,
  KEYID      VARCHAR(200) NOT NULL,
  LOCKTYPE   INT          NOT NULL DEFAULT 0,
  LOCKTIME   DATETIME     NULL,
  PRIMARY KEY (LOCKID),
  KEY IDX_SYS_DATALOCK (TABLENAME, KEYID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Help centre and attachments (HelpServices, HelpDao, BusinessServices.saveFile / saveAttachFile)
-- ---------------------------------------------------------------------------------------------

-- Tree of help entries; PARENTHELPID '0' is the tree's virtual root. ISGROUP '1' = a node with
-- children (compared as a string). ISPUBLISH 1 = shown by the normal query. COLUMNTYPE: user code
-- COLUMNTYPE.
CREATE TABLE TS_HELP (
  HELPID        VARCHAR(40)  NOT NULL,
  PARENTHELPID  VARCHAR(40)  NOT NULL DEFAULT '0',
  TITLE         VARCHAR(200) NOT NULL,
  CONTENTS      TEXT         NULL,
  COLUMNTYPE    VARCHAR(50)  NULL,
  ISGROUP       VARCHAR(1)   NOT NULL DEFAULT '0',
  ISPUBLISH     VARCHAR(1)   NOT NULL DEFAULT '1',
  ORDIDX        INT          NOT NULL DEFAULT 0,
  OPNO          VARCHAR(50)  NULL,
  OPTIME        DATETIME     NULL,
  PRIMARY KEY (HELPID),
  KEY IDX_TS_HELP_PARENT (PARENTHELPID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Stored files (saveFile: PATH = file name under parameter 6).
CREATE TABLE TS_ATTACHED (
  ATTANO    VARCHAR(40)  NOT NULL,
  ATTANAME  VARCHAR(255) NULL,
  PATH      VARCHAR(500) NULL,
  SIZE      BIGINT       NULL,
  PRIMARY KEY (ATTANO)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Which record (table FTABLENAME, key FID) a stored file belongs to.
CREATE TABLE TS_ATTACH (
  ATTANO      VARCHAR(40)  NOT NULL,
  FTABLENAME  VARCHAR(100) NOT NULL,
  FID         VARCHAR(100) NOT NULL,
  PRIMARY KEY (ATTANO),
  KEY IDX_TS_ATTACH_FID (FTABLENAME, FID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Attachments of saveAttachFile (ATTACHPATH relative to parameter 4) and delAttachInfo.
CREATE TABLE TB_ATTACHFILE (
  ATTACH_ID      VARCHAR(40)  NOT NULL,
  REC_ID         VARCHAR(100) NULL,
  TABLENAME      VARCHAR(100) NULL,
  ATTACHTYPE     VARCHAR(50)  NULL,
  ATTACHPATH     VARCHAR(500) NULL,
  ATTACHNAME     VARCHAR(255) NULL,
  ATTACHORDER    INT          NULL,
  ATTACHSIZE     BIGINT       NULL,
  UPLOADDATE     DATE         NULL,
  CREATEBY       VARCHAR(50)  NULL,
  CREATEDATE     DATE         NULL,
  NANOTIME       BIGINT       NULL,
  TMP_FILE_NAME  VARCHAR(255) NULL,
  PRIMARY KEY (ATTACH_ID),
  KEY IDX_TB_ATTACHFILE_REC (TABLENAME, REC_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Page tips (TipSettingService)
-- ---------------------------------------------------------------------------------------------

-- TIPSETTING_ID must stay the first column: queryTipSettingDetailByUrl takes the first column of
-- SELECT * as the key.
CREATE TABLE TB_TIPSETTING (
  TIPSETTING_ID  VARCHAR(40)  NOT NULL,
  URL            VARCHAR(500) NOT NULL,
  FORMNAME       VARCHAR(200) NULL,
  REMARK         VARCHAR(500) NULL,
  ENT_ID         VARCHAR(50)  NULL,
  CREATE_BY      VARCHAR(50)  NULL,
  CREATE_TIME    DATETIME     NULL,
  UPDATE_BY      VARCHAR(50)  NULL,
  UPDATE_TIME    DATETIME     NULL,
  PRIMARY KEY (TIPSETTING_ID),
  KEY IDX_TB_TIPSETTING_URL (URL(191))
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- One tip per element (ELEMENTNAME = the input's name) of a page.
CREATE TABLE TB_TIPSETTING_DETAIL (
  TIPSETTING_DETAIL_ID  VARCHAR(40)   NOT NULL,
  TIPSETTING_ID         VARCHAR(40)   NOT NULL,
  ELEMENTNAME           VARCHAR(200)  NOT NULL,
  ELEMENTLABEL          VARCHAR(200)  NULL,
  TIPCONTENT            VARCHAR(4000) NULL,
  ENT_ID                VARCHAR(50)   NULL,
  CREATE_BY             VARCHAR(50)   NULL,
  CREATE_TIME           DATETIME      NULL,
  PRIMARY KEY (TIPSETTING_DETAIL_ID),
  KEY IDX_TB_TIPSETTING_DETAIL (TIPSETTING_ID, ELEMENTNAME)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Form engine (FormParseFacade, FormParser, FormUtil)
-- ---------------------------------------------------------------------------------------------

-- One row per template name (getTplByTplName refuses none and several). TPLID must stay the first
-- column (getTplItemList takes the first column of SELECT *). ACTTYPE: E edit, S search condition,
-- L / LT / LM search list, B tabs.
CREATE TABLE TB_TPL (
  TPLID       VARCHAR(40)  NOT NULL,
  TPLNAME     VARCHAR(100) NOT NULL,
  ACTTYPE     VARCHAR(10)  NOT NULL,
  TBLTYPE     VARCHAR(100) NOT NULL,
  TPLCAPTION  VARCHAR(200) NULL,
  PRIMARY KEY (TPLID),
  UNIQUE KEY UK_TB_TPL_NAME (TPLNAME)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Items of a template, read in ROWIDX, COLIDX order. CTLTYPE is a messages key naming the parser
-- (textbox, select, label, hidden, date, datetime, time, radio, checkbox, textarea, attachment,
-- buttonedit, cell, table). Text columns are cast to String by FormParser.po2Item, so they are
-- VARCHAR; ROWIDX..COLSPAN are parsed as numbers and must not be NULL, nor ALLOWMANUAL.
CREATE TABLE TB_TPLITEM (
  TPLITEMID      VARCHAR(40)   NOT NULL,
  TPLID          VARCHAR(40)   NOT NULL,
  FLDNAME        VARCHAR(100)  NULL,
  FLDCAPTION     VARCHAR(200)  NULL,
  ROWIDX         INT           NOT NULL DEFAULT 1,
  ROWSPAN        INT           NOT NULL DEFAULT 1,
  COLIDX         INT           NOT NULL DEFAULT 1,
  COLSPAN        INT           NOT NULL DEFAULT 1,
  CTLTYPE        VARCHAR(20)   NOT NULL,
  CTLPROP        VARCHAR(500)  NULL,
  ALLOWMANUAL    VARCHAR(1)    NOT NULL DEFAULT '1',
  CSSSTYLE       VARCHAR(500)  NULL,
  TABLENAME      VARCHAR(100)  NULL,
  DEFAULTVALUE   VARCHAR(500)  NULL,
  DATASOURCE     VARCHAR(100)  NULL,
  CHECKRULE      VARCHAR(500)  NULL,
  SQLDATASOURCE  VARCHAR(1000) NULL,
  OTHERPROPERTY  VARCHAR(1000) NULL,
  ISVALIDATE     VARCHAR(1)    NULL,
  PRIMARY KEY (TPLITEMID),
  KEY IDX_TB_TPLITEM_TPL (TPLID, ROWIDX, COLIDX)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Field attributes per table type (FormParser.getFieldAttribute selects one of DEFAULTVALUE,
-- CHECKRULE, DATASOURCE, CONNID, TABLESCHEMA, KEYTYPE by name; KEYTYPE 'P' marks a key field).
-- DATASOURCE is a SYSCODE code type.
CREATE TABLE TB_FIELD (
  TBLTYPE       VARCHAR(100) NOT NULL,
  FLDNAME       VARCHAR(100) NOT NULL,
  FLDCAPTION    VARCHAR(200) NULL,
  DEFAULTVALUE  VARCHAR(500) NULL,
  CHECKRULE     VARCHAR(500) NULL,
  DATASOURCE    VARCHAR(100) NULL,
  CONNID        VARCHAR(50)  NULL,
  TABLESCHEMA   VARCHAR(100) NULL,
  KEYTYPE       VARCHAR(10)  NULL,
  PRIMARY KEY (TBLTYPE, FLDNAME)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- School data for the cascading lists (SelectAction)
-- ---------------------------------------------------------------------------------------------

CREATE TABLE EB_GRADE (
  GRADEID   VARCHAR(40)  NOT NULL,
  SCHOOLID  VARCHAR(40)  NOT NULL,
  NAME      VARCHAR(100) NOT NULL,
  PRIMARY KEY (GRADEID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EB_SUBJECT (
  SUBID     VARCHAR(40)  NOT NULL,
  SCHOOLID  VARCHAR(40)  NOT NULL,
  GRADE_ID  VARCHAR(40)  NULL,
  NAME      VARCHAR(100) NOT NULL,
  PRIMARY KEY (SUBID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EB_CLASSINFO (
  CLASSID   VARCHAR(40)  NOT NULL,
  SCHOOLID  VARCHAR(40)  NOT NULL,
  GRADEID   VARCHAR(40)  NOT NULL,
  SUBID     VARCHAR(40)  NULL,
  NAME      VARCHAR(100) NOT NULL,
  PRIMARY KEY (CLASSID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- The SSO database: BusinessServices.getRightVal reads "select * from sso.TS_MENUOBJECT".
-- ---------------------------------------------------------------------------------------------
CREATE OR REPLACE SQL SECURITY INVOKER VIEW sso.TS_MENUOBJECT AS SELECT * FROM elnolia.TS_MENUOBJECT;

-- ---------------------------------------------------------------------------------------------
-- The application's account (framework.properties: elnolia / elnolia on 127.0.0.1:3317).
-- ---------------------------------------------------------------------------------------------
-- An anonymous account on localhost, if the instance has one, would be chosen before
-- 'elnolia'@'%'-style entries; this own instance needs none.
DROP USER IF EXISTS ''@'localhost';
CREATE USER IF NOT EXISTS 'elnolia'@'localhost' IDENTIFIED BY 'elnolia';
CREATE USER IF NOT EXISTS 'elnolia'@'127.0.0.1' IDENTIFIED BY 'elnolia';
ALTER USER 'elnolia'@'localhost' IDENTIFIED BY 'elnolia';
ALTER USER 'elnolia'@'127.0.0.1' IDENTIFIED BY 'elnolia';
GRANT ALL PRIVILEGES ON elnolia.* TO 'elnolia'@'localhost';
GRANT ALL PRIVILEGES ON elnolia.* TO 'elnolia'@'127.0.0.1';
GRANT ALL PRIVILEGES ON sso.* TO 'elnolia'@'localhost';
GRANT ALL PRIVILEGES ON sso.* TO 'elnolia'@'127.0.0.1';
FLUSH PRIVILEGES;
