/*
 * Gives each name the key that its HashList groups it under: the first character is looked up
 * through pinyin4j, and the first letter of its first reading, upper-cased, becomes the key.
 */
package com.example.sunstar.cartpyepage;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Names grouped by the upper-case first letter of their pinyin; a name that starts with neither a
 * Chinese character nor a Latin letter goes under "#".
 */
public class AssortPinyinList implements KeySort<String, String> {
    private final HashList<String, String> hashList = new HashList<String, String>(this);

    public HashList<String, String> getHashList() {
        return hashList;
    }

    @Override
    public String getKey(String value) {
        char first = value.length() > 0 ? value.charAt(0) : '#';
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        // A Latin letter has no pinyin reading, so the character itself is used: 'b' gives "B",
        // while '3' gives "3" and falls to "#" below.
        String letter = pinyin != null && pinyin.length > 0 ? pinyin[0].substring(0, 1) : String.valueOf(first);
        letter = letter.toUpperCase();
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
