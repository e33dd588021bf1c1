/*
 * Holds one shared WizardClient in a static field so the GUI code can reach it.
 */
package client;

public class ClientContext {
    private static WizardClient client;

    public static void setClient(WizardClient wizardClient) {
        client = wizardClient;
    }

    public static WizardClient getClient() {
        return client;
    }
}
