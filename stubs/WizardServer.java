// Stand-in for the game's server, not the real one: it accepts any number of clients, prints what
// each sends, pings them all every 10 seconds and sends each line typed on its console to all of
// them. It does not deal, judge or answer the game.
// Start: java stubs/WizardServer.java <port>

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WizardServer {
    private static final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        ServerSocket serverSocket = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("Stand-in server on port " + args[0] + "; typed lines go to every client.");

        Executors.newSingleThreadScheduledExecutor()
                .scheduleAtFixedRate(() -> sendToAll("!PING;"), 10, 10, TimeUnit.SECONDS);

        Thread acceptor = new Thread(() -> {
            int number = 0;
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    String name = "client " + ++number;
                    new Thread(() -> serve(socket, name)).start();
                } catch (Exception e) {
                    System.out.println("Accept failed: " + e);
                    return;
                }
            }
        });
        acceptor.start();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            sendToAll(line);
        }
    }

    private static void serve(Socket socket, String name) {
        System.out.println(name + " connected");
        PrintWriter out = null;
        try (socket) {
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            clients.add(out);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("!NAME;")) {
                    name = line.substring(6);
                }
                System.out.println("[" + name + "] " + line);
            }
        } catch (Exception e) {
            System.out.println(name + ": " + e);
        }
        clients.remove(out);
        System.out.println(name + " disconnected");
    }

    private static void sendToAll(String line) {
        for (PrintWriter out : clients) {
            out.print(line + "\n");
            out.flush();
        }
    }
}
