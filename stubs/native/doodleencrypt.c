/*
 * Stand-in for the native library "doodleencrypt" used by
 * com.rallario.doodleutils.AESEncrypt. It has its own fixed key and IV:
 * text is taken as real UTF-8 bytes, encrypted with AES-128-CBC (PKCS#7
 * padding) and returned as standard Base64 without newlines. Decrypt
 * reverses this; input that is not valid Base64 of a valid ciphertext
 * gives null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

static const unsigned char KEY[16] = {
	'E', 'a', 's', 'y', 'N', 'o', 't', 'e', '-', 's', 't', 'u', 'b', 'K', 'e', 'y'
};
static const unsigned char IV[16] = {
	0x3a, 0x91, 0x5c, 0x07, 0xe2, 0x48, 0xb6, 0x1f,
	0x70, 0xcd, 0x24, 0x8e, 0x59, 0xa3, 0x0b, 0xf6
};

/* Returns a malloc'd copy of str.getBytes("UTF-8"), or NULL; *len gets its length. */
static unsigned char *utf8_bytes(JNIEnv *env, jstring str, int *len)
{
	jclass cls = (*env)->GetObjectClass(env, str);
	jmethodID mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	jstring charset;
	jbyteArray arr;
	unsigned char *buf;

	(*env)->DeleteLocalRef(env, cls);
	if (mid == NULL)
		return NULL;
	charset = (*env)->NewStringUTF(env, "UTF-8");
	if (charset == NULL)
		return NULL;
	arr = (jbyteArray)(*env)->CallObjectMethod(env, str, mid, charset);
	(*env)->DeleteLocalRef(env, charset);
	if ((*env)->ExceptionCheck(env) || arr == NULL)
		return NULL;
	*len = (*env)->GetArrayLength(env, arr);
	buf = malloc(*len + 1);
	if (buf != NULL)
		(*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *)buf);
	(*env)->DeleteLocalRef(env, arr);
	return buf;
}

/* Returns new String(bytes, "UTF-8"), or NULL. */
static jstring utf8_string(JNIEnv *env, const unsigned char *bytes, int len)
{
	jclass cls;
	jmethodID mid;
	jbyteArray arr;
	jstring charset;
	jstring result;

	cls = (*env)->FindClass(env, "java/lang/String");
	if (cls == NULL)
		return NULL;
	mid = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	arr = (*env)->NewByteArray(env, len);
	charset = (*env)->NewStringUTF(env, "UTF-8");
	if (mid == NULL || arr == NULL || charset == NULL) {
		(*env)->DeleteLocalRef(env, cls);
		return NULL;
	}
	(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *)bytes);
	result = (jstring)(*env)->NewObject(env, cls, mid, arr, charset);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, charset);
	(*env)->DeleteLocalRef(env, cls);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return result;
}

/* AES-128-CBC with the fixed key and IV. Returns output length, or -1. */
static int aes_run(int encrypt, const unsigned char *in, int inlen, unsigned char *out)
{
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	int len1 = 0, len2 = 0, ok;

	if (ctx == NULL)
		return -1;
	ok = EVP_CipherInit_ex(ctx, EVP_aes_128_cbc(), NULL, KEY, IV, encrypt) == 1
		&& EVP_CipherUpdate(ctx, out, &len1, in, inlen) == 1
		&& EVP_CipherFinal_ex(ctx, out + len1, &len2) == 1;
	EVP_CIPHER_CTX_free(ctx);
	return ok ? len1 + len2 : -1;
}

static int is_b64_char(unsigned char c)
{
	return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
		|| (c >= '0' && c <= '9') || c == '+' || c == '/';
}

/* Strict check: length a multiple of 4, padding only at the end. Returns pad count or -1. */
static int b64_check(const unsigned char *s, int len)
{
	int i, pad = 0;

	if (len == 0 || len % 4 != 0)
		return -1;
	if (s[len - 1] == '=')
		pad++;
	if (s[len - 2] == '=')
		pad++;
	if (pad == 1 && s[len - 2] == '=')
		return -1;
	for (i = 0; i < len - pad; i++) {
		if (!is_b64_char(s[i]))
			return -1;
	}
	return pad;
}

JNIEXPORT jstring JNICALL
Java_com_rallario_doodleutils_AESEncrypt_nativeEncryptString(JNIEnv *env, jclass clazz, jstring str)
{
	int len = 0, clen;
	unsigned char *plain, *cipher, *b64 = NULL;
	jstring result = NULL;

	(void)clazz;
	if (str == NULL)
		return NULL;
	plain = utf8_bytes(env, str, &len);
	if (plain == NULL)
		return NULL;
	cipher = malloc(len + 16);
	if (cipher != NULL) {
		clen = aes_run(1, plain, len, cipher);
		if (clen > 0)
			b64 = malloc(4 * ((clen + 2) / 3) + 1);
		if (b64 != NULL) {
			EVP_EncodeBlock(b64, cipher, clen);
			result = (*env)->NewStringUTF(env, (const char *)b64);
		}
	}
	free(b64);
	free(cipher);
	free(plain);
	return result;
}

JNIEXPORT jstring JNICALL
Java_com_rallario_doodleutils_AESEncrypt_nativeDecryptString(JNIEnv *env, jclass clazz, jstring str)
{
	int len = 0, pad, rawlen, plen;
	unsigned char *text, *raw = NULL, *plain = NULL;
	jstring result = NULL;

	(void)clazz;
	if (str == NULL)
		return NULL;
	text = utf8_bytes(env, str, &len);
	if (text == NULL)
		return NULL;
	pad = b64_check(text, len);
	if (pad >= 0)
		raw = malloc(len / 4 * 3 + 1);
	if (raw != NULL) {
		rawlen = EVP_DecodeBlock(raw, text, len);
		if (rawlen >= 0)
			rawlen -= pad;
		if (rawlen > 0 && rawlen % 16 == 0)
			plain = malloc(rawlen + 16);
		if (plain != NULL) {
			plen = aes_run(0, raw, rawlen, plain);
			if (plen >= 0)
				result = utf8_string(env, plain, plen);
		}
	}
	free(plain);
	free(raw);
	free(text);
	return result;
}
