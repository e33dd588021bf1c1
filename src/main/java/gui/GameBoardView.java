/*
 * Lays out the game table. A square center pane is sized to 60% of the smaller side of the
 * controller's table area, and opponent hands sit evenly around its rim. The trump card goes at
 * the left, and played cards fly into the middle with a sound and a short animation. Seats follow
 * each name's index in playerNames: index 0 is the local player, whose cards are in the
 * controller's hand view, and each index from 1 up gets an OpponentHandView in opponentHands.
 * initialize needs the controller's tableArea to be set, and layout work is run later on the FX
 * thread so that sizes are known.
 */
package gui;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.animation.RotateTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import logic.Card;

public class GameBoardView extends BorderPane {

    /**
     * Square pane that holds the opponent hands and the played cards; its size follows tableArea.
     */
    private final Pane tableCenter = new Pane();

    /**
     * Keyed by player index from 1 up, and filled as needed by arrangeOpponentHands.
     */
    public Map<Integer, OpponentHandView> opponentHands = new HashMap<>();

    private static GameBoardView instance;
    String [] playerNames;
    private AnchorPane tableArea;
    private StackPane table;
    /**
     * Every card added by playCard, kept so that clearTable can take them off the center pane.
     */
    private List<CardView> playedCards = new ArrayList<>();

    public GameBoardView(String[] playerNames, StackPane table) {
        this.playerNames = playerNames;
        this.table = table;
        // Each new board replaces the one returned by getInstance.
        instance = this;
    }
    /**
     * GameController.getInstance().tableArea must be set before this runs, because
     * setupTableCenter adds the pane to it.
     */
    public void initialize() {

        GameController gameController = GameController.getInstance();
        this.tableArea = gameController.tableArea;

        setupTableCenter();

        setCenter(tableCenter);

        // Arrange opponent hands
        arrangeOpponentHands(playerNames.length);
    }

    private void setupTableCenter() {
        tableCenter.setId("circleTable");

        tableArea.getChildren().add(tableCenter);

        // Example: a 1000 by 800 area gives a 480 by 480 table, since min(1000, 800) * 0.6 = 480;
        // the height is bound to the width to keep it square.
        tableCenter.prefWidthProperty().bind(
                Bindings.createDoubleBinding(() -> Math.min(tableArea.getWidth(), tableArea.getHeight()) * 0.6,
                        tableArea.widthProperty(), tableArea.heightProperty()));

        tableCenter.prefHeightProperty().bind(tableCenter.prefWidthProperty());


        // Every resize recenters the table and places the hands again.
        tableArea.widthProperty().addListener((obs, oldVal, newVal) -> centerTable());
        tableArea.heightProperty().addListener((obs, oldVal, newVal) -> centerTable());

        // The stylesheet rounds the corners to a radius of a quarter of the side; a clip would also
        // cut away the halves of the opponent hands that lie beyond the rim.
    }


    /**
     * Sets the top left corner so the square sits in the middle; in the 1000 by 800 example it
     * lands at (260, 160).
     */
    private void centerTable() {

        double size = Math.min(tableArea.getWidth(), tableArea.getHeight()) * 0.6;

        double centerX = (tableArea.getWidth() - size) / 2;
        double centerY = (tableArea.getHeight() - size) / 2;

        tableCenter.setLayoutX(centerX);
        tableCenter.setLayoutY(centerY);


        arrangeOpponentHands(playerNames.length);
    }

    /**
     * Builds a new container on each call and replaces the left region, so the earlier trump
     * display goes away. A null card shows only the no-trump text.
     */
    public void setTrumpCard(Card trumpCard) {
        VBox trumpContainer = new VBox(5);
        trumpContainer.setId("trump-container");
        trumpContainer.setAlignment(Pos.CENTER_LEFT);
        trumpContainer.setPadding(new Insets(10));

        // Create label
        Label trumpLabel = new Label();
        trumpLabel.setStyle("-fx-font-weight: bold; -fx-text-fill: white; -fx-font-size: 14px;");

        if(trumpCard != null)
        {
            trumpLabel.setText("Current Trump:");
            // This style replaces the one set above, so the bold 14px white style applies only to
            // the no-trump label.
            trumpLabel.setStyle("-fx-text-fill: #fcf5ce");
            CardView trumpCardView = new CardView(trumpCard);
            trumpContainer.getChildren().addAll(trumpLabel, trumpCardView);
        }
        else
        {
            trumpLabel.setText("No Trump this Trick!");
            trumpContainer.getChildren().add(trumpLabel);
        }


        this.setLeft(trumpContainer);
    }

