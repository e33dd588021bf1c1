/*
 * Shows the player's own hand as a FlowPane of face-up CardViews that wraps into new rows, rebuilt
 * whole by setCards. A click sends !PLAY with the card's text form to the server through the
 * shared client's writer; playCard itself leaves the card shown.
 */
package gui;

import java.io.IOException;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

import client.ClientContext;
import client.WizardClient;
import logic.Card;

/**
 * The player's own cards, face up, in as many rows as they need; clicking one plays it.
 */
public class PlayerHandView extends FlowPane {

    public PlayerHandView() {
        super(10, 10);
        setAlignment(Pos.CENTER);
        setPadding(new Insets(10));
    }

    public void setCards(List<Card> cards) {
        getChildren().clear();
        for (Card card : cards) {
            CardView cardView = new CardView(card);
            // Each handler captures its own card, so two equal cards send the same text.
            cardView.setOnMouseClicked(event -> playCard(card));
            getChildren().add(cardView);
        }
    }

    /**
     * Removes one card equal to the given one.
     */
    public void removeCard(Card card) {
        for (Node node : getChildren()) {
            // Every child is cast to CardView, and cards match by equals, that is by text form.
            // With duplicates, only the first match goes, and returning at once stops the loop
            // over the list it just changed.
            if (((CardView) node).getCard().equals(card)) {
                getChildren().remove(node);
                return;
            }
        }
    }

    private void playCard(Card card) {
        WizardClient client = ClientContext.getClient();
        try {
            client.out.write("!PLAY;" + card + "\n");
            client.out.flush();
        } catch (IOException e) {
            // A failed send is only logged, and the card stays in the hand.
            System.err.println("Couldn't send card: " + e.getMessage());
        }
    }
}
