package testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that the sandbox takes org.apache.http from the test class path
 * (httpclient 4.5, as the app is built) instead of the framework's few Apache classes in android-all.
 * Mixed, DefaultHttpClient cannot open an HTTPS connection (android-all's SSLSocketFactory is not
 * a 4.5 SchemeSocketFactory). For tests whose requests go over HTTPS through DefaultHttpClient.
 */
public class HttpClientRunner extends RobolectricTestRunner {

    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // named too: sandboxes are shared between configurations that compare equal, and the
                // comparison leaves out the packages not acquired
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
