/*
 * Decides whether the running application's code appears in a comma-separated list of authorized
 * application codes.
 */
package com.elnolia.cas.validatenum;

import com.xmzy.framework.core.FrameworkConstant;

import org.apache.commons.lang.StringUtils;

public final class SsoAuth {

	public final static boolean checkAppAuth(String appAuth){
		if(StringUtils.isEmpty(appAuth)){
			return false;
		}
		
		// Commas on both ends make the match whole-token, so ",A1,B2," contains ",B2," but not
		// ",B,".
		StringBuilder sb = new StringBuilder();
		sb.append(",").append(appAuth).append(",");
		
		StringBuilder appSb = new StringBuilder();
		appSb.append(",").append(FrameworkConstant.getAppCode()).append(",");
		
		if(sb.indexOf(appSb.toString()) > -1){
			return true;
		}
		return false;
	}

}
