/*
 * Sorts strings alphabetically, ignoring letter case, by delegating to String.compareToIgnoreCase.
 */
package com.example.sunstar.cartpyepage;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {
    @Override
    public int compare(String ostr1, String ostr2) {
        return ostr1.compareToIgnoreCase(ostr2);
    }
}
