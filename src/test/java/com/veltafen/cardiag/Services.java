package com.veltafen.cardiag;

import codeservice.CodeServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Path;

/**
 * The stand-ins the app talks to in the tests and the start. The pom points the app's service
 * URLs (Constant) at the code service's port.
 */
public final class Services {

    private static CodeServer codeServer;

    private Services() {
    }

    /** The code service, started on first use. */
    public static synchronized CodeServer codeServer() {
        if (codeServer == null) {
            try {
                int port = URI.create(System.getProperty("cardiag.api.url")).getPort();
                codeServer = new CodeServer(port, Path.of("stubs/server/codes.csv"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return codeServer;
    }

    /** Takes the code service down until the next {@link #codeServer()}. */
    public static synchronized void stopCodeServer() {
        if (codeServer != null) {
            codeServer.stop();
            codeServer = null;
        }
    }
}
