package com.almevel.android.ywy;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.tools.ToolProvider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the marking server's stand-in (stubs/server) as its own process, the way the
 * README starts it (compiled once), on one port for the whole test run; HttpConst.SERVER_URL reads the port from
 * ywy.server.url. start() gives each test class a server with fresh seed state.
 */
public final class TestServer {

    private static Process process;
    private static int port;
    private static File uploads;
    private static File classes;

    private TestServer() {
    }

    /** Starts (or restarts) the server with its seed data. Call from @Before or @BeforeClass. */
    public static synchronized void start() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor(10, TimeUnit.SECONDS);
        }
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            System.setProperty("ywy.server.url", "http://127.0.0.1:" + port + "/wyapi/api/");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        }
        if (classes == null) {
            // compiled once, so that each restart is quick
            classes = Files.createTempDirectory("ywy-server").toFile();
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                    "stubs/server/MarkingServer.java") != 0) {
                throw new IOException("marking server does not compile");
            }
        }
        uploads = Files.createTempDirectory("ywy-uploads").toFile();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", classes.getPath(), "MarkingServer", String.valueOf(port), uploads.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) {
            // compiler and start-up output
        }
        if (line == null) {
            throw new IOException("marking server did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // keep the pipe empty
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** Stops the server: requests fail as with no network. */
    public static synchronized void stop() throws InterruptedException {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }

    /** Folder where the server writes each uploaded marked image. */
    public static File uploads() {
        return uploads;
    }

    /** Base address of the paper images and API, e.g. http://127.0.0.1:PORT */
    public static String root() {
        return "http://127.0.0.1:" + port;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it), 15 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
