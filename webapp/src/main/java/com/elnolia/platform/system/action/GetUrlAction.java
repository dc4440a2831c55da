/*
 * Puts the global configuration value stored under key "9999" into the context as CA_URL.
 * Parameter checking always passes and execution always returns 1.
 */
package com.elnolia.platform.system.action;

import com.elnolia.platform.common.BaseConstants;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

public class GetUrlAction extends ActionImp
{
    protected int verifyParameters(ActionContext arg0)throws Exception
    {
        return 1;
    }
    protected void doException(ActionContext arg0, Exception arg1)
    {
    }
    protected int performExecute(ActionContext ac)throws Exception
    {
        	String ca_url = BaseConstants.getGlobalValue("9999");
        	ac.setStringValue("CA_URL", ca_url);
        
        return 1;
    }
}