    /**
     * Highlights the hand whose key equals the player's index and clears all others. The local
     * player (0) and unknown names (-1) leave every opponent unhighlighted.
     */
    public void setTurnIndicator(String playerName) {
        int index = getPlayerIndex(playerName);

        for (Map.Entry<Integer, OpponentHandView> entry
                : opponentHands.entrySet()) {
            VBox hand = entry.getValue();

            if(hand instanceof OpponentHandView opponentHand) {
                if (entry.getKey() == index) {
                    opponentHand.setHighlighted(true);
                } else {
                    opponentHand.setHighlighted(false);
                }
            }
        }

    }

    /**
     * Plays the flip sound, takes one card from the player's hand and animates a new face-up
     * CardView from the middle toward that player's seat.
     */
    public void playCard(String player, Card card) {
        try
        {
            InputStream audioSrc = getClass().getResourceAsStream("/sounds/flipcard.wav");
            if (audioSrc == null) {
                throw new IllegalArgumentException("Sound file not found!");
            }

            // The buffered stream supports mark and reset, which AudioSystem needs to detect the
            // audio format.
            InputStream bufferedIn = new BufferedInputStream(audioSrc);
            AudioInputStream audioStream = AudioSystem.getAudioInputStream(bufferedIn);

            Clip clip = AudioSystem.getClip();
            clip.open(audioStream);
            // The line is closed once the sound has played, so the lines of earlier plays are freed.
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            clip.start();

        } catch (Exception e) {
            // A sound failure is only printed; the card is still played.
            System.err.println("Couldn't play sound" + e);
        }


        int index = getPlayerIndex(player);

        // Index 0 removes that exact card from the local hand. Opponent hands show only backs, so
        // their first card back is taken off instead.
        if (index == 0) {
             GameController.getInstance().playerHandView.removeCard(card);
        } else if (index >= 0) {
            OpponentHandView opponentHand = opponentHands.get(index);
            if (!opponentHand.cardRow.getChildren().isEmpty()) {
                opponentHand.cardRow.getChildren().remove(0);
            }
        }


        CardView cardView = new CardView(card);
        this.playedCards.add(cardView);
        // Seats are evenly spaced: with 4 players each step is 90 degrees. The +90 puts index 0 at
        // 90 degrees, straight below the center, because screen y grows downward; index 1 lands at
        // 180 degrees, on the left.
        double angleStep = 360.0 / playerNames.length;

        if (index == -1) {
            System.err.println("Couldn't find player " + player + Arrays.toString(playerNames));
        }
        double angle = index * angleStep + 90;
        double radians = Math.toRadians(angle);


        // Removes the shadow from every node in the center, so only the newest card keeps its
        // highlight.
        for (javafx.scene.Node node : tableCenter.getChildren()) {
            node.setEffect(null);
        }


        tableCenter.getChildren().add(cardView);

        // Run later so the table and the new card have been laid out and report their sizes.
        Platform.runLater(() -> {
            double radius = Math.min(tableCenter.getWidth(), tableCenter.getHeight()) / 10;
            double cardWidth = cardView.getBoundsInParent().getWidth();
            double cardHeight = cardView.getBoundsInParent().getHeight();

            // Calculate target position relative to tableCenter's layout coordinates
            double baseX = tableCenter.getWidth() / 2;
            double baseY = tableCenter.getHeight() / 2;

            // Every other child of the center, the hands included, pushes the card 8 pixels
            // further out.
            int numberOfCardsOnTable = tableCenter.getChildren().size() - 1;
            double offset = numberOfCardsOnTable * 8;


            // Calculate target position relative to center
            double targetX = baseX + radius * Math.cos(radians) + offset * Math.cos(radians);
            double targetY = baseY + radius * Math.sin(radians) + offset * Math.sin(radians);

            // The card starts centered in the middle, and the translation moves it by the polar
            // offset. Example: a 480 table gives a radius of 48; at 90 degrees with an offset of
            // 24, the card moves 72 pixels straight down.
            cardView.setLayoutX(baseX - cardWidth / 2);
            cardView.setLayoutY(baseY - cardHeight / 2);

            TranslateTransition move = new TranslateTransition(Duration.millis(400), cardView);
            move.setToX(targetX - baseX);
            move.setToY(targetY - baseY);

            RotateTransition rotate = new RotateTransition(Duration.millis(400), cardView);
            // Turns the card by its seat angle minus 90, so index 0 stays upright and the other
            // cards turn toward their seats.
            rotate.setToAngle(angle - 90);

            move.play();
            rotate.play();

            DropShadow highlight = new DropShadow(20, Color.BLACK);
            highlight.setSpread(0.4);
            cardView.setEffect(highlight);
        });
    }

