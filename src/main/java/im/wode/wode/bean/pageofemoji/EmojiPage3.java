/*
 * Builds the third group of emoji as one fixed, shared Emojicon array: twenty entries made from
 * Unicode code points, then one made from INI.DEL.
 */
package im.wode.wode.bean.pageofemoji;

import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.conf.INI;

/**
 * 第三组表情
 * 
 *
 */
public class EmojiPage3 {
	/**
	 * Entries stay in the order written: 21 in all, with INI.DEL at index 20. Inserting an emoji
	 * moves INI.DEL to index 21. Every code point here is above U+FFFF, so each takes two chars in
	 * a Java String.
	 */
	public static final Emojicon[] DATA = new Emojicon[] { Emojicon.fromCodePoint(0x1F466), Emojicon.fromCodePoint(0x1F467), Emojicon.fromCodePoint(0x1F645), Emojicon.fromCodePoint(0x1F646),
			Emojicon.fromCodePoint(0x1F64B), Emojicon.fromCodePoint(0x1F481), Emojicon.fromCodePoint(0x1F486), Emojicon.fromCodePoint(0x1F485), Emojicon.fromCodePoint(0x1F46F), Emojicon.fromCodePoint(0x1F483),
			Emojicon.fromCodePoint(0x1F6B6), Emojicon.fromCodePoint(0x1F46B), Emojicon.fromCodePoint(0x1F46C), Emojicon.fromCodePoint(0x1F46D), Emojicon.fromCodePoint(0x1F491), Emojicon.fromCodePoint(0x1F48B),
			Emojicon.fromCodePoint(0x1F494), Emojicon.fromCodePoint(0x1F64F), Emojicon.fromCodePoint(0x1F647), Emojicon.fromCodePoint(0x1F47C), Emojicon.fromCodePoint(INI.DEL), };
}
