package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solmera.app.QuaradorWeexActivity;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: opens a Weex page as the app does and plays the engine's part for module calls.
 */
public final class WeexPages {

    private WeexPages() {
    }

    /**
     * Drops what the app and the support library keep in statics from an earlier test's
     * application: LDBHelper's database helper and FileProvider's resolved roots.
     */
    public static void freshStatics() {
        ReflectionHelpers.setStaticField(com.quarador.android.database.LDBHelper.class, "helper", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    /** Writes a one-line bundle at root/dist/index.js and returns root. */
    public static File writeBundle(String name) throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Weex"), name);
        File js = new File(root, "dist/index.js");
        js.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(js);
        out.write("// { \"framework\": \"Vue\" }\nnew Vue({el: '#root'});\n".getBytes("UTF-8"));
        out.close();
        return root;
    }

    /** Starts a page on RootDir/dist/index.js and waits until it has rendered. */
    public static QuaradorWeexActivity open(File root) throws Exception {
        freshStatics();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuaradorWeexActivity.class);
        intent.putExtra("RootDir", root.getPath());
        intent.putExtra("bundleUrl", "dist/index.js");
        ActivityController<QuaradorWeexActivity> controller =
                Robolectric.buildActivity(QuaradorWeexActivity.class, intent).setup();
        final QuaradorWeexActivity page = controller.get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(com.quarador.longriseweexlibrary.R.id.bodyLayout) != null
                        && ((android.view.ViewGroup) page.findViewById(com.quarador.longriseweexlibrary.R.id.bodyLayout)).getChildCount() > 0;
            }
        });
        return page;
    }

    /** The module registered under name, attached to the page's instance as the engine does. */
    @SuppressWarnings("unchecked")
    public static <T extends WXModule> T module(String name, QuaradorWeexActivity page) throws Exception {
        T module = (T) WXSDKEngine.getModules().get(name).newInstance();
        module.mWXSDKInstance = page.mWXSDKInstance;
        return module;
    }

    /** Runs the main looper, giving background work time, until the condition holds (10 s at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A JSCallback that keeps what the module answers. */
    public static class Callback implements JSCallback {
        public final List<Object> answers = new ArrayList<Object>();

        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }

        public Object last() {
            return answers.isEmpty() ? null : answers.get(answers.size() - 1);
        }

        public Callable<Boolean> answered() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !answers.isEmpty();
                }
            };
        }
    }
}
