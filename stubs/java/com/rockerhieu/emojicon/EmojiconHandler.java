// Part of the stand-in for the emojicon library: marks the emoji in a text so that they show at
// the emoji size. The emoji are drawn by the system font (the library's own emoji pictures are
// not here).
package com.rockerhieu.emojicon;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

class EmojiconHandler {

    /** The size span this handler sets, told apart from the text's own spans. */
    static class EmojiSizeSpan extends AbsoluteSizeSpan {
        EmojiSizeSpan(int size) {
            super(size);
        }
    }

    private static final int VARIATION_SELECTOR = 0xFE0F;

    /** Sets emojiSize (px) on every emoji in text[start, start + length); length -1 = to the end. */
    static void addEmojis(Spannable text, int emojiSize, int start, int length) {
        int end = length < 0 ? text.length() : Math.min(text.length(), start + length);
        if (start >= end) {
            return;
        }
        for (EmojiSizeSpan old : text.getSpans(start, end, EmojiSizeSpan.class)) {
            text.removeSpan(old);
        }
        int i = start;
        while (i < end) {
            int cp = Character.codePointAt(text, i);
            int next = i + Character.charCount(cp);
            if (isEmoji(cp)) {
                if (next < end && text.charAt(next) == VARIATION_SELECTOR) {
                    next++;
                }
                text.setSpan(new EmojiSizeSpan(emojiSize), i, next, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = next;
        }
    }

    private static boolean isEmoji(int cp) {
        return Character.getType(cp) == Character.OTHER_SYMBOL;
    }
}
