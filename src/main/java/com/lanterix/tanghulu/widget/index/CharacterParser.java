package com.lanterix.tanghulu.widget.index;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin (pinyin4j): each Chinese character becomes its first reading, lower case and
 * without tone; other characters stay as they are.
 */
public class CharacterParser {
	private static final CharacterParser INSTANCE = new CharacterParser();
	/**
	 * Shared by every caller of the single instance and only set in the constructor.
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, e.g. 吕 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/** The pinyin of chs, e.g. "张三" gives "zhangsan"; a null or empty name gives "#", so there is always a first letter. */
	public String getSelling(String chs) {
		if (chs == null || chs.isEmpty())
			return "#";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The format above is a valid combination.
			}
			// A character with several readings takes the first. Letters, digits and symbols have
			// no reading and are copied as they are.
			if (readings != null && readings.length > 0)
				sb.append(readings[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
