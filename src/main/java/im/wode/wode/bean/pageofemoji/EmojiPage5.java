/*
 * Builds the fifth group of emoji as one fixed, shared Emojicon array: twenty entries made from
 * Unicode code points, then one made from INI.DEL.
 */
package im.wode.wode.bean.pageofemoji;

import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.conf.INI;

/**
 * 第五组表情
 * 
 *
 */
public class EmojiPage5 {
	/**
	 * Entries stay in the order written: 21 in all, with INI.DEL at index 20. Inserting an emoji
	 * moves INI.DEL to index 21. Every code point here is above U+FFFF, so each takes two chars in
	 * a Java String.
	 */
	public static final Emojicon[] DATA = new Emojicon[] { Emojicon.fromCodePoint(0x1F4A6), Emojicon.fromCodePoint(0x1F4A8), Emojicon.fromCodePoint(0x1F4A4), Emojicon.fromCodePoint(0x1F4A5),
			Emojicon.fromCodePoint(0x1F4A3), Emojicon.fromCodePoint(0x1F388), Emojicon.fromCodePoint(0x1F528), Emojicon.fromCodePoint(0x1F52B), Emojicon.fromCodePoint(0x1F48A), Emojicon.fromCodePoint(0x1F489),
			Emojicon.fromCodePoint(0x1F383), Emojicon.fromCodePoint(0x1F35C), Emojicon.fromCodePoint(0x1F37C), Emojicon.fromCodePoint(0x1F3B5), Emojicon.fromCodePoint(0x1F382), Emojicon.fromCodePoint(0x1F37B),
			Emojicon.fromCodePoint(0x1F48D), Emojicon.fromCodePoint(0x1F4B0), Emojicon.fromCodePoint(0x1F381), Emojicon.fromCodePoint(0x1F4AF), Emojicon.fromCodePoint(INI.DEL) };
}
