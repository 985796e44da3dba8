package com.beltetra.mp3.downloader;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import standin.StandInServer;

/**
 * Starts the stand-in server (stubs/standin) in this JVM on a free port, once, and aims the JVM's
 * proxy properties at it, so the app's real host names reach it. Use it as a class rule
 * (@ClassRule public static ServerRule server = new ServerRule();): Robolectric creates the
 * Application, whose onCreate already queries Bmob for the QQ keys, before @Rule and @Before run,
 * but after class rules. ServerRule.start() does the same from code.
 */
public class ServerRule extends ExternalResource {
    private static final String PORT_PROPERTY = "standin.port";

    @Override
    protected void before() throws Throwable {
        start();
    }

    /**
     * Returns the server's port. Robolectric loads test classes once per sandbox, so the port is
     * kept in a system property: a second sandbox reuses the running server instead of starting
     * another one.
     */
    public static synchronized int start() throws IOException {
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) {
            return Integer.parseInt(running);
        }
        int port = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        return port;
    }
}
