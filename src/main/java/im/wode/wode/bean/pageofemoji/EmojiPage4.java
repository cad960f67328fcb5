/*
 * Builds the fourth group of emoji as one fixed, shared Emojicon array: twenty emoji entries, then
 * a last one made from INI.DEL.
 */
package im.wode.wode.bean.pageofemoji;

import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.conf.INI;

/**
 * 第四组表情
 * 
 *
 */
public class EmojiPage4 {
	/**
	 * Entries stay in the order written: 21 in all, with INI.DEL at index 20. Two entries, 0x261D
	 * and 0x270C, lie below U+FFFF. Character.toChars turns each into a single char, and those are
	 * passed to fromChars as one-char strings instead of going through fromCodePoint.
	 */
	public static final Emojicon[] DATA = new Emojicon[] { Emojicon.fromCodePoint(0x1F479), Emojicon.fromCodePoint(0x1F47A), Emojicon.fromCodePoint(0x1F47D), Emojicon.fromCodePoint(0x1F47B),
			Emojicon.fromCodePoint(0x1F4A9), Emojicon.fromCodePoint(0x1F436), Emojicon.fromCodePoint(0x1F437), Emojicon.fromCodePoint(0x1F419), Emojicon.fromCodePoint(0x1F43C), Emojicon.fromCodePoint(0x1F525),
			Emojicon.fromChars(new String(Character.toChars(0x261D))), Emojicon.fromChars(new String(Character.toChars(0x270C))), Emojicon.fromCodePoint(0x1F44A), Emojicon.fromCodePoint(0x1F44B),
			Emojicon.fromCodePoint(0x1F44C), Emojicon.fromCodePoint(0x1F44D), Emojicon.fromCodePoint(0x1F44E), Emojicon.fromCodePoint(0x1F44F), Emojicon.fromCodePoint(0x1F4AA), Emojicon.fromCodePoint(0x1F440),
			Emojicon.fromCodePoint(INI.DEL), };
}
