/*
 * Starts one real WizardClient against a local ServerSocket, with its console fed from a pipe, and
 * keeps it running for all tests. Each test writes server lines, then polls the window on the FX
 * thread through eventually until the expected state shows. Because the window is shared, most
 * tests deal afresh and first wait for a GameBoardView other than the one found before dealing.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import gui.CardView;
import gui.GameBoardView;
import gui.GameController;
import gui.OpponentHandView;
import logic.Card;

/**
 * The server's lines, sent over a real connection to a running client with its window.
 */
class ServerLinesTest {
    /**
     * Four players with Alice first, so Bob, Carol and Dave take seats 1 to 3. Round 3 means three
     * backs per opponent, and it is Carol's turn, at seat 2.
     */
    private static final String DEAL = "!START;Alice;Bob;Carol;Dave\n!ROUND;3\n!HAND;RED_5;WIZARD;BLUE_13\n"
            + "!TRUMP;GREEN_7\n!TURN;Carol\n";

    /**
     * Static because the connection, the pipe and the client outlive single tests.
     */
    private static ServerSocket server;
    private static Socket connection;
    private static Writer toClient;
    private static BufferedReader fromClient;
    private static PipedOutputStream typed;
    private static WizardClient client;
    private static Thread running;

    @BeforeAll
    static void connect() throws Exception {
        // Port 0 lets the system pick a free port, which the client is then given.
        server = new ServerSocket(0);
        typed = new PipedOutputStream();
        // The pipe replaces the console before the client is made, so typed lines reach it through
        // type.
        System.setIn(new PipedInputStream(typed));
        client = new WizardClient();
        running = new Thread(() -> client.run(new String[]{"localhost:" + server.getLocalPort(), "Alice"}));
        running.start();
        connection = server.accept();
        toClient = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
        fromClient = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        assertEquals("!NAME;Alice", fromClient.readLine());
        // Waits at most 10 s (200 times 50 ms) for the window to create its controller, without
        // failing if it never does.
        for (int i = 0; i < 200 && GameController.getInstance() == null; i++) {
            Thread.sleep(50);
        }
    }

    @AfterAll
    static void quit() throws Exception {
        // The server ends first, so the reader meets the end of the stream, not a closed socket.
        connection.close();
        // Gives the client's reader time to see the end of the stream before QUIT is typed.
        Thread.sleep(300);
        WizardClientTest.type(typed, "QUIT");
        running.join(5000);
        client.connected = false;
        server.close();
    }

    @Test
    void linesInOneBurstSetUpTheBoard() throws Exception {
        GameBoardView previous = deal("");
        eventually(() -> {
            GameBoardView board = GameBoardView.getInstance();
            assertNotSame(previous, board);
            // opponentHands is looked up by seat numbers 1 to 3, in the order the names follow
            // Alice's in !START.
            assertEquals(3, board.opponentHands.size());
            String[] names = {"Bob", "Carol", "Dave"};
            for (int seat = 1; seat <= 3; seat++) {
                OpponentHandView hand = board.opponentHands.get(seat);
                assertEquals(names[seat - 1], ((Label) hand.getChildren().get(0)).getText());
                assertEquals(3, hand.cardRow.getChildren().size());
                // Carol's turn: only her hand is highlighted.
                assertEquals(seat == 2, hand.getEffect() != null);
            }
            assertEquals(List.of(Card.fromString("RED_5"), Card.fromString("WIZARD"), Card.fromString("BLUE_13")),
                    ownCards());
            assertEquals(Card.fromString("GREEN_7"), ((CardView) ((VBox) board.getLeft()).getChildren().get(1)).getCard());
        });

        // Splitting "!TRUMP;" on ";" drops the trailing empty string, so only the command is left.
        // The trump is then null, and the board shows a label instead of a card.
        send("!TRUMP;\n");
        eventually(() -> {
            List<Node> trump = ((VBox) GameBoardView.getInstance().getLeft()).getChildren();
            assertEquals(1, trump.size());
            assertEquals("No Trump this Trick!", ((Label) trump.get(0)).getText());
        });
    }

    @Test
    void playedCardsGoOntoTheTableUntilTheTrickEnds() throws Exception {
        // Bob's JESTER takes one of his backs (3 to 2), while Alice's WIZARD leaves her own
        // face-up hand. The table keeps both cards in played order.
        GameBoardView previous = deal("!PLAYED;Bob;JESTER\n!PLAYED;Alice;WIZARD\n");
        eventually(() -> {
            GameBoardView board = GameBoardView.getInstance();
            assertNotSame(previous, board);
            assertEquals(2, board.opponentHands.get(1).cardRow.getChildren().size());
            assertEquals(3, board.opponentHands.get(2).cardRow.getChildren().size());
            assertEquals(List.of(Card.fromString("RED_5"), Card.fromString("BLUE_13")), ownCards());
            assertEquals(List.of(Card.fromString("JESTER"), Card.fromString("WIZARD")), tableCards());
        });

        send("!TRICK;\n");
        eventually(() -> assertEquals(List.of(), tableCards()));
    }

