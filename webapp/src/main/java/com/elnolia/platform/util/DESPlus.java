/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, passing ciphertext around
 * as hex text. A static initialiser prepares one shared key and IV used by the methods without a
 * key argument. The methods that take a key string build the key and the IV from that string's
 * UTF-8 bytes on every call. getKey fits key bytes to exactly 8, the hex helpers convert between
 * bytes and character pairs, and buildKeyByUserId derives an 8-character key from an id.
 */
package com.elnolia.platform.util;

import java.net.URLEncoder;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

public class DESPlus {
	private static final String ENCODEE = "UTF-8";
	private static final String DEFAULT_KEY = "changeme";
	private static  byte[] des_key;
	private static AlgorithmParameterSpec iv = null;
	private static Key secretKey = null;

	static {
		try {
			des_key = DEFAULT_KEY.getBytes(ENCODEE);
			secretKey = getKey(des_key);
			iv = new IvParameterSpec(des_key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * 使用默认密钥解密
	  * @param message
	  * @return
	  * @throws Exception
	  */
	public static String decrypt(String message) throws Exception {  
			byte[] bytesrc = stringToHexByte(message);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			byte[] retByte = cipher.doFinal(bytesrc);
			return new String(retByte, ENCODEE);
	}  
	
	/**
	 * 自定义密钥解密字符串
	 * @param message 加密过的字符串
	 * @param key 密钥 
	 * @return
	 * @throws Exception
	 */
	   public static String decrypt(Object message,String key) throws Exception { 
		   
		   
		   // Null, empty and the literal text "null" all return an empty string instead of being
		   // parsed as hex.
		   if(message==null||"".equals(message)||"null".equals(message))
			   return "";
			byte[] bytesrc = stringToHexByte(message.toString());
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			Key strKey = getKey(key.getBytes(ENCODEE));
			// The IV comes from the unpadded key bytes, so a key whose UTF-8 form is not 8 bytes
			// long makes cipher.init reject the IV.
			AlgorithmParameterSpec aiv = new IvParameterSpec(key.getBytes(ENCODEE));
			cipher.init(Cipher.DECRYPT_MODE, strKey, aiv);
			byte[] retByte = cipher.doFinal(bytesrc);
			return new String(retByte, ENCODEE);
	   }
	   
	   /**
	    * 使用默认密钥加密字符串
	    * @param message 需要加密的字符串
	    * @param toLowerCase 加密前是否将message encode（UTF-8）并toLowerCase
	    * @return byte[]
	    * @throws Exception
	    */
	   public static byte[] encrypt(String message,boolean toLowerCase) throws Exception {  
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			// URL-encodes and then lowercases the whole encoded text before encrypting. For
			// example, "A b" becomes "a+b", and a percent escape such as %E7 becomes %e7.
			if(toLowerCase){
				message = URLEncoder.encode(message, ENCODEE).toLowerCase();
			}
			return cipher.doFinal(message.getBytes(ENCODEE));
		}  

	   /**
	    * 使用默认密钥加密,加密后的字符串为小写
	    * @param message 需要加密的字符串
	    * @return String
	    * @throws Exception
	    */
	   public static String encrypt(String message) throws Exception {  
			 byte[] bytesrc =encrypt(message,false);
			 return byteToHexString(bytesrc,false);
	    }  
	   
	   /**
	    * 使用默认密钥加密
	    * @param message 需要加密的字符串
	    * @param messageToLowerCase 加密前将message encode（UTF-8）并toLowerCase
	    * @param hexStringToUpperCase 加密后的字符串是否大写
	    * @return
	    * @throws Exception
	    */
	   public static String encrypt(String message,boolean messageToLowerCase,boolean hexStringToUpperCase) throws Exception {  
			 byte[] bytesrc =encrypt(message,messageToLowerCase);
			 return byteToHexString(bytesrc,hexStringToUpperCase);
	    } 
	   
	   /**
	    * 自定义密钥加密
	    * @param message
	    * @param key
	    * @return
	    * @throws Exception
	    */
	   public static String encrypt(String message,String key) throws Exception {  
		   
		   
	       // Mirrors decrypt(Object,String): null, empty or "null" input gives an empty string
	       // rather than ciphertext.
	       if(message==null||"".equals(message)||"null".equals(message)){
	         return "";
	        }
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			Key strKey = getKey(key.getBytes(ENCODEE));
			IvParameterSpec aiv = new IvParameterSpec(key.getBytes(ENCODEE));
			cipher.init(Cipher.ENCRYPT_MODE, strKey, aiv);
			byte[] hexByte =cipher.doFinal(message.getBytes(ENCODEE));
			return byteToHexString(hexByte,false);	
	    }
	   
	   
		/**
		 * Every two characters become one byte, so "0aff" gives {0x0a, (byte)0xff}. With an odd
		 * length, the last character is ignored because length/2 rounds down. parseInt with radix
		 * 16 accepts both upper and lower case.
		 */
		public static byte[] stringToHexByte(String hexString) {

    		byte[] digest = new byte[hexString.length() / 2];
    		for (int i = 0; i < digest.length; i++) {
    			String byteString = hexString.substring(2 * i, 2 * i + 2);
    			int byteValue = Integer.parseInt(byteString, 16);
    			digest[i] = (byte) byteValue;
    		}
    		return digest;
    	}
		
		public static String byteToHexString(byte[] bytes,boolean toUpperCase) {
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xff maps a negative byte into 0-255, so -1 prints as "ff" instead
				// of "ffffffff". A single digit is padded, so 0x0a becomes "0a".
				String plainText = Integer.toHexString(0xff & bytes[i]);
				if (plainText.length() < 2){
					plainText = "0" + plainText;
				}
				hexString.append(plainText);	
			}
			if(toUpperCase){
				return hexString.toString().toUpperCase();
			}else{
				return hexString.toString();	
			}
		}
		
		/**
		 * Copies at most 8 bytes into a fresh array. Shorter input leaves the remaining bytes at
		 * 0, and longer input is cut off.
		 */
		private static Key getKey(byte[] keyBytes) throws Exception {
			byte[] arrB = new byte[8];
			for (int i = 0; i < keyBytes.length && i < arrB.length; i++) {
				arrB[i] = keyBytes[i];
			}
			Key key = new SecretKeySpec(arrB, "DES");
			return key;
		}
		
		/**
		 * Left-pads the id with '0' characters and keeps the last 8. For example, "123" gives
		 * "00000123" and "12345678901" gives "45678901". A null or empty id returns the base
		 * string unchanged.
		 */
		public static String buildKeyByUserId(String userId){
			String key = "00000000";
			if(StringUtils.isNotEmpty(userId)){
				key = key+userId;
				key = key.substring(key.length()-8, key.length());
			}
			return key;
		}
	    
		/**
		 * Demo: a round trip of a sample text through encrypt and decrypt using the same
		 * 8-character key.
		 */
		public static void main(String[] args) throws Exception{
    		
    		//自定义密钥DESPlus设置key的时候直接传入的是key的字符*串.......
    		String key = "11111111";
    		
    		String value = "示例文本";
    		
    		System.out.println("加密数据:" + value);
    		String a=encrypt(value,key);
    		System.out.println("加密后的数据为:" +a+", length:"+a.length());
        	String b=decrypt(a, key); 
    		System.out.println("解密后的数据:" +b);
    }

}
