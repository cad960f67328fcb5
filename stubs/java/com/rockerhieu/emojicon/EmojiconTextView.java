// Stands in for the emojicon library's EmojiconTextView: a TextView that shows its text with the
// emoji in it at the emoji size (the Emojicon attrs emojiconSize, emojiconTextStart and
// emojiconTextLength, or setEmojiconSize; by default the text size).
package com.rockerhieu.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import im.wode.wode.R;

public class EmojiconTextView extends TextView {

    private int emojiconSize;
    private int textStart;
    private int textLength = -1;

    public EmojiconTextView(Context context) {
        this(context, null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = a.getDimensionPixelSize(R.styleable.Emojicon_emojiconSize, 0);
            textStart = a.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
            textLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            a.recycle();
        }
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder b = new SpannableStringBuilder(text);
        int size = emojiconSize > 0 ? emojiconSize : (int) getTextSize();
        EmojiconHandler.addEmojis(b, size, textStart, textLength);
        super.setText(b, type);
    }

    /** The emoji size in px. */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        setText(getText());
    }
}
