/*
 * Runs a console client for a game server. run parses host:port and an optional name, starts the
 * ping monitor, opens the socket and its reader thread, sends the name and starts the GUI on a
 * daemon thread. It then passes each console line to the server until connected turns false. The
 * connected flag and lastPingReceived are shared with PingMonitorThread and
 * WizardClientInputReader. The create methods build the socket, the streams and the reader, so a
 * subclass can swap them out.
 */
package client;

import gui.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

//Example:   java WizardClient.java 127.0.0.1:8080 Player01

public class WizardClient {
    /**
     * Console input, made once per client and read line by line in run.
     */
    private final BufferedReader sysin = new BufferedReader(new InputStreamReader(System.in));
    protected Socket socket;
    InputStreamReader in;
    public OutputStreamWriter out;
    /**
     * Time in milliseconds that PingMonitorThread compares with the current time.
     */
    public long lastPingReceived;
    /**
     * Loop flag shared by run, the ping monitor and the input reader; each of their loops stops
     * once it is false.
     */
    boolean connected;
    int port;
    /**
     * When not null, receives every console line in place of the server.
     */
    public Consumer<String> inputCallback;

    public void run(String[] args) {
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));

        // No arguments or more than two print the usage line and return without connecting.
        if (args.length < 1 || args.length > 2) {
            System.out.println("java WizardClient.java <host>:<port> [<username>]");
            return;
        }

        String[] hostPort = args[0].split(":");
        if (hostPort.length != 2) {
            System.out.println("Error: Invalid host:port format. Use <host>:<port>");
            return;
        }

        String host = hostPort[0];

        // Without a second argument, the name from getComputerName is used.
        final String username = args.length == 2 ? args[1] : getComputerName();
        try {
            // A port that is not a number, such as "80a", ends run here, before connected is set
            // or any thread starts.
            this.port = Integer.parseInt(hostPort[1]);
        } catch (Exception e) {
            System.out.println("Error: Port must be a number.");
            return;
        }

        // connected must be true before the monitor starts, since its loop exits at once on false.
        this.connected = true;
        Thread pingMonitor = new Thread(new PingMonitorThread(this));
        pingMonitor.start();

        try {
            // The connection is opened before the GUI starts, so out is already set when
            // ClientContext hands this client to the GUI.
            this.startServerConnection(host, this.port, username);
            this.startGui();

            String line;
            System.out.println("Connected to the server as " + username + ". Type messages (exit with 'QUIT'):");
            while (this.connected) {
                line = sysin.readLine();

                // With no callback, QUIT in any case disconnects, a bare "!NAME;" is completed
                // with the computer name, and any other line is sent to the server with a newline.
                if (inputCallback == null) {
                    if (line.equalsIgnoreCase("QUIT")) {
                        this.disconnect();
                        return;
                    }

                    if (line.equalsIgnoreCase("!NAME;")) {
                        String computerName = getComputerName();
                        line = "!NAME;" + computerName;
                    }

                    out.write(line + "\n");
                    out.flush();
                } else {
                    inputCallback.accept(line); // delegating input to the registered callback
                }
            }
        } catch (Exception e) {
            // An error from connecting or writing ends run with only this message; threads that
            // are already running are not stopped here.
            System.err.println("Client finished with an Error: " + e.getMessage());
        }
    }

    /**
     * Tries the COMPUTERNAME variable, then HOSTNAME, then the resolved local host name, and
     * returns "Unknown Computer" if that lookup throws. Every ".local" is removed, so
     * "mybox.local" becomes "mybox".
     */
    public static String getComputerName() {
        Map<String, String> env = System.getenv();
        String hostname;
        if (env.containsKey("COMPUTERNAME")) {
            hostname = env.get("COMPUTERNAME");
        } else if (env.containsKey("HOSTNAME")) {
            hostname = env.get("HOSTNAME");
        } else {
            try {
                hostname = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                System.err.println("Error: Could not get local host name.");
                return "Unknown Computer";
            }
        }

        if (hostname.endsWith(".local")) {
            hostname = hostname.replace(".local", "");
        }

        return hostname;
    }

    public void startGui() {
        // The client is registered before the GUI thread starts, so the GUI can find it through
        // ClientContext.
        ClientContext.setClient(this);

        // Start GUI in separate Thread
        Thread guiThread = new Thread(() -> {
            Main.main(new String[]{});
        });

        // As a daemon, the GUI thread does not keep the JVM running after the other threads end.
        guiThread.setDaemon(true);
        guiThread.start();
    }

    /**
     * The reader is created only after in is set, because its constructor copies the client's in
     * field. The name command is sent after the reader thread has started, so the server's reply
     * has a listener.
     */
    public void startServerConnection(String host, int port, String username) throws Exception {
        this.socket = this.createSocket(host, port);
        this.in = this.createReader(this.socket.getInputStream());
        this.out = this.createWriter(this.socket.getOutputStream());
        WizardClientInputReader inputReader = this.createInputReader();
        Thread inputReaderThread = new Thread(inputReader);
        inputReaderThread.start();

        String nameCommand = "!NAME;" + username + "\n";
        this.out.write(nameCommand);
        this.out.flush();
    }

    /**
     * Called from run on QUIT. An IOException from any step is printed, and the steps after it are
     * skipped.
     */
    public void disconnect() {
        System.out.println("terminating ...");

        try {
            // connected goes false, so the ping monitor and the reader end; shutting the input down
            // ends the reader's blocked read, which would hold off closing in.
            this.connected = false;
            this.socket.shutdownInput();
            this.in.close();
            this.out.close();
            this.socket.close();
        } catch (IOException e) {
            System.err.println("Error while disconnecting: " + e);
        }

    }

    /**
     * These factory methods are used by startServerConnection; overriding them replaces the
     * socket, the streams or the reader.
     */
    protected Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    protected WizardClientInputReader createInputReader() {
        return new WizardClientInputReader(this);
    }

    /**
     * Both directions use UTF-8, like the console output set up in run.
     */
    protected OutputStreamWriter createWriter(OutputStream out) {
        return new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    protected InputStreamReader createReader(InputStream in) {
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) {
        WizardClient wizardClient = new WizardClient();
        wizardClient.run(args);
    }
}