    @Test
    void clickingAnOwnCardPlaysIt() throws Exception {
        GameBoardView previous = deal("");
        eventually(() -> assertNotSame(previous, GameBoardView.getInstance()));
        eventually(() -> assertEquals(3, ownCards().size()));
        // Fires a synthetic primary click on the FX thread at index 1, which is the WIZARD after
        // the dealt RED_5.
        Platform.runLater(() -> Event.fireEvent(GameController.getInstance().playerHandView.getChildren().get(1),
                new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, false, false, false, false, false, true, null)));
        // Blocks until the client writes, with no timeout of its own.
        assertEquals("!PLAY;WIZARD", fromClient.readLine());
    }

    @Test
    void bidIsAskedOnTheConsoleAndTheNextLineAnswersIt() throws Exception {
        // !BID sets the client's inputCallback, which then takes the next typed line instead of it
        // going out as chat. The loop waits up to 5 s for it to appear.
        send("!BID;\n");
        for (int i = 0; i < 100 && client.inputCallback == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(client.inputCallback);
        WizardClientTest.type(typed, "2");
        assertEquals("!BID;2", fromClient.readLine());
        // The callback clears itself before sending, so only one typed line answers a bid.
        assertNull(client.inputCallback);
    }

    @Test
    void pingKeepsTheClientWithoutBeingPrinted() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            // Starting 20 s in the past makes any update from the ping larger, even within the
            // same millisecond.
            long before = System.currentTimeMillis() - 20000;
            client.lastPingReceived = before;
            // !PING returns before the handler prints anything. The unknown score line is printed,
            // so the captured output should hold only that line. The loop waits up to 5 s for it.
            send("!PING;\nscore Alice 20\n");
            for (int i = 0; i < 100 && !printed.toString(StandardCharsets.UTF_8).contains("score"); i++) {
                Thread.sleep(50);
            }
            assertTrue(client.lastPingReceived > before);
            assertEquals("score Alice 20", printed.toString(StandardCharsets.UTF_8).trim());
        } finally {
            System.setOut(console);
        }
    }

    @Test
    void lineWithABadCardIsReportedAndTheClientGoesOn() throws Exception {
        PrintStream errors = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            // RED_99 fails the range check in Card.fromString. "!PLAYED;Bob" has no card part and
            // fails on its missing third field. Both should be reported, yet the later !TURN;Bob
            // is still handled and highlights seat 1.
            GameBoardView previous = deal("!HAND;RED_99\n!PLAYED;Bob\n!TURN;Bob\n");
            eventually(() -> {
                assertNotSame(previous, GameBoardView.getInstance());
                assertNotNull(GameBoardView.getInstance().opponentHands.get(1).getEffect());
            });
            // The hand still holds the three cards from DEAL's !HAND, since the bad !HAND never
            // reached the window.
            assertEquals(3, ownCards().size());
            String report = printed.toString(StandardCharsets.UTF_8);
            assertTrue(report.contains("Couldn't handle incoming command: Not a card: RED_99"), report);
            // Splitting with limit -1 keeps the trailing empty piece, so the number of pieces
            // minus one counts the occurrences: two reports.
            assertEquals(2, report.split("Couldn't handle incoming command", -1).length - 1, report);
        } finally {
            System.setErr(errors);
        }
    }

    /**
     * Sends the opening lines of a round and more; gives the board that was there before.
     */
    private static GameBoardView deal(String moreLines) throws Exception {
        // Taken before sending, so callers can wait for the board that !START replaces it with.
        GameBoardView previous = GameBoardView.getInstance();
        send(DEAL + moreLines);
        return previous;
    }

    private static void send(String lines) throws Exception {
        toClient.write(lines);
        toClient.flush();
    }

    private static List<Card> ownCards() {
        return GameController.getInstance().playerHandView.getChildren().stream()
                .map(node -> ((CardView) node).getCard()).toList();
    }

    private static List<Card> tableCards() {
        // The table's center Pane may hold other nodes, so only CardViews are kept, in child
        // order.
        return ((Pane) GameBoardView.getInstance().getCenter()).getChildren().stream()
                .filter(node -> node instanceof CardView).map(node -> ((CardView) node).getCard()).toList();
    }

    /**
     * Runs the checks on the FX thread until they hold, for 5 s at most.
     */
    private static void eventually(Runnable checks) throws Exception {
        // Each try runs the checks as a FutureTask on the FX thread; an ExecutionException carries
        // the failed assertion. After 100 tries, 50 ms apart, the last failure is thrown.
        Throwable failure = null;
        for (int i = 0; i < 100; i++) {
            FutureTask<Void> task = new FutureTask<>(checks, null);
            Platform.runLater(task);
            try {
                task.get();
                return;
            } catch (ExecutionException e) {
                failure = e.getCause();
            }
            Thread.sleep(50);
        }
        throw new AssertionError(failure);
    }
}
