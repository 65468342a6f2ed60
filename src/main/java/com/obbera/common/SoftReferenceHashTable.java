/*
 * Caches values behind soft references, so the garbage collector may reclaim them under memory
 * pressure. A get that finds a cleared reference removes the key and returns null, and put returns
 * the previous value only if it hasn't been reclaimed.
 */
package com.obbera.common;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {
	Hashtable<K, SoftReference<V>> mTable;

	public SoftReferenceHashTable() {
		mTable = new Hashtable<K, SoftReference<V>>();
	}

	public V put(K key, V value) {
		SoftReference<V> oldEntry = mTable.put(key, new SoftReference<V>(value));
		return oldEntry == null ? null : oldEntry.get();
	}

	public V get(K key) {
		SoftReference<V> entry = mTable.get(key);
		if (entry == null)
			return null;
		
		V value = entry.get();
		if (value == null)
			mTable.remove(key);
		return value;
	}
}
