package com.almelio;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric, with Apache HttpClient taken from the app's own httpclient 4.5 rather than the few old
 * org.apache.http classes that android-all still holds, as the app bundles it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }

    /**
     * Retrofit hands its callbacks to Android's main thread only where it finds the Dalvik VM, as on a phone;
     * it looks once, when its Platform class loads in the sandbox.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, sandbox.getRobolectricClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // FileProvider keeps its roots in a static map, which would outlive this test's storage folders.
        Field roots = Class.forName("android.support.v4.content.FileProvider", true, sandbox.getRobolectricClassLoader())
                .getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Each test is a fresh start of the app: the chat service's connection, a static singleton, starts anew.
        Class<?> xmpp = Class.forName("com.almelio.Chat.XmppManager", true, sandbox.getRobolectricClassLoader());
        Object connection = xmpp.getField("connection").get(null);
        if (connection != null)
            connection.getClass().getMethod("disconnect").invoke(connection);
        xmpp.getField("instance").set(null, null);
        xmpp.getField("connected").set(null, false);
    }
}
