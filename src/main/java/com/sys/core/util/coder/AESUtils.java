/*
 * Decrypts Base64-encoded AES-CBC ciphertext into a UTF-8 string, taking the key and IV as UTF-8
 * strings. The one static method rejects null input, builds a fresh Cipher on each call, and turns
 * security and argument failures into AESErrorException.
 */
package com.sys.core.util.coder;

import com.sys.core.util.exception.AESErrorException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

/**
 * 
 * 类名:  AESUtils
 * 描述:  AES(CBC模式, PKCS5填充)解密, 密钥和向量为UTF-8字符串
 */
public class AESUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * 解密Base64编码的密文
	 * @param base64 Base64编码的密文
	 * @param key 密钥(16、24或32字节)
	 * @param iv 初始向量(16字节)
	 * @return 明文(UTF-8)
	 * @throws AESErrorException 密钥、向量或密文不正确时
	 */
	public static String decryptWithBase64(String base64, String key, String iv) throws AESErrorException {
		if (base64 == null || key == null || iv == null) {
			throw new AESErrorException("cipher text, key and iv must not be null");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Key and IV lengths are counted in UTF-8 bytes: a 16-character ASCII key gives
			// AES-128, but non-ASCII characters add bytes and can break the length rules.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StringUtils.getBytesUtf8(key), "AES"),
					new IvParameterSpec(StringUtils.getBytesUtf8(iv)));
			return StringUtils.newStringUtf8(cipher.doFinal(Base64.decodeBase64(base64)));
		} catch (GeneralSecurityException e) {
			throw new AESErrorException("AES decrypt error", e);
		} catch (IllegalArgumentException e) {
			throw new AESErrorException("AES decrypt error", e);
		}
	}
}
