/*
 * Supplies the menu layout list for a drop-down: queryLayoutForSelect reads every scheme from
 * OpBase and writes a JSON array of label/value pairs to the response. The standard service entry
 * points here all just return 0.
 */
package com.elnolia.platform.system.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.services.BusinessServices;
import com.elnolia.platform.system.OpBase;
import com.xmzy.frameext.business.service.annotate.Service;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.context.ActionContext;

/**
 * 菜单布局查询服务
 */
@Service(name="sys.menuscheme.query",description="菜单布局查询")
public class MenuSchemeQueryService extends BusinessServices{

	@Override
	public int init(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int query(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int save(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int delete(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int goTo(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int insertExportData(ActionContext ac) throws Exception {
		return 0;
	}
	/**
	 * 获取下拉列表数据
	 * @param ac ActionContext
	 * @return int 88
	 * @throws Exception
	 */
	public int queryLayoutForSelect(ActionContext ac) throws Exception{
		DBDYPO[] pos = new OpBase(true).getAllMenuScheme();
		JSONArray jarr = new JSONArray();
		for (DBDYPO po : pos) {
			JSONObject obj = new JSONObject();
			// Each label is SCHNAME followed by two spaces, and SCHID is the value; SCHNAME must
			// be non-null, since toString is called on it.
			obj.put("label", po.get("SCHNAME").toString() + "  ");
			obj.put("value", po.get("SCHID"));
			jarr.add(obj);
		}
		ac.getHttpResponse().getWriter().print(jarr.toString());
		return CONST_RESULT_AJAX;
	}

}
