/*
 * Draws a card as a rounded rectangle filled with an image from the /cards resources. The
 * one-argument constructor shows a card's face at 100 by 150, and the no-argument one shows the
 * card back at half that size. If an image cannot be loaded, a face is filled with a color for its
 * suit and the back with dark gray.
 */
package gui;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Rectangle;

import logic.Card;

public class CardView extends Rectangle {
    private final Card card;

    public CardView(Card card) {
        super(100, 150);
        this.card = card;
        setArcWidth(20);
        setArcHeight(20);
        loadCardImage();
        setSmooth(true);
    }

    public CardView() { //für mittendrauf/backface
        super(50, 75); // halbe size
        this.card = null;
        setArcWidth(10);
        setArcHeight(10);
        setSmooth(true);
        try {
            Image backImage = new Image(getClass().getResourceAsStream("/cards/cardBack.jpg"));
            setFill(new ImagePattern(backImage));
        } catch (Exception e) {
            System.err.println("Error loading card back image: cardBack.jpg");
            setFill(Color.DARKGRAY);
        }
    }


    /**
     * Any exception while loading, including one from a missing resource, switches to the fallback
     * color. The error message rebuilds the same name, so the failing file shows up in the log.
     */
    private void loadCardImage() {
        try {
            // Load image from resources
            String imagePath = "/cards/" + getCardImageName(card)+".jpg";
            Image image = new Image(getClass().getResourceAsStream(imagePath));

            // Create ImagePattern as fill
            setFill(new ImagePattern(image));
        } catch (Exception e) {
            // Fallback to colored rectangle if image loading fails
            System.err.println("Error loading card image: " + getCardImageName(card)+".jpg" + e );
            setFill(getFallbackColor(card));
        }
    }

    /**
     * Only the four colored suits get dark shades; any other suit value falls back to light gray.
     */
    private Color getFallbackColor(Card card) {
        return switch (card.getSuit()) {
            case RED -> Color.DARKRED;
            case BLUE -> Color.DARKBLUE;
            case GREEN -> Color.DARKGREEN;
            case BLACK -> Color.DARKSLATEGRAY;
            default -> Color.LIGHTGRAY;
        };
    }

    public Card getCard() {
        return card;
    }

    /**
     * Example: a regular card whose suit prints as X and whose value is 7 maps to "X_7", so the
     * file loaded is /cards/X_7.jpg.
     */
    private String getCardImageName(Card card) {
        // Wizard and Jester have special names
        if (card.getType() == Card.Type.WIZARD) return "wizard";
        if (card.getType() == Card.Type.JESTER) return "jester";

        // Regular cards are formatted as "suit_value"
        return card.getSuit().toString() + "_" + card.getValue();
    }
}
