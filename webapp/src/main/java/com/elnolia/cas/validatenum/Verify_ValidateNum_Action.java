/*
 * Checks a submitted verification number against the one stored in the session, puts a failure or
 * success message in the context and returns 0 or 1.
 */
package com.elnolia.cas.validatenum;

import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

public class Verify_ValidateNum_Action extends ActionImp {

	@Override
	protected int verifyParameters(ActionContext ac) throws Exception {
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception e) {

	}

	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		String validateNumber = ac.getHttpRequest().getParameter("ValidateNumber");
		String loginValidateNumber = (String) ac.getHttpSession().getAttribute("LoginValidateNumber");
		// String.valueOf turns a missing parameter into "null", and a missing session value makes
		// the comparison fail.
		if (!String.valueOf(validateNumber).equals(loginValidateNumber)) {
			ac.setStringValue("MESSAGE", "验证码验证失败!");
			return 0;
		}
		ac.setStringValue("MESSAGE", "验证码验证成功!");
		return 1;
	}

}
