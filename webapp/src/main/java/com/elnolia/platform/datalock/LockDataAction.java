/*
 * Locks one record for the current user over HTTP. The table, key and lock type come from request
 * parameters "t", "k" and "l", and the owner is the session user's employee code. The work is
 * passed to DataLock.Lock, and the outcome is written back as the GBK text "success" or "fail".
 */
package com.elnolia.platform.datalock;

import com.elnolia.platform.common.StringUtil;
import com.elnolia.platform.common.bean.UserBean;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

public class LockDataAction extends ActionImp {

	@Override
	protected void doException(ActionContext context, Exception e) {
	}

	@Override
	protected int performExecute(ActionContext context) throws Exception {
		String tablename = context.getHttpRequest().getParameter("t");
		String keyid = context.getHttpRequest().getParameter("k"); 
		String locktype = context.getHttpRequest().getParameter("l"); 
		// A missing or non-integer "l" falls back to a shared lock, so Integer.parseInt below only
		// sees text that passed the integer check.
		if(StringIsNullOrEmpty(locktype)||!StringUtil.isValidateInteger(locktype)){
			locktype = String.valueOf(DataLock.SHARE_LOCK);
		}
		String username = String.valueOf(((UserBean) context.getObjValue("SESSION_USER_BEAN")).getSysUserPO().getEmployeeCode());
		int i = DataLock.Lock(context.getConnection(), username, tablename, keyid, Integer.parseInt(locktype));
		context.getHttpResponse().setCharacterEncoding("GBK"); 
		context.getHttpResponse().setContentType("text/html;charset=GBK");
		// Lock inserts only when its prior unlock call returns 1 and otherwise yields 0, so any
		// result other than 1 is reported as "fail".
		if(i==1){
			context.getHttpResponse().getWriter().write("success");
		}else{ 
			context.getHttpResponse().getWriter().write("fail");
		}
		return 1;
	}
}
