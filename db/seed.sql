-- Seed rows for the elnolia platform; load after schema.sql (which empties everything).
-- Addresses all point at this machine (127.0.0.1 / localhost).
USE elnolia;
SET NAMES utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Operators. PWD = Encrypt.getMixMD5(OPNO, password) = md5 hex of lower(OPNO) + password,
-- i.e. MD5(CONCAT(LOWER(OPNO), password)). Every password equals the user name.
--   admin / admin : Constants.SUPER_USER_NAME, sees every menu and holds every right (65535).
--   user1 / user1 : plain user, roles RL0001 + RL0002 and one right of its own.
--   user2 / user2 : disabled (ENABLED 0): the login is refused.
--   user3 / user3 : enabled, no PERSON_ID: a CAS login is refused ("no user"), a normal one works;
--                   no role, so no menu.
-- PERSON_ID / USERTYPE feed the CAS stand-in's principal (USERTYPE '4' = temporary user).
-- ---------------------------------------------------------------------------------------------
INSERT INTO TS_OP (OPNO, OPNAME, PWD, ENABLED, ORGCODE, PERSON_ID, USERTYPE, LOGINTIMES) VALUES
 ('admin', '系统管理员', 'f6fdffe48c908deb0f4c3bd36c032e72', 1, 'e9rj', 'P0001', '1', 0),
 ('user1', '普通用户一', '7d1b5a4329b6478e976508ab9a49ee3d', 1, 'e9rj', 'P0002', '1', 0),
 ('user2', '停用用户二', '72881e285cdb0f9370dcdf1db0d9a869', 0, 'e9rj', 'P0003', '1', 0),
 ('user3', '无职员用户三', '16bd93afc66e593f3aeedecdf1201ee6', 1, 'e9rj', NULL, '1', 0);

-- Roles. Rights are bit sets: 1 read (init/browse), 2 add, 4 update/move, 8 delete
-- (HelpServices.checkAuth(ac, "sys.help", 1|2|4|8)). A user's right for a FUNCNO is the OR of its
-- roles' rows and its own TS_OPAUTHORITY rows.
INSERT INTO TS_OPROLE (OPNO, ROLEID) VALUES
 ('admin', 'RL0000'),
 ('user1', 'RL0001'),
 ('user1', 'RL0002'),
 ('user2', 'RL0001');

INSERT INTO TS_ROLEAUTHORITY (ROLEID, FUNCNO, RIGHTVAL) VALUES
 ('RL0000', 'sys.help', 15),
 ('RL0000', 'platform.tipsetting', 15),
 ('RL0000', 'sys.menuscheme', 15),
 ('RL0000', 'sys.info', 15),
 ('RL0001', 'sys.help', 1),
 ('RL0001', 'platform.tipsetting', 15),
 ('RL0002', 'sys.help', 2);

-- user1: sys.help = 1 (RL0001) | 2 (RL0002) | 4 (own) = 7: read, add, update; delete (8) refused.
INSERT INTO TS_OPAUTHORITY (OPNO, FUNCNO, RIGHTVAL) VALUES
 ('user1', 'sys.help', 4);

