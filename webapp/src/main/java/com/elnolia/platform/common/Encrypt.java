/*
 * Builds the stored password hash as the MD5 of the lower-cased user name followed by the
 * password, with DESPlus turning the digest into hex text.
 */
package com.elnolia.platform.common;

import java.security.MessageDigest;

import com.elnolia.platform.util.DESPlus;

/**
 * 密码加密类.<br>
 * 用户登录（TS_OP.PWD）与修改密码时使用同一算法.
 */
public final class Encrypt {

	private Encrypt() {
	}

	/**
	 * 函数说明：用户名（转小写）接上密码，按UTF-8做MD5，得到TS_OP.PWD中保存的32位小写十六进制串.<br>
	 * null按空串处理.
	 * 
	 * @param user 用户名（OPNO）
	 * @param password 明文密码
	 * @return 32位小写十六进制串
	 */
	public static String getMixMD5(String user, String password) {
		// Only the user part is lower-cased, so "Admin" and "admin" hash alike while the password
		// stays case-sensitive.
		String mix = (user == null ? "" : user.toLowerCase()) + (password == null ? "" : password);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(mix.getBytes("UTF-8"));
			return DESPlus.byteToHexString(digest, false);
		} catch (Exception e) {
			// 每个Java平台都必须提供MD5与UTF-8
			throw new IllegalStateException(e);
		}
	}
}
