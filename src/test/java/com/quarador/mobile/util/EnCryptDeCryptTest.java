/*
 * Round-trip checks of three DES helpers: EnCryptDeCrypt in this package, and EnCryptDeCrypt1 and
 * EnCryptDeCrypt2 from the security package, used through their getInstance singletons. The tests
 * cover that decrypting returns the encrypted text and that an instance built with its own key
 * leaves the singleton's output unchanged. They also cover that input EnCrypt did not make gives
 * null, and that the singletons stay correct under concurrent use.
 */
package com.quarador.mobile.util;

import com.quarador.security.EnCryptDeCrypt1;
import com.quarador.security.EnCryptDeCrypt2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EnCryptDeCryptTest {
    /**
     * Mixes Chinese, Latin letters, spaces and digits, so multi-byte characters take part in the
     * round trip.
     */
    private static final String TEXT = "志愿服务 volunteer 123";

    @Test
    public void desEncryptThenDecryptGivesTheTextBack() throws Exception {
        String sealed = EnCryptDeCrypt.getInstance().EnCrypt(TEXT);
        // The sealed text must differ from the plain text, so a pass-through would fail here.
        assertNotEquals(TEXT, sealed);
        assertEquals(TEXT, EnCryptDeCrypt.getInstance().deCrypt(sealed));
        assertEquals(TEXT, EnCryptDeCrypt1.getInstance().deCrypt(EnCryptDeCrypt1.getInstance().EnCrypt(TEXT)));
        assertEquals(TEXT, EnCryptDeCrypt2.getInstance().deCrypt(EnCryptDeCrypt2.getInstance().EnCrypt(TEXT)));
    }

    @Test
    public void anInstanceWithItsOwnKeyLeavesTheSingletonsKeyAlone() throws Exception {
        String sealed = EnCryptDeCrypt.getInstance().EnCrypt(TEXT);
        String sealed1 = EnCryptDeCrypt1.getInstance().EnCrypt(TEXT);
        // Constructing with another key must not replace the singleton's key; the same text still
        // seals to the same result afterwards.
        new EnCryptDeCrypt("abcdefgh");
        new EnCryptDeCrypt1("abcdefgh");
        assertEquals(sealed, EnCryptDeCrypt.getInstance().EnCrypt(TEXT));
        assertEquals(sealed1, EnCryptDeCrypt1.getInstance().EnCrypt(TEXT));
    }

    @Test
    public void desDecryptOfAWrongInputGivesNull() throws Exception {
        // An input not produced by EnCrypt gives null rather than an exception.
        assertNull(EnCryptDeCrypt.getInstance().deCrypt("bm90IGEgY2lwaGVy"));
        assertNull(EnCryptDeCrypt1.getInstance().deCrypt("bm90IGEgY2lwaGVy"));
    }

    @Test
    public void desSingletonServesSeveralThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
        // 400 distinct texts on 4 threads make overlapping use of both singletons likely. get
        // rethrows any task exception, and the assertion fails on any wrong round trip.
        for (int i = 0; i < 400; i++) {
            final String text = TEXT + i;
            results.add(pool.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    EnCryptDeCrypt1 des = EnCryptDeCrypt1.getInstance();
                    return text.equals(des.deCrypt(des.EnCrypt(text)))
                            && text.equals(EnCryptDeCrypt.getInstance().deCrypt(EnCryptDeCrypt.getInstance().EnCrypt(text)));
                }
            }));
        }
        for (Future<Boolean> result : results) {
            assertTrue(result.get());
        }
        pool.shutdown();
    }
}
