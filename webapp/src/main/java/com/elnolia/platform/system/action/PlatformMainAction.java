/*
 * Handles requests to the platform main page. It stores the login URL index, then runs
 * UserLoginUtil's login check. If the check passes, it optionally runs an extension class named by
 * the message property platform.platformextend.
 */
package com.elnolia.platform.system.action;

import com.elnolia.platform.common.action.IPlatformExtend;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.service.MessageService;

/**
 * 平台主页拦截处理
 */
public class PlatformMainAction extends ActionImp
{

    public static String SYSTEM_EXTEND_LOGIN_CLASS_PROPERTY = "platform.platformextend";

    public PlatformMainAction()
    {
    }

    protected void doException(ActionContext ac, Exception e)
    {
    }

    protected int performExecute(ActionContext ac) throws Exception
    {
    	// The index is stored as a String, made by appending "".
    	ac.setObjValue("LoginUrlIndex", UserLoginUtil.getLoginUrlIndex(ac)+"");
		int result = new UserLoginUtil().checkUserLogin(ac);
		if(result==0)
		{
			return 0;
		}
        return extendLogin(ac);

    }

    private int extendLogin(ActionContext ac) throws Exception
    {
        String pe = MessageService.getMessage(SYSTEM_EXTEND_LOGIN_CLASS_PROPERTY);
        // A missing or empty property means there is no extension step, and 1 is returned.
        if(pe != null && !pe.equals(""))
        {
            // The named class needs a no-argument constructor and must implement IPlatformExtend.
            // A new instance is created on every request, and any reflection error propagates to
            // the caller.
            IPlatformExtend extendPlatform = (IPlatformExtend)Class.forName(pe).newInstance();
            int result = extendPlatform.loginSuccess(ac);
            if(result == 0)
                return 0;
        }
        return 1;
    }

}
