/*
 * Produces initial letters for names and sorts mixed lists of Latin and Chinese strings.
 * getHeadByChar looks only at the first character: ASCII letters are uppercased, other ASCII gets
 * a fixed placeholder char, and other characters are looked up with pinyin4j and yield the first
 * letter of their first reading. getSortStirng splits a list into three groups, sorts each and
 * joins them.
 */
package im.wode.wode.util;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinYinUtil {

	/**
	 * 获取汉字拼音首字母
	 * 
	 * @param name
	 *            传入汉字
	 * @return 返回首字母
	 */
	public static char[] getHeadByChar(String name) {
		return getHeadByChar(name, true);
	}

	/**
	 * 获取汉字拼音首字母
	 * 
	 * @param name
	 *            输入汉字
	 * @param isCapital
	 *            是否大写
	 * @return 返回首字母
	 */
	@SuppressLint("DefaultLocale")
	public static char[] getHeadByChar(String name, boolean isCapital) {
		char[] head = null;
		if ((name != null) && (name.length() > 0)) {
			char src = name.charAt(0);
			// 97 to 122 and 65 to 90 are the ASCII ranges a to z and A to Z.
			if (src <= 128) {
				if (((src >= 97) && (src <= 122))
						|| ((src >= 65) && (src <= 90))) {
					String s = String.valueOf(src);
					// ASCII letters are uppercased whatever isCapital says: 'b' becomes 'B' even
					// with isCapital false.
					head = s.toUpperCase().toCharArray();
				} else {
					head = new char[] { 9733 };
				}

			} else {
				head = new char[1];
				try {
					String[] pinyingStr = PinyinHelper.toHanyuPinyinStringArray(src);
					if (pinyingStr == null) {
						head = new char[] { 9733 };
					} else {
						char headChar = (pinyingStr[0]).charAt(0);
						if (isCapital) {
							head[0] = Character.toUpperCase(headChar);
						} else {
							head[0] = headChar;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returns null for a null or empty name.
		return head;
	}

	/**
	 * 对传入的List排序并返回
	 * 
	 * @param list
	 * @return
	 */
	public static List getSortList(List list) {
		Collections.sort(list);
		return list;
	}

	/**
	 * 返回将传入List 同时转换为拼音 按字母拍好序的Lsit
	 * 
	 * @param list
	 * @return
	 */
	public static List getSortStirng(List list) {
		Hanzi2Pinyin h = new Hanzi2Pinyin();
		List elist = new ArrayList();
		List ulist = new ArrayList();
		List plist = new ArrayList();
		for (Iterator i = list.iterator(); i.hasNext();) {
			String str = (String) i.next();
			// Strings starting with a digit or lowercase letter form the first group, those
			// starting with an uppercase letter the second, and all others go through pinyin
			// conversion.
			if (str.matches("^[0-9a-z].*")) {
				elist.add(str);
			} else if (str.matches("^[A-Z].*")) {
				ulist.add(str);
			} else {
				plist.add(str);
			}
		}
		getSortList(elist);
		getSortList(ulist);
		List pinyinList = h.getPinyinList(plist);
		getSortList(pinyinList);
		for (Object str : ulist) {
			elist.add(str);
		}
		for (Object str : pinyinList) {
			// Each converted entry is split on "-" and its second part kept, so the order comes
			// from the text before the first dash; the final list runs digits and lowercase, then
			// uppercase, then the converted group.
			elist.add(((String) str).split("-")[1]);
		}
		return elist;
	}
}