    /**
     * Takes only the played cards off the center pane; the hands stay.
     */
    void clearTable() {
        for (CardView cardView: this.playedCards) {
            tableCenter.getChildren().remove(cardView);
        }
    }

    /**
     * Puts each opponent i from 1 up on the table rim at 360 / playerCount * i + 90 degrees and
     * creates its hand the first time. This runs later on the FX thread, so the bounds it reads
     * come after layout.
     */
    public void arrangeOpponentHands(int playerCount) {
        Platform.runLater(() -> {

            javafx.geometry.Bounds tableBounds = tableCenter.getBoundsInParent();
            double tableCenterX = tableBounds.getWidth() / 2;
            double tableCenterY = tableBounds.getHeight() / 2;
            double tableRadius = Math.min(tableBounds.getWidth(), tableBounds.getHeight()) / 2;
            // A factor of 1.0 puts each hand's center exactly on the rim.
            double nameRadius = tableRadius * 1.0;

            for (int i = 1; i < playerCount; i++) {
                double angle = 360.0 / playerCount * i + 90;
                double targetX = tableCenterX + nameRadius * Math.cos(Math.toRadians(angle));
                double targetY = tableCenterY + nameRadius * Math.sin(Math.toRadians(angle));

                // Get or create hand
                OpponentHandView hand = opponentHands.get(i);
                if (hand == null) {
                    hand = new OpponentHandView(playerNames[i], 180 );
                    opponentHands.put(i, hand);
                    tableCenter.getChildren().add(hand);
                }


                // Centers the hand on its seat point, using the size the hand has at this moment.
                hand.setLayoutX(targetX - hand.getWidth() / 2);
                hand.setLayoutY(targetY - hand.getHeight() / 2);
                hand.setPlayerName(playerNames[i]);
                hand.layoutFanHand();
            }
        });
    }

    /**
     * Renames each opponent hand from playerNames, passes it the round number, then places all
     * hands again.
     */
    public void updateOpponentHands(int roundNumber) {
        for (Map.Entry<Integer, OpponentHandView> entry
                : opponentHands.entrySet()) {
            VBox hand = entry.getValue();

            if(hand instanceof OpponentHandView opponentHand) {
                int index = entry.getKey();

                if (index >= 0 && index < playerNames.length) {
                    String playerName = playerNames[index];
                    opponentHand.setPlayerName(playerName);
                }
                opponentHand.updateCards(roundNumber);
            }
        }
        arrangeOpponentHands(playerNames.length);
    }

    /**
     * Exact, case-sensitive name match; returns the first matching index, or -1 if there is none.
     */
    private int getPlayerIndex(String player) {
        for (int i = 0; i < playerNames.length; i++) {
            if (playerNames[i].equals(player)) {
                return i;
            }
        }
        return -1;
    }

    public static GameBoardView getInstance() {
        return instance;
    }
}
