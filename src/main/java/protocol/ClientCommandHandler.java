package protocol;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;

import client.WizardClient;
import gui.GameBoardView;
import gui.GameController;
import logic.Card;

/**
 * Handles one line from the server, of the form !COMMAND;arg;arg...
 */
public class ClientCommandHandler implements Runnable {
    private final String message;
    private final WizardClient client;

    public ClientCommandHandler(String message, WizardClient client) {
        this.message = message;
        this.client = client;
    }

    public void run() {
        // split drops trailing empty strings, so "!TRUMP;" gives one part. "!PLAYED;Bob" has no
        // parts[2] and throws here.
        String[] parts = message.split(";");
        String command = parts[0];

        // Pings are handled before the line is printed, so they never reach the console.
        if (command.equals("!PING")) {
            client.lastPingReceived = System.currentTimeMillis();
            return;
        }
        System.out.println(message);

        // Cards are read here and not on the FX thread, so a bad card throws to the reader.
        switch (command) {
            case "!START" -> {
                String[] playerNames = Arrays.copyOfRange(parts, 1, parts.length);
                // This takes only one FX event because it builds the board that the onBoard
                // changes wait for.
                Platform.runLater(() -> GameController.getInstance().startGame(playerNames));
            }
            case "!ROUND" -> {
                // A bad number throws here on the reading thread, not on the FX thread.
                int roundNumber = Integer.parseInt(parts[1]);
                onBoard(() -> GameBoardView.getInstance().updateOpponentHands(roundNumber));
            }
            case "!HAND" -> {
                List<Card> cards = new ArrayList<>();
                for (int i = 1; i < parts.length; i++) {
                    cards.add(Card.fromString(parts[i]));
                }
                onBoard(() -> GameController.getInstance().showHand(cards));
            }
            case "!TRUMP" -> {
                // An empty argument means no trump, and the board gets null.
                Card trump = parts.length > 1 ? Card.fromString(parts[1]) : null;
                onBoard(() -> GameBoardView.getInstance().setTrumpCard(trump));
            }
            case "!TURN" -> {
                String player = parts[1];
                onBoard(() -> GameBoardView.getInstance().setTurnIndicator(player));
            }
            case "!PLAYED" -> {
                Card card = Card.fromString(parts[2]);
                onBoard(() -> GameBoardView.getInstance().playCard(parts[1], card));
            }
            case "!TRICK" -> onBoard(() -> GameController.getInstance().clearTable());
            case "!BID" -> {
                System.out.println("How many tricks do you bid?");
                client.inputCallback = line -> {
                    // The callback clears itself first, so only the next typed line answers the
                    // bid.
                    client.inputCallback = null;
                    try {
                        client.out.write("!BID;" + line + "\n");
                        client.out.flush();
                    } catch (IOException e) {
                        // A failed write surfaces to whoever calls the callback.
                        throw new UncheckedIOException(e);
                    }
                };
            }
            default -> {
                // Chat, errors and scores are only shown on the console.
            }
        }
    }

    /**
     * The board places the opponents' hands one FX event after !START, so changes to them wait
     * one event longer and also find the hands when the lines come in one burst.
     */
    private static void onBoard(Runnable change) {
        // Nesting two runLater calls queues the change behind the board placement that startGame
        // starts.
        Platform.runLater(() -> Platform.runLater(change));
    }
}
