-- Test data, loaded by the tests themselves (WebTestBase.testData): the form engine's sample
-- templates over the table TB_FORMDEMO, and a sequence for SequenceUtil.getSequence.

DROP TABLE IF EXISTS TB_FORMDEMO;
DELETE FROM TB_TPLITEM WHERE TPLID IN (SELECT TPLID FROM TB_TPL WHERE TBLTYPE = 'TB_FORMDEMO');
DELETE FROM TB_TPL WHERE TBLTYPE = 'TB_FORMDEMO';
DELETE FROM TB_FIELD WHERE TBLTYPE = 'TB_FORMDEMO';

-- The business table the sample templates (TBLTYPE TB_FORMDEMO below) describe, so a form
-- made from them can be queried and saved. Not named by the code itself.
CREATE TABLE TB_FORMDEMO (
  DEMO_ID    VARCHAR(40)   NOT NULL,
  NAME       VARCHAR(100)  NULL,
  SEX        VARCHAR(10)   NULL,
  BIRTHDAY   DATE          NULL,
  REGTIME    DATETIME      NULL,
  CLASSTIME  TIME          NULL,
  STATUS     VARCHAR(10)   NULL,
  HOBBY      VARCHAR(100)  NULL,
  REMARK     VARCHAR(2000) NULL,
  ATTACHS    VARCHAR(1000) NULL,
  PARENTID   VARCHAR(40)   NULL,
  PRIMARY KEY (DEMO_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Form engine: templates over table type TB_FORMDEMO, one per ACTTYPE and two for L (a template
-- name must be unique). formdemo_edit holds an item of every control type.
-- ---------------------------------------------------------------------------------------------
INSERT INTO TB_TPL (TPLID, TPLNAME, ACTTYPE, TBLTYPE, TPLCAPTION) VALUES
 ('TPL0001', 'formdemo_edit',    'E',  'TB_FORMDEMO', '示例编辑'),
 ('TPL0002', 'formdemo_search',  'S',  'TB_FORMDEMO', '示例查询条件'),
 ('TPL0003', 'formdemo_list',    'L',  'TB_FORMDEMO', '示例查询列表'),
 ('TPL0004', 'formdemo_listtab', 'LT', 'TB_FORMDEMO', '示例标签列表'),
 ('TPL0005', 'formdemo_listmain','LM', 'TB_FORMDEMO', '示例主列表'),
 ('TPL0006', 'formdemo_tab',     'B',  'TB_FORMDEMO', '示例标签页'),
 ('TPL0007', 'formdemo_list2',   'L',  'TB_FORMDEMO', '示例隐藏列列表');

INSERT INTO TB_TPLITEM (TPLITEMID, TPLID, FLDNAME, FLDCAPTION, ROWIDX, ROWSPAN, COLIDX, COLSPAN, CTLTYPE, CTLPROP, ALLOWMANUAL, CSSSTYLE, TABLENAME, DEFAULTVALUE, DATASOURCE, CHECKRULE, SQLDATASOURCE, OTHERPROPERTY, ISVALIDATE) VALUES
 -- formdemo_edit (E)
 ('TI0101', 'TPL0001', 'DEMO_ID',   '编号',     0, 1, 0, 1, 'hidden',     NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0102', 'TPL0001', 'NAME',      '姓名',     1, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0103', 'TPL0001', 'NAME',      '姓名',     1, 1, 2, 1, 'textbox',    NULL, '1', 'inputtext', NULL, NULL, NULL, 'required', NULL, 'maxlength="100"', '1'),
 ('TI0104', 'TPL0001', 'SEX',       '性别',     1, 1, 3, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0105', 'TPL0001', 'SEX',       '性别',     1, 1, 4, 1, 'select',     NULL, '1', NULL, NULL, NULL, 'SEX', NULL, NULL, NULL, NULL),
 ('TI0106', 'TPL0001', 'BIRTHDAY',  '出生日期', 2, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0107', 'TPL0001', 'BIRTHDAY',  '出生日期', 2, 1, 2, 1, 'date',       NULL, '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0108', 'TPL0001', 'REGTIME',   '登记时间', 2, 1, 3, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0109', 'TPL0001', 'REGTIME',   '登记时间', 2, 1, 4, 1, 'datetime',   NULL, '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0110', 'TPL0001', 'CLASSTIME', '上课时间', 3, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0111', 'TPL0001', 'CLASSTIME', '上课时间', 3, 1, 2, 1, 'time',       NULL, '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0112', 'TPL0001', 'STATUS',    '状态',     3, 1, 3, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0113', 'TPL0001', 'STATUS',    '状态',     3, 1, 4, 1, 'radio',      NULL, '1', NULL, NULL, NULL, 'STATUS', NULL, NULL, NULL, NULL),
 ('TI0114', 'TPL0001', 'HOBBY',     '爱好',     4, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0115', 'TPL0001', 'HOBBY',     '爱好',     4, 1, 2, 1, 'checkbox',   NULL, '1', NULL, NULL, NULL, 'HOBBY', NULL, NULL, NULL, NULL),
 ('TI0116', 'TPL0001', 'PARENTID',  '上级',     4, 1, 3, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0117', 'TPL0001', 'PARENTID',  '上级',     4, 1, 4, 1, 'buttonedit', NULL, '0', NULL, NULL, NULL, NULL, NULL, NULL, 'onclick="selectParent()"', NULL),
 ('TI0118', 'TPL0001', 'REMARK',    '备注',     5, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0119', 'TPL0001', 'REMARK',    '备注',     5, 1, 2, 3, 'textarea',   NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, 'rows="3"', NULL),
 ('TI0120', 'TPL0001', 'ATTACHS',   '附件',     6, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0121', 'TPL0001', 'ATTACHS',   '附件',     6, 1, 2, 3, 'attachment', NULL, '1', '5', NULL, NULL, NULL, NULL, '*.doc;*.pdf', 'ATTACHS', NULL),
 ('TI0122', 'TPL0001', 'CELL1',     '单元格',   7, 1, 1, 2, 'cell',       NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0123', 'TPL0001', 'TABLE1',    '子表',     7, 1, 3, 2, 'table',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 -- formdemo_search (S)
 ('TI0201', 'TPL0002', 'DEMO_ID',   '编号',     0, 1, 0, 1, 'hidden',     NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0202', 'TPL0002', 'NAME',      '姓名',     1, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0203', 'TPL0002', 'NAME',      '姓名',     1, 1, 2, 1, 'textbox',    NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0204', 'TPL0002', 'SEX',       '性别',     1, 1, 3, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0205', 'TPL0002', 'SEX',       '性别',     1, 1, 4, 1, 'select',     NULL, '1', NULL, NULL, NULL, 'SEX', NULL, NULL, NULL, NULL),
 ('TI0206', 'TPL0002', 'BIRTHDAY',  '出生日期', 2, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0207', 'TPL0002', 'BIRTHDAY',  '出生日期', 2, 1, 2, 1, 'date',       NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 -- formdemo_list (L): grid columns come from label items; CSSSTYLE holds raw column options
 ('TI0301', 'TPL0003', 'NAME',      '姓名',     1, 1, 1, 1, 'label',      NULL, '1', 'width:100', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0302', 'TPL0003', 'SEX',       '性别',     1, 1, 2, 1, 'label',      NULL, '1', 'width:60', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0303', 'TPL0003', 'BIRTHDAY',  '出生日期', 1, 1, 3, 1, 'label',      NULL, '1', 'width:100', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 -- formdemo_list2 (L): a hidden item adds no column
 ('TI0311', 'TPL0007', 'NAME',      '姓名',     1, 1, 1, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0312', 'TPL0007', 'DEMO_ID',   '编号',     1, 1, 2, 1, 'hidden',     NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 -- formdemo_listtab (LT)
 ('TI0401', 'TPL0004', 'NAME',      '姓名',     1, 1, 1, 1, 'label',      NULL, '1', 'width:100', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0402', 'TPL0004', 'REMARK',    '备注',     1, 1, 2, 1, 'label',      NULL, '1', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 -- formdemo_listmain (LM)
 ('TI0501', 'TPL0005', 'DEMO_ID',   '编号',     1, 1, 1, 1, 'label',      NULL, '1', 'hidden:true', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0502', 'TPL0005', 'NAME',      '姓名',     1, 1, 2, 1, 'label',      NULL, '1', 'width:100', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 -- formdemo_tab (B): FLDCAPTION is the tab's title, CSSSTYLE its link ("|and|" becomes "&")
 ('TI0601', 'TPL0006', 'TAB1',      '基本信息', 1, 1, 1, 1, 'label',      NULL, '1', 'HttpChannel?action=GOTO_ACTION|and|BUSINESS_TYPE=platform.tipsetting|and|CMD=TAB|and|TABID=1', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 ('TI0602', 'TPL0006', 'TAB2',      '提示明细', 1, 1, 2, 1, 'label',      NULL, '1', 'HttpChannel?action=GOTO_ACTION|and|BUSINESS_TYPE=platform.tipsetting|and|CMD=TAB|and|TABID=2', NULL, NULL, NULL, NULL, NULL, NULL, NULL);

-- Field attributes of TB_FORMDEMO (read for edit and search templates). Every row names the
-- connection and schema, since the facade keeps the last item's values.
INSERT INTO TB_FIELD (TBLTYPE, FLDNAME, FLDCAPTION, DEFAULTVALUE, CHECKRULE, DATASOURCE, CONNID, TABLESCHEMA, KEYTYPE) VALUES
 ('TB_FORMDEMO', 'DEMO_ID',   '编号',     NULL, NULL,       NULL,    'default', 'elnolia', 'P'),
 ('TB_FORMDEMO', 'NAME',      '姓名',     NULL, 'required', NULL,    'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'SEX',       '性别',     '1',  NULL,       'SEX',   'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'BIRTHDAY',  '出生日期', NULL, 'date',     NULL,    'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'REGTIME',   '登记时间', NULL, NULL,       NULL,    'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'CLASSTIME', '上课时间', NULL, NULL,       NULL,    'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'STATUS',    '状态',     '1',  NULL,       'STATUS', 'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'HOBBY',     '爱好',     '2',  NULL,       'HOBBY', 'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'PARENTID',  '上级',     NULL, NULL,       NULL,    'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'REMARK',    '备注',     '无', NULL,       NULL,    'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'ATTACHS',   '附件',     NULL, NULL,       NULL,    'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'CELL1',     '单元格',   NULL, NULL,       NULL,    'default', 'elnolia', NULL),
 ('TB_FORMDEMO', 'TABLE1',    '子表',     NULL, NULL,       NULL,    'default', 'elnolia', NULL);

INSERT INTO TB_FORMDEMO (DEMO_ID, NAME, SEX, BIRTHDAY, REGTIME, CLASSTIME, STATUS, HOBBY, REMARK, ATTACHS, PARENTID) VALUES
 ('D0001', '张三', '1', '2010-05-01', '2024-01-01 08:00:00', '08:00:00', '1', '1,2', '示例记录', NULL, NULL),
 ('D0002', '李四', '2', '2011-06-02', '2024-01-02 09:00:00', '09:00:00', '0', '3',   NULL,       NULL, 'D0001');

-- A sequence for SequenceUtil.getSequence / BusinessServices.getSequence ("select next value for
-- SEQ_ELNOLIA"); the platform's own code names none, the applications built on it do.
CREATE OR REPLACE SEQUENCE SEQ_ELNOLIA START WITH 1 INCREMENT BY 1;