-- ---------------------------------------------------------------------------------------------
-- Menus of app elnolia (framework.properties app.code). Groups have ISGROUP '1'; top-level groups
-- have PARENTITEMNO 'all'. user1 sees M010101, M010102, M0102 (not M02's menus, nor the disabled
-- M0103, nor the other app's M9001).
-- ---------------------------------------------------------------------------------------------
INSERT INTO TS_MENUOBJECT (ITEMNO, PARENTITEMNO, CAPTION, OBJECTNAME, RELATEITEMNO, FUNCNO, RIGHTVAL, ISGROUP, ENABLED, APP_CODE, ORDIDX) VALUES
 ('M01',     'all',   '系统管理', NULL, NULL, '', 0, '1', 1, 'elnolia', 1),
 ('M0101',   'M01',   '帮助中心', NULL, NULL, '', 0, '1', 1, 'elnolia', 2),
 ('M010101', 'M0101', '帮助维护', 'HttpChannel?action=INIT_ACTION&BUSINESS_TYPE=platform.help', NULL, 'sys.help', 1, '0', 1, 'elnolia', 3),
 ('M010102', 'M0101', '帮助浏览', 'HttpChannel?action=INIT_ACTION&BUSINESS_TYPE=platform.help&CMD=B', 'M010101', 'sys.help', 1, '0', 1, 'elnolia', 4),
 ('M0102',   'M01',   '页面提示', 'HttpChannel?action=INIT_ACTION&BUSINESS_TYPE=platform.tipsetting', NULL, 'platform.tipsetting', 1, '0', 1, 'elnolia', 5),
 ('M0103',   'M01',   '停用菜单', 'HttpChannel?action=INIT_ACTION&BUSINESS_TYPE=platform.help', NULL, 'sys.help', 1, '0', 0, 'elnolia', 6),
 ('M02',     'all',   '系统维护', NULL, NULL, '', 0, '1', 1, 'elnolia', 7),
 ('M0201',   'M02',   '菜单布局', 'HttpChannel?action=COMMON_ACTION&BUSINESS_TYPE=sys.menuscheme.query&BIZMETHODNAME=queryLayoutForSelect', NULL, 'sys.menuscheme', 1, '0', 1, 'elnolia', 8),
 ('M0202',   'M02',   '系统信息', 'HttpChannel?action=SHOW_SYS_ACTION', NULL, 'sys.info', 1, '0', 1, 'elnolia', 9),
 ('M9001',   'all',   '其他应用', 'HttpChannel?action=INIT_ACTION&BUSINESS_TYPE=platform.help', NULL, 'sys.help', 1, '0', 1, 'other', 10);

-- Layouts: MS0001 is the default (every item), MS0002 a smaller one (LAYOUT=MS0002 at login).
INSERT INTO TS_MENUSCHEME (SCHID, SCHNAME, ISDEFAULT) VALUES
 ('MS0001', '默认布局', '1'),
 ('MS0002', '简洁布局', '0');

INSERT INTO TS_MENUSCHEMED (SCHID, ITEMNO) VALUES
 ('MS0001', 'M01'), ('MS0001', 'M0101'), ('MS0001', 'M010101'), ('MS0001', 'M010102'),
 ('MS0001', 'M0102'), ('MS0001', 'M0103'), ('MS0001', 'M02'), ('MS0001', 'M0201'),
 ('MS0001', 'M0202'), ('MS0001', 'M9001'),
 ('MS0002', 'M01'), ('MS0002', 'M0101'), ('MS0002', 'M010101');

-- ---------------------------------------------------------------------------------------------
-- Parameters read through BaseConstants.getGlobalValue. {n} is replaced by parameter n.
-- ---------------------------------------------------------------------------------------------
INSERT INTO TS_PARAM (CNO, CNAME, CVALUE, REMARK) VALUES
 ('1',    '系统简称 (Constants.PARA_SYS_SHORTNAME)', 'elnolia', NULL),
 ('2',    '系统名称 (Constants.PARA_SYS_NAME)', '示例管理平台', NULL),
 ('3',    '文件根目录 (used by 4 and 6 as {3})', '/tmp/elnolia', NULL),
 ('4',    '附件目录: TB_ATTACHFILE (saveAttachFile, delAttachInfo)', '{3}/attach', NULL),
 ('6',    '附件目录: TS_ATTACHED (saveFile, help attachments)', '{3}/files', NULL),
 ('9',    '统一用户 web service 地址 (+ User.jws); split: one value per CAS login URL', 'http://127.0.0.1:8080/elnolia/services/', 'split'),
 ('500',  '模块同时进入人数上限 (getMoudleControlIfEnter)', '100', NULL),
 ('505',  '每页条数 (Constants.PARA_SYS_PAGESIZE)', '20', NULL),
 ('518',  'SSO 库名 (Constants.DATABASE_SSO)', 'sso', NULL),
 ('901',  'SMTP 服务器 (SendEmailUtil)', '127.0.0.1', NULL),
 ('902',  '发件邮箱, also the SMTP login', 'elnolia@localhost', NULL),
 ('903',  '发件邮箱密码', 'elnolia', NULL),
 ('904',  'SMTP SSL 端口 (SMTPS)', '3465', NULL),
 ('1321', '默认子站机构 (sub_site_org)', 'e9rj', NULL),
 ('9999', 'CA 地址 (GetUrlAction)', 'http://127.0.0.1:8080/elnolia/', NULL);

-- ---------------------------------------------------------------------------------------------
-- Codes (cachedsql.properties: SYSCODE = ISSYS '1', USERCODE = ISSYS '0', category names in
-- CODECATEGORY, SCHOOL = category SCHOOL). SEX, STATUS, HOBBY feed the form engine's select, radio
-- and checkbox items (named as the form fields, as FormUtil.code2Name looks codes up by field); COLUMNTYPE names the help columns (HelpDao.getColumnTitle).
-- ---------------------------------------------------------------------------------------------
INSERT INTO TS_CODE (CATEGORYNO, CODE, NAME, ORDIDX, ISSYS, ORG_ID) VALUES
 ('CODECATEGORY', 'SEX',        '性别',     1, '1', ''),
 ('CODECATEGORY', 'STATUS',     '状态',     2, '1', ''),
 ('CODECATEGORY', 'HOBBY',      '爱好',     3, '1', ''),
 ('CODECATEGORY', 'COLUMNTYPE', '帮助栏目', 4, '0', ''),
 ('CODECATEGORY', 'SCHOOL',     '学校',     5, '0', ''),
 ('SEX',   '1', '男', 1, '1', ''),
 ('SEX',   '2', '女', 2, '1', ''),
 ('STATUS', '1', '启用', 1, '1', ''),
 ('STATUS', '0', '停用', 2, '1', ''),
 ('HOBBY', '1', '读书', 1, '1', ''),
 ('HOBBY', '2', '运动', 2, '1', ''),
 ('HOBBY', '3', '音乐', 3, '1', ''),
 ('COLUMNTYPE', '01', '系统帮助', 1, '0', ''),
 ('COLUMNTYPE', '02', '常见问题', 2, '0', ''),
 ('SCHOOL', 'S001', '第一中学', 1, '0', ''),
 ('SCHOOL', 'S002', '第二中学', 2, '0', ''),
 ('SUBSITE', '01', '主站', 1, '0', 'e9rj');

-- ---------------------------------------------------------------------------------------------
-- School data (SelectAction: SUBJECT, SUBJECT_BYGRADE, GRADE, CLASSINFO)
-- ---------------------------------------------------------------------------------------------
INSERT INTO EB_GRADE (GRADEID, SCHOOLID, NAME) VALUES
 ('G01', 'S001', '一年级'),
 ('G02', 'S001', '二年级'),
 ('G11', 'S002', '一年级');

INSERT INTO EB_SUBJECT (SUBID, SCHOOLID, GRADE_ID, NAME) VALUES
 ('SUB01', 'S001', 'G01', '语文'),
 ('SUB02', 'S001', 'G01', '数学'),
 ('SUB03', 'S001', 'G02', '英语'),
 ('SUB11', 'S002', 'G11', '语文');

INSERT INTO EB_CLASSINFO (CLASSID, SCHOOLID, GRADEID, SUBID, NAME) VALUES
 ('C0101', 'S001', 'G01', 'SUB01', '一年级1班'),
 ('C0102', 'S001', 'G01', 'SUB02', '一年级2班'),
 ('C0201', 'S001', 'G02', 'SUB03', '二年级1班'),
 ('C1101', 'S002', 'G11', 'SUB11', '一年级1班');

-- ---------------------------------------------------------------------------------------------
-- Help centre: one published group under the virtual root '0' and one entry inside it.
-- ---------------------------------------------------------------------------------------------
INSERT INTO TS_HELP (HELPID, PARENTHELPID, TITLE, CONTENTS, COLUMNTYPE, ISGROUP, ISPUBLISH, ORDIDX, OPNO, OPTIME) VALUES
 ('HP000000000000000001', '0', '使用帮助', '平台的使用帮助。', '01', '1', '1', 1, 'admin', '2024-01-01 00:00:00'),
 ('HP000000000000000002', 'HP000000000000000001', '如何登录', '输入用户名和密码后登录。', '01', '0', '1', 1, 'admin', '2024-01-01 00:00:00');

-- ---------------------------------------------------------------------------------------------
-- Page tips: the help page with one element tip.
-- ---------------------------------------------------------------------------------------------
INSERT INTO TB_TIPSETTING (TIPSETTING_ID, URL, FORMNAME, REMARK, CREATE_BY, CREATE_TIME) VALUES
 ('P0000000000000000001', 'com/elnolia/platform/system/form/help_main.html', 'help_main', '帮助维护画面', 'admin', '2024-01-01 00:00:00');

INSERT INTO TB_TIPSETTING_DETAIL (TIPSETTING_DETAIL_ID, TIPSETTING_ID, ELEMENTNAME, ELEMENTLABEL, TIPCONTENT, CREATE_BY, CREATE_TIME) VALUES
 ('P0000000000000000002', 'P0000000000000000001', 'TITLE', '标题', '帮助信息的标题', 'admin', '2024-01-01 00:00:00');

