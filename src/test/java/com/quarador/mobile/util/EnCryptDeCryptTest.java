package com.quarador.mobile.util;

import com.quarador.security.EnCryptDeCrypt1;
import com.quarador.security.EnCryptDeCrypt2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EnCryptDeCryptTest {
    private static final String TEXT = "志愿服务 volunteer 123";

    @Test
    public void desEncryptThenDecryptGivesTheTextBack() throws Exception {
        String sealed = EnCryptDeCrypt.getInstance().EnCrypt(TEXT);
        assertNotEquals(TEXT, sealed);
        assertEquals(TEXT, EnCryptDeCrypt.getInstance().deCrypt(sealed));
        assertEquals(TEXT, EnCryptDeCrypt1.getInstance().deCrypt(EnCryptDeCrypt1.getInstance().EnCrypt(TEXT)));
        assertEquals(TEXT, EnCryptDeCrypt2.getInstance().deCrypt(EnCryptDeCrypt2.getInstance().EnCrypt(TEXT)));
    }

    @Test
    public void desDecryptOfAWrongInputGivesNull() throws Exception {
        assertNull(EnCryptDeCrypt.getInstance().deCrypt("bm90IGEgY2lwaGVy"));
        assertNull(EnCryptDeCrypt1.getInstance().deCrypt("bm90IGEgY2lwaGVy"));
    }
}
