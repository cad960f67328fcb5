package im.wode.wode.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

public class Hanzi2Pinyin {

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public Hanzi2Pinyin() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * For each string, "pinyin-string": "北京" gives "beijing-北京", so that sorting the result
	 * orders the strings by their reading and splitting at "-" gives each back.
	 */
	public List getPinyinList(List list) {
		List result = new ArrayList();
		for (Object o : list) {
			String s = (String) o;
			result.add(toPinyin(s) + "-" + s);
		}
		return result;
	}

	private String toPinyin(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
