/*
 * Builds the TLS parts for https downloads: a socket factory whose trust manager accepts any
 * certificate chain, and a hostname verifier that accepts any host. Each call creates new objects.
 */
package com.quarador.mobile.loaddata;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * https下载用：信任所有证书的TLS SocketFactory 与不校验主机名的 HostnameVerifier
 */
public class SSLSocketClient {

    public static SSLSocketFactory getTLSSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Both check methods have empty bodies and throw nothing, so every client and server
            // chain passes.
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // An empty array means no issuer is listed as accepted.
                    return new X509Certificate[0];
                }
            }}, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // A NoSuchAlgorithmException or KeyManagementException from getInstance or init is
            // rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Returns true for every hostname, so the name in the certificate is never
                // compared with the host.
                return true;
            }
        };
    }
}
