// Stands in for the emojicon library's Emojicon: one emoji, as the text that shows it.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(newString(codePoint));
    }

    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }

    public static String newString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }
}
