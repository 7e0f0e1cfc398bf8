/*
 * Contract for pulling a key of type K out of a value of type V.
 */
package com.example.sunstar.cartpyepage;

public interface KeySort<K, V> {
    public K getKey(V values);
}
