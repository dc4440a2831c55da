package com.elnolia.platform.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import com.elnolia.platform.util.DESPlus;

/**
 * 密码加密类.<br>
 * 用户登录（TS_OP.PWD）与修改密码时使用同一算法.
 */
public final class Encrypt {

	private Encrypt() {
	}

	/**
	 * 函数说明：用户名与密码混合后做MD5，得到TS_OP.PWD中保存的密码.<br>
	 * 算法：md5hex(lowercase(user) + password)，即把用户名转成小写（Locale.ROOT）后直接接上密码，
	 * 按UTF-8取字节做MD5，结果为32位小写十六进制串. null按空串处理.<br>
	 * 用户名转小写，所以"ADMIN"与"admin"得到同一结果（MariaDB比较OPNO时不分大小写）.<br>
	 * 与MariaDB的 MD5(CONCAT(LOWER(user), password)) 结果相同，例如 getMixMD5("admin", "admin")
	 * 为 "f6fdffe48c908deb0f4c3bd36c032e72".
	 * 
	 * @param user 用户名（OPNO）
	 * @param password 明文密码
	 * @return 32位小写十六进制串
	 */
	public static String getMixMD5(String user, String password) {
		String mix = (user == null ? "" : user.toLowerCase(Locale.ROOT)) + (password == null ? "" : password);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(mix.getBytes(StandardCharsets.UTF_8));
			return DESPlus.byteToHexString(digest, false);
		} catch (NoSuchAlgorithmException e) {
			// 每个Java平台都必须提供MD5
			throw new IllegalStateException(e);
		}
	}
}
