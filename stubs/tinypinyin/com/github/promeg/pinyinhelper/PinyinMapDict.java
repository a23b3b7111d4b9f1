package com.github.promeg.pinyinhelper;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for TinyPinyin's PinyinMapDict (the library isn't served): a {@link PinyinDict} given as a map of
 * word to pinyin (one entry per character).
 */
public abstract class PinyinMapDict implements PinyinDict {

    /** The word → pinyin table. */
    public abstract Map<String, String[]> mapping();

    @Override
    public Set<String> words() {
        return mapping() != null ? mapping().keySet() : null;
    }

    @Override
    public String[] toPinyin(String word) {
        return mapping() != null ? mapping().get(word) : null;
    }
}
