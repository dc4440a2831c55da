/*
 * Changes the logged-in operator's password when the request parameter CON_STYLE is MODIFY. Both
 * the new (PWD) and old (OLD_PWD) values are hashed with Encrypt.getMixMD5, keyed by the session
 * user's operator number. In cas login mode the hashes are sent to a remote user web service.
 * Otherwise the old hash is checked against TS_OP and the new one written there. The outcome text
 * goes into SaveResultMsg.
 */
package com.elnolia.platform.system.action;

import com.elnolia.platform.common.BaseConstants;
import com.elnolia.platform.common.Encrypt;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.util.WebServiceClient;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.frameext.simpledb.DBOperate;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.core.FrameworkConstant;

/**
 * 修改用户密码：
 * 1、调用用户管理webservice服务接口。
 * 2、用户名密码加密处理
 *
 */
public class ChangePasswordAction extends ActionImp
{

	protected int verifyParameters(ActionContext arg0) throws Exception
	{
		return 1;
	}

	protected void doException(ActionContext arg0, Exception arg1)
	{
	}

	protected int performExecute(ActionContext ac)
	{
		
		if("cas".equals(FrameworkConstant.getLoginMode()))
		{
			// Any other CON_STYLE value skips the change entirely and the method returns 1.
			if("MODIFY".equals(ac.getHttpRequest().getParameter("CON_STYLE")))
			{
				String loginUser = String.valueOf(((UserBean)ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO().getOpNo());
				// Old and new passwords are hashed the same way with the same operator number, so
				// the old hash can be compared with what is stored.
				String pwd = Encrypt.getMixMD5(loginUser,ac.getHttpRequest().getParameter("PWD"));
				String oldPwd = Encrypt.getMixMD5(loginUser,ac.getHttpRequest().getParameter("OLD_PWD"));
				try
				{
					// The service address is the global value under key "9" with "User.jws"
					// appended. Its returned string becomes the user message as is, so the remote
					// side decides what success or refusal says.
					String resultStr = (String)WebServiceClient.invoke(BaseConstants.getGlobalValue("9","") +"User.jws","updatePassword", new Object[]{loginUser,pwd,oldPwd});
					
					ac.setObjValue("SaveResultMsg", resultStr);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ac.setObjValue("SaveResultMsg", "修改密码失败.");
					// In cas mode, only an exception from the call makes the action return 0.
					return 0;
				}
			}
		}
		else
		{
			if("MODIFY".equals(ac.getHttpRequest().getParameter("CON_STYLE")))
			{
				String loginUser = String.valueOf(((UserBean)ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO().getOpNo());
				String pwd = Encrypt.getMixMD5(loginUser,ac.getHttpRequest().getParameter("PWD"));
				String oldPwd = Encrypt.getMixMD5(loginUser,ac.getHttpRequest().getParameter("OLD_PWD"));
				
				// The old password counts as correct only when exactly one TS_OP row matches both
				// OPNO and the old hash.
				DBDYPO[] arrBean = DBDYDao.selectBySQL(ac.getConnection(), "select 1 from TS_OP where OPNO = '"+loginUser+"' and (PWD='" + oldPwd + "')");
				
				if(arrBean == null || arrBean.length != 1)
				{
					ac.setObjValue("SaveResultMsg", "原密码验证失败，请检查.");
					// A wrong old password still returns 1; only the message tells it apart from
					// success.
					return 1;
				}
				
				int result = DBOperate.execute(ac.getConnection(), "update TS_OP set PWD='" + pwd +"' where OPNO = '"+loginUser+"'");
				// The update must touch exactly one row; zero or several rows are reported as
				// failure and return 0.
				if(result != 1)
				{
					ac.setObjValue("SaveResultMsg", "修改密码失败.");
					return 0;
				}
				
				ac.setObjValue("SaveResultMsg", "修改成功.");
			}	
		}
		
		
		return 1;
	}

}
