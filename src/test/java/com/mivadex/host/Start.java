package com.mivadex.host;

import com.mivadex.TestHost;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, with the local game and tracking servers up first, and
 * prints its first screen.
 */
public class Start {
    /**
     * The servers come up before the test, because the app is pointed at them from its start.
     */
    public static void main(String[] args) throws Exception {
        TestHost.startServers();
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits 1 if any failure was printed, else 0. This ends the JVM even with the servers
        // still bound.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
