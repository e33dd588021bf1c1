/*
 * Reads the server's characters on its own thread, builds them into lines and runs a
 * ClientCommandHandler for each complete line. It stops at end of stream or, after a read returns,
 * when the client's connected flag is false.
 */
package client;

import java.io.InputStreamReader;

import protocol.ClientCommandHandler;

public class WizardClientInputReader implements Runnable {
    InputStreamReader in;
    WizardClient wizardClient;

    public WizardClientInputReader(WizardClient wizardClient) {
        this.wizardClient = wizardClient;
        // in is copied when the object is built, so the client's reader must exist first.
        this.in = wizardClient.in;
    }

    public void run() {
        try {
            String message = "";

            int c;
            // connected is checked only after read returns; disconnect ends a blocked read by
            // shutting the socket's input down.
            while ((c = this.in.read()) != -1 && this.wizardClient.connected) {
                // Code 10 is a newline; it ends a message and is not added to it. Text after the
                // last newline is never handled.
                if (c == 10) {
                    try {
                        ClientCommandHandler incomingCommand = this.createCommandHandler(message, this.wizardClient);
                        incomingCommand.run();
                    } catch (Exception e) {
                        // A failing command is only reported, and reading goes on with the next
                        // line.
                        System.err.println("Couldn't handle incoming command: " + e.getMessage());
                    }

                    message = "";
                } else {
                    message += (char) c;
                }
            }
        } catch (Exception e) {
            System.err.println("Error while reading server input: " + e);
            // Any read error ends the whole process with status 1.
            System.exit(1);
        }

    }

    protected ClientCommandHandler createCommandHandler(String message, WizardClient client) {
        return new ClientCommandHandler(message, client);
    }
}
