/*
 * Builds the second group of emoji as one fixed, shared Emojicon array: twenty entries made from
 * Unicode code points, then one made from INI.DEL.
 */
package im.wode.wode.bean.pageofemoji;

import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.conf.INI;

/**
 * 第二组表情
 * 
 * 
 */
public class EmojiPage2 {
	/**
	 * Entries stay in the order written: 21 in all, with INI.DEL at index 20. Inserting an emoji
	 * moves INI.DEL to index 21. Every code point here is above U+FFFF, so each takes two chars in
	 * a Java String.
	 */
	public static final Emojicon[] DATA = new Emojicon[] { Emojicon.fromCodePoint(0x1F621), Emojicon.fromCodePoint(0x1F602), Emojicon.fromCodePoint(0x1F62D), Emojicon.fromCodePoint(0x1F623),
			Emojicon.fromCodePoint(0x1F624), Emojicon.fromCodePoint(0x1F625), Emojicon.fromCodePoint(0x1F628), Emojicon.fromCodePoint(0x1F630), Emojicon.fromCodePoint(0x1F631), Emojicon.fromCodePoint(0x1F633),
			Emojicon.fromCodePoint(0x1F61E), Emojicon.fromCodePoint(0x1F637), Emojicon.fromCodePoint(0x1F632), Emojicon.fromCodePoint(0x1F623), Emojicon.fromCodePoint(0x1F608), Emojicon.fromCodePoint(0x1F616),
			Emojicon.fromCodePoint(0x1F62B), Emojicon.fromCodePoint(0x1F648), Emojicon.fromCodePoint(0x1F649), Emojicon.fromCodePoint(0x1F64A), Emojicon.fromCodePoint(INI.DEL), };
}
