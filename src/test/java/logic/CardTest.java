/*
 * Checks that Card.fromString and toString round-trip number cards, wizards and jesters, and that
 * cards read from equal text are equal. Also checks that text naming no card throws.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CardTest {

    @Test
    void textFormReadsBackToTheSameCard() {
        Card card = Card.fromString("BLACK_13");
        assertEquals(Card.Type.NUMBER, card.getType());
        assertEquals(Card.Suit.BLACK, card.getSuit());
        assertEquals(13, card.getValue());
        assertEquals("BLACK_13", card.toString());
        assertEquals(card, Card.fromString("BLACK_13"));

        assertEquals(Card.Type.WIZARD, Card.fromString("WIZARD").getType());
        assertEquals(Card.Suit.NONE, Card.fromString("JESTER").getSuit());
        assertEquals("JESTER", Card.fromString("JESTER").toString());
    }

    @Test
    void textThatNamesNoCardIsRejected() {
        // Each text breaks a different rule: unknown suit, value 0 or 14, a non-number value
        // (NumberFormatException is an IllegalArgumentException), the NONE suit, no underscore,
        // lowercase, and empty text.
        for (String text : new String[]{"PURPLE_3", "RED_0", "RED_14", "RED_x", "NONE_5", "RED", "wizard", ""}) {
            assertThrows(IllegalArgumentException.class, () -> Card.fromString(text), text);
        }
    }
}
