package gui;

import java.util.List;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import logic.Card;

/**
 * Controller of the game window: the table area above, the player's own hand along the bottom.
 */
public class GameController {
    /**
     * Set by whichever controller was built last; before Main.start builds one, getInstance gives
     * null.
     */
    private static GameController instance;

    AnchorPane tableArea = new AnchorPane();
    public final PlayerHandView playerHandView = new PlayerHandView();
    // The board sits centered above the table area, whose size sets the table's.
    private final StackPane table = new StackPane(tableArea);
    final BorderPane root = new BorderPane();

    public GameController() {
        root.setId("gameWindow");
        root.setCenter(table);
        root.setBottom(playerHandView);
        instance = this;
    }

    public static GameController getInstance() {
        return instance;
    }

    /**
     * Replaces the board with one for these players; the first name is this client's own seat.
     */
    public void startGame(String[] playerNames) {
        GameBoardView board = new GameBoardView(playerNames, table);
        // With the maximum held at the preferred size, the StackPane cannot stretch the board over
        // the table area, so the board stays centered.
        board.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        // setAll drops any earlier board. tableArea stays first, so the board is drawn above it.
        table.getChildren().setAll(tableArea, board);
        board.initialize();
    }

    public void showHand(List<Card> cards) {
        playerHandView.setCards(cards);
    }

    public void clearTable() {
        GameBoardView.getInstance().clearTable();
    }
}
