/*
 * Watches the client's lastPingReceived time on its own thread, checking every half second while
 * connected, and ends the whole process once thirty seconds pass with no newer time.
 */
package client;

public class PingMonitorThread implements Runnable {
    private final WizardClient client;

    public PingMonitorThread(WizardClient client) {
        this.client = client;
        // Stamping the current time here gives the client a full thirty seconds from startup
        // before a ping is needed.
        client.lastPingReceived = System.currentTimeMillis();
    }

    public void run() {
        while (client.connected) {
            long now = System.currentTimeMillis();
            if (client.lastPingReceived < now - 30000L) {
                System.out.println("Keine Ping-Nachricht in 30 Sekunden. Verbindung wird getrennt...");
                System.exit(0);
                client.connected = false;
                break;
            }

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
        }

    }
}
