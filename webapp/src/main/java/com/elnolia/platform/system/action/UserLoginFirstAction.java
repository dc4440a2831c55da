/*
 * Returns 2 when a session user bean exists. With no session user, it returns 3 if the framework
 * app code equals E9Constants.ZKXJ_APP_CODE, and 1 otherwise.
 */
package com.elnolia.platform.system.action;

import com.elnolia.platform.util.E9Constants;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.core.FrameworkConstant;

public class UserLoginFirstAction extends ActionImp
{
    protected int verifyParameters(ActionContext ac)
            throws Exception
    {
        return 1;
    }

    protected void doException(ActionContext ac,
            Exception e)
    {
    }

    protected int performExecute(ActionContext ac)
            throws Exception
    {
		if(ac.getObjValue("SESSION_USER_BEAN")==null)
		{
			String appCode = FrameworkConstant.getAppCode();
			if(E9Constants.ZKXJ_APP_CODE.equals(appCode))
			{
				return 3;
			}
			return 1;
		}
		return 2;
    }
}
