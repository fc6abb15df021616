/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, passing ciphertext around
 * as Base64 text. A constructor builds the cipher, key and IV once from a key string. EnCrypt and
 * deCrypt then re-initialise that shared cipher in the mode they need before each call, which is
 * why both are synchronized. getInstance hands out one lazily created instance that uses the
 * default key. Every failure in either direction comes back as a null return rather than an
 * exception.
 */
package com.quarador.mobile.util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnCryptDeCrypt {

    private SecretKeyFactory keyFactory;
    private Cipher cipher;
    private String key;
    private DESKeySpec desKeySpec; //每个字节用8位二进制表示，最低位用作奇偶校验位，密钥的长度是56位
    private SecretKey secretKey; //DES是对称加密所以只需要一个密钥，而RSA的话就是公钥秘钥两个密钥，
    private IvParameterSpec iv; //需要This is the InitializationVector,这是一个叫做初始向量的东西，是一种算法需要，必须提供

    private static EnCryptDeCrypt mEnCryptDeCrypt;
    /**
     * The second null test, made while holding the class lock, stops two first callers that race
     * here from each building an instance.
     */
    public static EnCryptDeCrypt getInstance(){
        if(mEnCryptDeCrypt == null){
            synchronized (EnCryptDeCrypt.class){
                if(mEnCryptDeCrypt == null){
                    mEnCryptDeCrypt = new EnCryptDeCrypt();
                }
            }
        }
        return mEnCryptDeCrypt;
    }

    public EnCryptDeCrypt(){
        //以默认密钥初始化本实例的 cipher、secretKey 和 iv
        this("CHANGEME");
    }

    public EnCryptDeCrypt(String key) {
        try {
            //DES的密钥长度为8个字节
            this.key = key;
            //可以自动的选择cipher的后三个参数是否可以不填写，如果不填写它就采用系统默认的填充方式
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The same key bytes act as both the DES key and the CBC IV. DESKeySpec uses the first
            // 8 bytes and needs at least 8, while the CBC IV must be exactly 8 bytes long, so
            // encryption and decryption can only run with a key of exactly 8 UTF-8 bytes.
            desKeySpec = new DESKeySpec(this.key.getBytes("UTF-8"));
            keyFactory = SecretKeyFactory.getInstance("DES");
            secretKey = keyFactory.generateSecret(desKeySpec);
            iv = new IvParameterSpec(this.key.getBytes("UTF-8"));
        }catch (Exception e){
            // The exception is only printed, so a bad key leaves some fields null and every later
            // EnCrypt or deCrypt call returns null.
            e.printStackTrace();
        }
    }


    /**
     * 加密 ,返回一个 Base64的String
     * @param Str 这是要加密的字符串.返回的是Base64字符创
     */
    //***************************** 加密算法 ******************************************
    public synchronized String EnCrypt(String Str) throws Exception {
        // init runs on every call, so the CBC chain always restarts from the fixed IV and
        // encrypting the same text twice gives the same Base64 string.
        try {
            // 进行加/解密参数的配置
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,iv);
            byte[] srle = Str.getBytes("UTF-8");
            System.out.println(srle.toString());
            //************************** 加密的值(byte[]) ********************************
            byte[] EnCrypt = cipher.doFinal(srle);
            //********************************生成的加密byte转换为字符串********************************
            System.out.println(EnCrypt.toString());
            BASE64Encoder base64Encoder = new BASE64Encoder();
            String tmpStr = base64Encoder.encode(EnCrypt);
            System.out.print(tmpStr);
            return tmpStr  ;
        } catch (Exception E) {
            return null;
        }
    }

    // *****************************解密算法 **************************************
    public synchronized String deCrypt (String str) throws Exception {
        try {
            // 进行加/解密参数的配置
            cipher.init(Cipher.DECRYPT_MODE, secretKey,iv);
            // Base64 that will not decode gives null here; doFinal then throws and the method
            // returns null. Wrong-key or damaged ciphertext normally fails the padding check and
            // ends the same way.
            byte[] sprDecrypt = getFromBASE64(str);
            byte[] de = cipher.doFinal(sprDecrypt);
           // DES解密
            return new String(de);
        } catch (Exception E) {
            return null;
        }
    }

    //String 转byte[]:是为了在解密中做准备.
    private byte[] getFromBASE64(String s) {
        if (s == null)
            return null;
        BASE64Decoder base64Decoder = new BASE64Decoder();
        try {
            byte[] b = base64Decoder.decodeBuffer(s);
            return b;
        } catch (Exception e) {
            return null;
        }
    }
}
