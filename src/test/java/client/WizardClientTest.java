/*
 * Runs WizardClient.run with command-line arguments and console input under test control. It
 * checks that bad arguments print one error line and never connect, and that a good start sends
 * the name, forwards typed lines and ends on QUIT. type is shared with ServerLinesTest for feeding
 * the piped console.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WizardClientTest {

    @Test
    void badArgumentsPrintTheirErrorAndConnectNowhere() throws Exception {
        // The listening socket exists only to prove afterwards that none of the bad runs
        // connected.
        try (ServerSocket server = new ServerSocket(0)) {
            int port = server.getLocalPort();
            String usage = "java WizardClient.java <host>:<port> [<username>]";
            // No arguments and three arguments both give the usage line. The next runs fail on a
            // missing colon, an extra colon and a port that is not a number.
            assertEquals(usage, runWith().trim());
            assertEquals(usage, runWith("localhost:" + port, "Alice", "Bob").trim());
            String format = "Error: Invalid host:port format. Use <host>:<port>";
            assertEquals(format, runWith("localhost" + port).trim());
            assertEquals(format, runWith("localhost:" + port + ":1", "Alice").trim());
            assertEquals("Error: Port must be a number.", runWith("localhost:port", "Alice").trim());

            // accept timing out after 300 ms shows no bad run opened a connection.
            server.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, server::accept);
        }
    }

    @Test
    void badArgumentsEndTheProgramAtOnce() throws Exception {
        // Runs in its own JVM with the same class path. waitFor returning true shows the program
        // exits by itself within 10 s after a bad start.
        Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "client.WizardClient").start();
        assertTrue(program.waitFor(10, TimeUnit.SECONDS));
        assertEquals("java WizardClient.java <host>:<port> [<username>]",
                new String(program.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    }

    /**
     * System.out is captured for the run and restored in finally, even if run throws.
     */
    private static String runWith(String... args) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        WizardClient client = new WizardClient();
        try {
            client.run(args);
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void startSendsTheNameThenTypedLinesUntilQuit() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            PipedOutputStream typed = new PipedOutputStream();
            System.setIn(new PipedInputStream(typed));
            WizardClient client = new WizardClient();
            Thread running = new Thread(() -> client.run(new String[]{"localhost:" + server.getLocalPort(), "Alice"}));
            running.start();

            Socket connection = server.accept();
            BufferedReader fromClient = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("!NAME;Alice", fromClient.readLine());
            type(typed, "hello table");
            assertEquals("hello table", fromClient.readLine());
            // An empty name after "!NAME;" goes out with the computer's name instead.
            type(typed, "!NAME;");
            assertEquals("!NAME;" + WizardClient.getComputerName(), fromClient.readLine());

            // QUIT while the server still holds the connection ends the client at once, and its
            // reader without the error that would end the JVM.
            type(typed, "QUIT");
            running.join(5000);
            assertFalse(running.isAlive());
            assertTrue(client.socket.isClosed());
            // null here means the client closed its side of the connection.
            assertNull(fromClient.readLine());
            connection.close();
        }
    }

    /**
     * Flushing makes the line reach the reading end of the pipe at once.
     */
    static void type(PipedOutputStream typed, String line) throws Exception {
        typed.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        typed.flush();
    }
}
