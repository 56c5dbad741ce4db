/*
 * Static wrappers hand non-null strings to native encrypt and decrypt routines from the
 * doodleencrypt library, which is loaded once at class initialization. Null input returns null.
 */
package com.rallario.doodleutils;

public class AESEncrypt {
	
	
	public static String getEncryptedBase64String(String str){
		return str==null?null:nativeEncryptString(str);
	}
	
	public static String getDecryptBase64String(String encodedStr){
		return encodedStr==null?null:nativeDecryptString(encodedStr);
	}
	
	private static final native String nativeEncryptString(String str);
	private static final native String nativeDecryptString(String str);
	
	static {
		System.loadLibrary("doodleencrypt");
	}
}
