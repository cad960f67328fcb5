/*
 * Builds the first group of emoji as one fixed, shared Emojicon array: twenty entries made from
 * Unicode code points, then one made from INI.DEL.
 */
package im.wode.wode.bean.pageofemoji;

import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.conf.INI;

/**
 * 第一组表情
 * 
 *
 */
public class EmojiPage1 {
	/**
	 * Entries stay in the order written: 21 in all, with INI.DEL at index 20. Inserting an emoji
	 * moves INI.DEL to index 21. Every code point here is above U+FFFF, so each takes two chars in
	 * a Java String.
	 */
	public static final Emojicon[] DATA = new Emojicon[] { Emojicon.fromCodePoint(0x1F60A), Emojicon.fromCodePoint(0x1F603), Emojicon.fromCodePoint(0x1F60D),
			Emojicon.fromCodePoint(0x1F618), Emojicon.fromCodePoint(0x1F609), Emojicon.fromCodePoint(0x1F60B), Emojicon.fromCodePoint(0x1F601), Emojicon.fromCodePoint(0x1F606), Emojicon.fromCodePoint(0x1F61C),
			Emojicon.fromCodePoint(0x1F61D), Emojicon.fromCodePoint(0x1F60E), Emojicon.fromCodePoint(0x1F60C), Emojicon.fromCodePoint(0x1F60F), Emojicon.fromCodePoint(0x1f612), Emojicon.fromCodePoint(0x1F605),
			Emojicon.fromCodePoint(0x1F613), Emojicon.fromCodePoint(0x1F615), Emojicon.fromCodePoint(0x1F61F), Emojicon.fromCodePoint(0x1F634), Emojicon.fromCodePoint(0x1F607), Emojicon.fromCodePoint(INI.DEL), };
}
