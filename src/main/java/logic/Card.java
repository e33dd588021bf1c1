package logic;

/**
 * A playing card; its text form is the one used on the wire: SUIT_value, WIZARD or JESTER.
 */
public class Card {
    public enum Type { NUMBER, WIZARD, JESTER }

    // Wizards and jesters belong to no suit.
    public enum Suit { RED, BLUE, GREEN, BLACK, NONE }

    private final Type type;
    private final Suit suit;
    private final int value;

    private Card(Type type, Suit suit, int value) {
        this.type = type;
        this.suit = suit;
        this.value = value;
    }

    /**
     * Reads the text form, e.g. "RED_5", "WIZARD" or "JESTER"; anything else throws.
     */
    public static Card fromString(String text) {
        // Only the exact upper-case words match; "wizard" falls through to valueOf and throws.
        if ("WIZARD".equals(text)) return new Card(Type.WIZARD, Suit.NONE, 0);
        if ("JESTER".equals(text)) return new Card(Type.JESTER, Suit.NONE, 0);

        String[] parts = text.split("_");
        if (parts.length == 2) {
            // valueOf throws IllegalArgumentException for an unknown suit. parseInt throws
            // NumberFormatException, a subclass, so every bad text ends in
            // IllegalArgumentException.
            Suit suit = Suit.valueOf(parts[0]);
            int value = Integer.parseInt(parts[1]);
            // NONE is a valid enum name but no number card, so "NONE_5" is refused here.
            if (suit != Suit.NONE && value >= 1 && value <= 13) {
                return new Card(Type.NUMBER, suit, value);
            }
        }
        throw new IllegalArgumentException("Not a card: " + text);
    }

    public Type getType() {
        return type;
    }

    public Suit getSuit() {
        return suit;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return type == Type.NUMBER ? suit + "_" + value : type.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Equality goes by the text form, so any two wizards are equal; hashCode uses the same
        // text and stays consistent.
        return other instanceof Card card && toString().equals(card.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
