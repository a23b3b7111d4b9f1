package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TinyPinyin's Pinyin (the library isn't served): Chinese text to upper-case pinyin without
 * tones. Characters are read by pinyin4j (first reading); words from the dictionaries given to
 * {@link #init} take precedence, longest match first, which settles polyphonic characters.
 */
public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static volatile List<PinyinDict> dicts = new ArrayList<>();

    private Pinyin() {
    }

    /** Sets the dictionaries used by {@link #toPinyin(String, String)}; a null config clears them. */
    public static void init(Config config) {
        dicts = config != null ? new ArrayList<>(config.dicts) : new ArrayList<PinyinDict>();
    }

    public static Config newConfig() {
        return new Config();
    }

    /** The upper-case pinyin of a Han character, or the character itself for anything else. */
    private static String toPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination ignored) {
        }
        return String.valueOf(c);
    }

    /**
     * The pinyin of {@code str}, one item per character joined by {@code separator}. Words of the
     * registered dictionaries are matched first (longest word wins).
     */
    public static String toPinyin(String str, String separator) {
        if (str == null || str.length() == 0) {
            return str;
        }
        List<PinyinDict> current = dicts;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            String[] matched = null;
            int matchedLength = 0;
            for (PinyinDict dict : current) {
                if (dict.words() == null) {
                    continue;
                }
                for (String word : dict.words()) {
                    if (word != null && word.length() > matchedLength && str.startsWith(word, i)) {
                        String[] pinyins = dict.toPinyin(word);
                        if (pinyins != null) {
                            matched = pinyins;
                            matchedLength = word.length();
                        }
                    }
                }
            }
            if (matched != null) {
                for (String p : matched) {
                    if (sb.length() > 0) {
                        sb.append(separator);
                    }
                    sb.append(p);
                }
                i += matchedLength;
            } else {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(toPinyin(str.charAt(i)));
                i++;
            }
        }
        return sb.toString();
    }

    /** The dictionaries to use; {@link #with} adds one. */
    public static final class Config {

        private final List<PinyinDict> dicts = new ArrayList<>();

        Config() {
        }

        public Config with(PinyinDict dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }
}
