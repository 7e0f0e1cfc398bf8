/*
 * Keeps groups of values in one ordered key list plus a map from key to values. add asks the
 * KeySort for a value's key, opens the group the first time that key appears, and appends the
 * value. Callers then read groups by position through size, getKey and getValueListIndex, and can
 * find a key's position with indexOfKey.
 */
package com.example.sunstar.cartpyepage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under the key that a KeySort gives each of them. Keys keep the order in which
 * they were first met until sortKeys sorts them.
 */
public class HashList<K, V> {
    private final KeySort<K, V> keySort;
    /**
     * Holds each key once; its order gives the group positions that the index methods use.
     */
    private final List<K> keyArr = new ArrayList<K>();
    private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();

    public HashList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    public void add(V value) {
        K key = keySort.getKey(value);
        // Only the first value with a new key appends that key, so keyArr never holds a duplicate.
        if (!map.containsKey(key)) {
            keyArr.add(key);
            map.put(key, new ArrayList<V>());
        }
        map.get(key).add(value);
    }

    /**
     * Reorders only the keys; values inside a group keep their insertion order, and a key first
     * met after sorting is appended at the end.
     */
    public void sortKeys(Comparator<K> comparator) {
        Collections.sort(keyArr, comparator);
    }

    public int size() {
        return keyArr.size();
    }

    public K getKey(int index) {
        return keyArr.get(index);
    }

    /**
     * index must be below size(), or ArrayList.get throws IndexOutOfBoundsException.
     */
    public List<V> getValueListIndex(int index) {
        return map.get(keyArr.get(index));
    }

    /** The index of the key's group, or -1 when no value has that key. */
    public int indexOfKey(K key) {
        return keyArr.indexOf(key);
    }
}
