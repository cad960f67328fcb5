// Stands in for the emojicon library's EmojiconEditText: an EditText that shows the emoji typed
// or inserted into it at the emoji size (the Emojicon attr emojiconSize; by default the text
// size).
package com.rockerhieu.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import im.wode.wode.R;

public class EmojiconEditText extends EditText {

    private int emojiconSize;

    public EmojiconEditText(Context context) {
        this(context, null);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = a.getDimensionPixelSize(R.styleable.Emojicon_emojiconSize, 0);
            a.recycle();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (getText() != null) {
            int size = emojiconSize > 0 ? emojiconSize : (int) getTextSize();
            EmojiconHandler.addEmojis(getText(), size, 0, -1);
        }
    }
}
