/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, producing and accepting
 * Base64 text. One key string supplies both the DES key and the IV through its UTF-8 bytes, and
 * getInstance hands out a lazily created shared instance built with the default key. Because
 * EnCrypt and deCrypt each reinitialise the one Cipher, they are synchronized. Any failure in
 * either makes it return null instead of throwing. main runs a single sample encryption.
 */
package com.quarador.security;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import com.quarador.mobile.util.EnCryptDeCrypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnCryptDeCrypt2 {

	private static EnCryptDeCrypt2 mEnCryptDeCrypt;

	/**
	 * The second null check inside the lock keeps two threads that both saw null from each
	 * creating an instance.
	 */
	public static EnCryptDeCrypt2 getInstance() {
		if (mEnCryptDeCrypt == null) {
			synchronized (EnCryptDeCrypt.class) {
				if (mEnCryptDeCrypt == null) {
					mEnCryptDeCrypt = new EnCryptDeCrypt2();
				}
			}
		}
		return mEnCryptDeCrypt;
	}

	// 添加实例变量
	private SecretKeyFactory keyFactory;
	private DESKeySpec desKeySpec;
	private String key;

	private SecretKey secretKey;
	private Cipher cipher;
	private IvParameterSpec iv;

	public EnCryptDeCrypt2() {
		// initialises this instance's cipher state with the default key
		this("CHANGEME");
	}

	public EnCryptDeCrypt2(String key) {
		try {
			this.key = key;
			// 创建实例变量
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Keyspec
			desKeySpec = new DESKeySpec(this.key.getBytes("UTF-8"));
			// KeyFactory
			keyFactory = SecretKeyFactory.getInstance("DES");
			// secretKey
			secretKey = keyFactory.generateSecret(desKeySpec);
			// ivParaSpec
			iv = new IvParameterSpec(this.key.getBytes("UTF-8"));
		} catch (Exception e) {

			// Only printed, so any field not yet assigned stays null and later EnCrypt or deCrypt
			// calls fail inside their try and return null.
			e.printStackTrace();
		}
	}

	public synchronized String EnCrypt(String data) throws Exception {
		String strRet = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

			byte[] dataByte = data.getBytes("UTF-8");
			System.out.println(dataByte.toString());
			byte[] retByte = cipher.doFinal(dataByte);
			System.out.println(retByte.toString());
			// 处理EnCtypt之后的字符串是base64处理之后的字串
			strRet = new BASE64Encoder().encode(retByte);
			System.out.print(strRet);
		} catch (Exception e) {
		}

		return strRet;
	}

	public synchronized String deCrypt(String data) throws Exception {
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

			// A null or non-Base64 input yields null here, and doFinal then throws into the catch.
			byte[] myInData = getFromBASE64(data);
			byte[] retByte = cipher.doFinal(myInData);
			return new String(retByte, "UTF-8");
		} catch (Exception e) {
		}

		return null;
	}

	private byte[] getFromBASE64(String s) {
		if (s == null)
			return null;
		BASE64Decoder decoder = new BASE64Decoder();
		try {
			byte[] b = decoder.decodeBuffer(s);
			return b;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Encrypts a fixed sample string with the shared instance; the result appears only through the
	 * console prints inside EnCrypt.
	 */
	public static void main(String[] args) {
		try {
			String data = "郑州";
			getInstance().EnCrypt(data);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
