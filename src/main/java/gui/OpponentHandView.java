/*
 * Builds an opponent's seat as a name label stacked over a plain Pane of face-down CardView backs.
 * updateCards sets how many backs there are from the round number, and layoutFanHand places each
 * back by hand, since a Pane positions nothing itself. setHighlighted puts a gold glow on the
 * whole seat and clears it again with null.
 */
package gui;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * An opponent's name over a fan of face-down cards.
 */
public class OpponentHandView extends VBox {
    private static final double CARD_WIDTH = 50;

    private final Label nameLabel = new Label();
    public final Pane cardRow = new Pane();
    private final double fanWidth;

    public OpponentHandView(String playerName, double fanWidth) {
        super(5);
        this.fanWidth = fanWidth;
        setAlignment(Pos.CENTER);
        nameLabel.getStyleClass().add("player-name");
        cardRow.setPrefSize(fanWidth, 85);
        setPlayerName(playerName);
        getChildren().addAll(nameLabel, cardRow);
    }

    public void setPlayerName(String playerName) {
        nameLabel.setText(playerName);
    }

    public void setHighlighted(boolean highlighted) {
        setEffect(highlighted ? new DropShadow(25, Color.GOLD) : null);
    }

    /**
     * Shows one card back for each card of the round.
     */
    public void updateCards(int roundNumber) {
        // Clearing first makes each round's update replace the backs instead of adding to them.
        cardRow.getChildren().clear();
        for (int i = 0; i < roundNumber; i++) {
            cardRow.getChildren().add(new CardView());
        }
        layoutFanHand();
    }

    /**
     * Spreads the backs over fanWidth, overlapping them as far as needed, and tilts them over at
     * most 30 degrees.
     */
    public void layoutFanHand() {
        int count = cardRow.getChildren().size();
        // Worked example with fanWidth 200 and 5 cards: step = min(30, 150 / 4 = 37.5) = 30, so
        // the backs overlap by at least 20 px. Tilt = min(5, 7.5) = 5, and start = (200 - 50 -
        // 120) / 2 = 15. This gives rotations -10, -5, 0, 5 and 10. With one card or none, step
        // and tilt are 0, and a single back sits centered.
        double step = count > 1 ? Math.min(CARD_WIDTH * 0.6, (fanWidth - CARD_WIDTH) / (count - 1)) : 0;
        double tilt = count > 1 ? Math.min(5, 30.0 / (count - 1)) : 0;
        double start = (fanWidth - CARD_WIDTH - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            Node card = cardRow.getChildren().get(i);
            card.setLayoutX(start + i * step);
            card.setLayoutY(5);
            card.setRotate((i - (count - 1) / 2.0) * tilt);
        }
    }
}
