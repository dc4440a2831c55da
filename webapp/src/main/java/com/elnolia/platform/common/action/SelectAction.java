/*
 * Serves cascading drop-down lists: the TYPE parameter picks a lookup of subjects, grades or
 * classes for a school. Each lookup builds its SQL from request parameters, with single quotes
 * doubled, and selects rows as CODE and NAME. It writes the rows straight to the response as JSON
 * and returns the AJAX result constant. doException is empty, so this class adds no error output.
 */
package com.elnolia.platform.common.action;

import com.elnolia.platform.common.services.BusinessServices;
import com.elnolia.platform.util.JsonUtil;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

/**
 * 下拉菜单级联操作
 *
 */
public class SelectAction extends ActionImp {

	protected void doException(ActionContext ac, Exception err) {
		
	}

	protected int performExecute(ActionContext ac) throws Exception {
		// Matching is exact and case-sensitive; an unknown or missing TYPE falls through and
		// returns the AJAX constant without writing a body.
		String type = ac.getHttpRequest().getParameter("TYPE");
		if("SUBJECT".equals(type)){
			return getSubject(ac);
		}else if("SUBJECT_BYGRADE".equals(type)){
			return getSubjectBySchoolGrade(ac);
		}else if("GRADE".equals(type)){
			return getGrade(ac);
		}else if("CLASSINFO".equals(type)){
			return getClassinfo(ac);
		}
		
		return BusinessServices.CONST_RESULT_AJAX;
	}
	
	// 转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value){
		// Doubling quotes keeps the value inside its literal, e.g. O'Neil becomes O''Neil; null
		// stays null, and StringBuilder then appends the text "null", so a missing SCHOOL_ID
		// searches for SCHOOLID='null'.
		return value == null ? null : value.replace("'", "''");
	}
	
	//获取机构的学科信息
	private int getSubject(ActionContext ac) throws Exception{
		String schoolId = ac.getHttpRequest().getParameter("SCHOOL_ID");
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT SUBID as CODE,NAME FROM EB_SUBJECT WHERE SCHOOLID='");
		sb.append(escapeSql(schoolId)).append("'");
		String sql = sb.toString();
		// JsonUtil turns the selected rows into one JSON string, which is printed as the whole
		// response body.
		String jsonString = JsonUtil.DBDYPOArray2JsonString(DBDYDao.selectBySQL(ac.getConnection(), sql));
		ac.getHttpResponse().getWriter().print(jsonString);
		return BusinessServices.CONST_RESULT_AJAX;
	}
	//获取机构某个年级的学科信息
	private int getSubjectBySchoolGrade(ActionContext ac) throws Exception{
		String schoolId = ac.getHttpRequest().getParameter("SCHOOL_ID");
		// This lookup reads GRADE_ID, while getClassinfo reads GRADEID; callers must send the name
		// each lookup expects.
		String gradeId = ac.getHttpRequest().getParameter("GRADE_ID");
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT SUBID as CODE,NAME FROM EB_SUBJECT WHERE SCHOOLID='");
		sb.append(escapeSql(schoolId)).append("' AND GRADE_ID='");
		sb.append(escapeSql(gradeId)).append("'");
		String sql = sb.toString();
		String jsonString = JsonUtil.DBDYPOArray2JsonString(DBDYDao.selectBySQL(ac.getConnection(), sql));
		ac.getHttpResponse().getWriter().print(jsonString);
		return BusinessServices.CONST_RESULT_AJAX;
	}
	//获取机构的年级信息
	private int getGrade(ActionContext ac) throws Exception{
		String schoolId = ac.getHttpRequest().getParameter("SCHOOL_ID");
		StringBuilder sb = new StringBuilder();
		// Grades are filtered by school only; aliasing GRADEID to CODE gives this lookup the same
		// CODE/NAME shape as the others.
		sb.append("SELECT GRADEID as CODE,NAME FROM EB_GRADE WHERE SCHOOLID='");
		sb.append(escapeSql(schoolId)).append("'");
		String sql = sb.toString();
		String jsonString = JsonUtil.DBDYPOArray2JsonString(DBDYDao.selectBySQL(ac.getConnection(), sql));
		ac.getHttpResponse().getWriter().print(jsonString);
		return BusinessServices.CONST_RESULT_AJAX;
	}
	//获取机构年级下的班级信息
	private int getClassinfo(ActionContext ac) throws Exception{
		String schoolId = ac.getHttpRequest().getParameter("SCHOOL_ID");
		String gradeId = ac.getHttpRequest().getParameter("GRADEID");
		StringBuilder sb = new StringBuilder();
		// A class is listed only when both its school and its grade match.
		sb.append("SELECT CLASSID as CODE,NAME FROM EB_CLASSINFO WHERE SCHOOLID='");
		sb.append(escapeSql(schoolId)).append("' AND GRADEID='");
		sb.append(escapeSql(gradeId)).append("'");
		String sql = sb.toString();
		String jsonString = JsonUtil.DBDYPOArray2JsonString(DBDYDao.selectBySQL(ac.getConnection(), sql));
		ac.getHttpResponse().getWriter().print(jsonString);
		return BusinessServices.CONST_RESULT_AJAX;
	}
	//获取机构学科、年级下的班级信息
	@SuppressWarnings("unused")
	private int getClassinfoBySCG(ActionContext ac) throws Exception{
		String schoolId = ac.getHttpRequest().getParameter("SCHOOL_ID");
		String subId = ac.getHttpRequest().getParameter("SUBID");
		String gradeId = ac.getHttpRequest().getParameter("GRADEID");
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT CLASSID as CODE,NAME FROM EB_CLASSINFO WHERE SCHOOLID='");
		sb.append(escapeSql(schoolId)).append("' AND SUBID='");
		sb.append(escapeSql(subId)).append("' AND GRADEID='");
		sb.append(escapeSql(gradeId)).append("'");
		String sql = sb.toString();
		String jsonString = JsonUtil.DBDYPOArray2JsonString(DBDYDao.selectBySQL(ac.getConnection(), sql));
		ac.getHttpResponse().getWriter().print(jsonString);
		return BusinessServices.CONST_RESULT_AJAX;
	}

}
