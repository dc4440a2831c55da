/*
 * Holds shared names, cache keys, ID prefixes and default settings for the platform; the final
 * fields are fixed, while the non-final static fields can be reassigned at run time by any code.
 */
package com.elnolia.platform.common;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.Map;
import java.util.Properties;

public class Constants {
	public static final String USER_CACHED = "USER_CACHED";
	public static final String MENU_CACHED = "MENU_CACHED";
	public static final String TIME_FORMAT_LONG    = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Cache key that CodeNameConvert.clearAllCache always deletes.
	 */
	public static final String SYSCODE = "SYSCODE";
    public static final int KEY_LENGTH = 20;
    public static final String     FORM_NAME = "FORMNAME";
    public static final  String CMD = "CMD";
    public static int BACKUP_PAGESIZE = 1000;//备份sql时，每次从数据库中加载的记录数
    public static final String PLATFORM_NAME = "platform";
    
    public static String SUPER_USER_NAME = "admin";
    public static final String SUPER_OPNO = "SU201110282053001001";
    public static final String SUPER_OPNO_ORG = "--all--";
    public static int maxButtonNum = 10;// 主菜单最多可放按钮个数
    public static final String CODE = "CODE";
    public static final String NAME = "NAME";
    
    public static int PARA_SYS_SHORTNAME = 1;// 系统缩写/简称
    public static int PARA_SYS_NAME = 2;// 系统名称
    public static int PARA_SYS_CAS_URL = 5;// cas配置的列号
    /**
     * Starts as null and nothing here assigns it, so readers must handle null until some code sets
     * it.
     */
    public  static Map<String,DBDYPO> CACHED_MAP= null;
    public static String CONST_SYS_DEFAULTPASSWORD = "888888";
    public static int PARA_SYS_DEFAULTPASSWORD = 500;
    public static int PARA_SYS_PAGESIZE = 505;
    public static String CONST_SYS_PAGESIZE = "20";
    
    public static String PARA_FILEUPLOAD_LS = "tmpfiles/";// 临时
    public static String PARA_FILEUPLOAD_ZS = "files/";// 正式

    public static String ID_PREFIX_SYS_PARAMGROUP = "PG";// 参数组ID前缀
    public static String ID_PREFIX_SYS_LOG = "LG";// 日志ID前缀
    public static String ID_PREFIX_SYS_MENUSCHEME = "MS";// 菜单ID前缀
    public static String ID_PREFIX_SEC_MODULE = "MD";// 模块ID前缀
    public static String ID_PREFIX_SEC_ROLE = "RL";// 角色ID前缀
    public static String ID_PREFIX_SYS_HELP = "HP";// 帮助ID前缀
    public static String ID_PREFIX_SYS_ATTACHED = "AT";// 附件ID前缀
    public static String ID_PREFIX_SYS_TEMPLATE = "TEM";// 模板ID前缀
    public static String ID_PREFIX_SYS_FILE = "FILE";// 文件ID前缀

    /**
     * Also null until assigned from outside this class.
     */
    public static Properties CLASS_PROPERTIES = null;
    
    public static String LOGIN = "LOGIN";// 登录
    public static String SYS_SYSTEM_TYPE = "SYS01";// 系统类型
    public static String SYS_SECURITY_TYPE = "SYS02";// 安全机制
    public static String SCHOOL_TYPE = "SCHOOL01";// 学校类型

    public static int CONST_LOGOUT_RETVALUE = 3;// 退出返回值
    // **************** start sso *******************
    public static final String HK_COMMON_PATH = "/e9common/";
    public static final String WEB_SERVICE_URL = "http://localhost:8080/sso/services/";//这里是静态写的，需要动态读取配置文件
    /**
     * Not a compile-time constant, so it is computed by one BaseConstants.getGlobalValue call when
     * Constants is initialized; reading the literal constants, which the compiler inlines, does
     * not trigger that call, but touching any other static field does, and an exception there
     * fails initialization of the whole class.
     */
    public static final String DATABASE_SSO = BaseConstants.getGlobalValue("518");
    public static final String ORG_E9RJ = "e9rj";
    // **************** end sso *******************
}
