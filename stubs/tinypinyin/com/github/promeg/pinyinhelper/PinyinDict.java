package com.github.promeg.pinyinhelper;

import java.util.Set;

/**
 * Stand-in for TinyPinyin's PinyinDict (the library isn't served): words whose pinyin is fixed by the app,
 * e.g. to settle the reading of a polyphonic character.
 */
public interface PinyinDict {

    /** The words this dictionary knows. */
    Set<String> words();

    /** The pinyin of one of {@link #words()}, one entry per character, or null. */
    String[] toPinyin(String word);
}
