package com.elnolia.platform.common;

/**
 * Tag and key strings for the generic list and query parameters. Code compares the string value,
 * not the constant name.
 */
public class Types 
{
	//类型
	public static final String STRING="string"; //字符串类型
	public static final String CHAR="char"; //字符类型
	public static final String MULTICHAR="multichar"; //不定长度字符串类型
	public static final String INT="int"; //整型
	public static final String LONG="long"; //长整型
	public static final String FLOAT="float"; //浮点型
	/**
	 * The value is "numberform", the same spelling used in the PARA_COMMON_QUERY_FIELD example.
	 * Tags must match this text exactly.
	 */
	public static final String NUMBERFROM="numberform"; //数字从
	public static final String NUMBERTO="numberto"; //数字到
	public static final String DATEFROM="datefrom"; //日期从
	public static final String DATEEND="dateend"; //日期到
	public static final String DATETIMEFROM="datetimefrom"; //日期从
	/**
	 * The tag text is "datefromend". It is not derived from the constant name.
	 */
	public static final String DATETIMEEND="datefromend"; //日期到
	
	//格式
	public static final String DATEFORMAT="yyyy-MM-dd";
	/**
	 * SimpleDateFormat-style patterns. HH is the 24-hour clock.
	 */
	public static final String DATETIMEFORMAT="yyyy-MM-dd HH:mm:ss";
	
	//公共传入参数
	public static final String PARA_COMMON_TABLE_NAME="para_common_table_name";	//表名 string
	public static final String PARA_COMMON_LIST_FIELD="para_common_list_field";	//列表字段 多字段用“，”分隔 string
	/**
	 * Example: "col1#string#col2#numberform#" means col1 is matched as a string and col2 is a
	 * lower numeric bound.
	 */
	public static final String PARA_COMMON_QUERY_FIELD="para_common_query_field";	//查询条件输入索引框字段 多字段用“，”分隔 string  查询条件字段写法(字段#类型)例如(col1#string#col2#numberform#col3#numberto#)
	public static final String PARA_COMMON_QUERY_WHERE="para_common_query_where";	//查询条件中的固定条件(和query_field里面的条件为and连接) 例如(" where col1>5 or col2=234 ") string
	public static final String PARA_COMMON_DEFAULTORDERBY_FIELD="para_common_defaultorderby_field";	//默认排序条件  string  传此参数格式为列名,排序类型例如(CLOCATIONNUMBER,DESC)
	public static final String PARA_COMMON_ORDERBY_PARA_FIELD="para_common_orderby_para_field";	//传过来的排序字段 string  返回列表的时候会用到(传过来的是列数,所以写入时请写入序号,可为多个,例如 (1,2,3))
	public static final String PARA_COMMON_RESULT_LIST_NAME="para_common_result_list_name";	//结果集名称     string
	
	//删除相关参数
	public static final String PARA_COMMON_DEL_PROC_NAME="para_common_del_proc_name";	//删除存储过程名  string  如果想走删除流程必须传存储过程名
	public static final String PARA_COMMON_DEL_CONTROL_STYLE="para_common_del_control_style";	//控制流程    string  此参数为多个字段的属联关系(必须传)
	public static final String PARA_COMMON_DEL_KEY_FIELD="para_common_del_key_field";	//删除传入列  string
	public static final String PARA_COMMON_DEL_VALUE_PARA="para_common_del_value_para";	//主键-外键的值  有无和上面是对应的  string
	
	/**
	 * The request key is RESOURCE_RELATEITEMNO, which differs from the constant name.
	 */
	public static final String PARA_REQUEST_RELATEMENUITEMNO = "RESOURCE_RELATEITEMNO";

}
