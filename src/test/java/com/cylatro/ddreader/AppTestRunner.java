package com.cylatro.ddreader;

import com.cylatro.ddreader.stub.AdServer;
import com.cylatro.ddreader.stub.ApiServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

/**
 * Runs the app in Robolectric against the stand-in servers. The servers live outside the sandbox (one of each
 * per JVM) and the settings point the app at them before its Application starts.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static ApiServer api;
    public static AdServer ad;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServers();
    }

    public static synchronized void startServers() {
        if (api != null) {
            return;
        }
        try {
            api = ApiServer.start(0);
            ad = AdServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("ddreader.server", api.url());
        System.setProperty("quad.server", ad.url());
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.cylatro.ddreader.stub")
                .doNotAcquirePackage("io.objectbox")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
