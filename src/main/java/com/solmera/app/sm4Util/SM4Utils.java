/*
 * Each call builds a fresh Bouncy Castle cipher from the key and IV fields, so calls share no
 * cipher state.
 */
package com.solmera.app.sm4Util;

import android.util.Base64;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4 CBC解密（PKCS7填充），密文为Base64字符串。
 */
public class SM4Utils {
    //SM4的密钥和初始向量都是16个字节
    private String secretKey = "CHANGEMECHANGEME";
    private String iv = "CHANGEMECHANGEME";

    /**
     * 解密Base64密文，失败时返回null
     */
    public String decryptData_CBC(String cipherText) {
        try {
            byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()), new PKCS7Padding());
            // false selects decryption; both strings are converted to their UTF-8 bytes, which
            // must come to exactly 16 bytes each for SM4.
            cipher.init(false, new ParametersWithIV(new KeyParameter(secretKey.getBytes("UTF-8")), iv.getBytes("UTF-8")));
            // getOutputSize gives an upper bound that still includes the padding block; doFinal
            // removes the padding, and len counts only the plaintext bytes actually written.
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            // Only the first len bytes are text; the rest of out is slack left by the removed
            // padding.
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
