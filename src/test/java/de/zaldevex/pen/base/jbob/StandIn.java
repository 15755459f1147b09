package de.zaldevex.pen.base.jbob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the RemoteBOB stand-in of stubs/ once per test run, as its own process, and stops it at the end.
 * The tests extend it: it shuts down the application that each test connects.
 */
abstract class StandIn {
    /**
     * Static, so one server process serves all tests and classes of the run.
     */
    private static Process process;
    private static int port;
    private static final AtomicInteger keys = new AtomicInteger();

    protected PsipentaApplicationImpl application;

    @After
    public void shutdown() {
        if (application != null) {
            application.shutdown();
        }
    }

    /**
     * Synchronized, so tests starting at the same time start only one process.
     */
    static synchronized int port() throws Exception {
        if (process == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Port 0 lets the system pick a free port, which the first output line reports. Error
            // output is merged in, so a failed start shows its first line in the exception.
            process = new ProcessBuilder(java, "stubs/RemoteBobServer.java", "0", "stubs/remotebob.properties")
                    .redirectErrorStream(true).start();
            // This kills the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line = output.readLine();
            if (line == null || !line.startsWith("RemoteBOB stand-in listening on 127.0.0.1:")) {
                throw new IllegalStateException("The stand-in did not start: " + line);
            }
            port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        }
        return port;
    }

    static PsipentaApplicationImpl connect(int timeout, String datapool) throws Exception {
        return new PsipentaApplicationImpl(InetAddress.getLoopbackAddress(), port(), timeout, datapool);
    }

    /** a new application, logged in as ADM */
    static PsipentaApplicationImpl login() throws Exception {
        PsipentaApplicationImpl application = connect(60, "PEN323");
        application.login("ADM", "secret", "ENG");
        return application;
    }

    /** a key no other test uses: the stand-in's records are shared by all connections */
    static String key(String prefix) {
        // key("N") gives "N00001" first. The counter is shared by all tests of the run.
        return String.format("%s%05d", prefix, keys.incrementAndGet());
    }

    interface Call {
        void run() throws Exception;
    }

    /** the call must be refused with a JBOBException of that ID */
    static void assertRefused(int id, Call call) throws Exception {
        try {
            call.run();
            fail("refused with " + id + " expected");
        } catch (JBOBException e) {
            // The exception's text goes into the failure message when the ID differs.
            assertEquals(e.toString(), id, e.getID());
        }
    }

    /** saves a record through the BO's detail window: the first value goes into the key field */
    static void save(PsipentaBO bo, String[] fields, String... values) throws Exception {
        PsipentaDetail detail = bo.getDetail();
        // This clears the fields of the previous record so they don't carry over into this one.
        detail.clear();
        for (int index = 0; index < values.length; index++) {
            detail.setFieldContent(fields[index], values[index]);
        }
        detail.save();
    }
}
