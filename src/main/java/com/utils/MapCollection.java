/*
 * Groups values under keys by keeping one collection per key in a backing map, creating it through
 * the factory on the first put for that key. The map passed in, or the HashMap or TreeMap built by
 * the static factories, is the live store: getMap and entrySet expose it directly, so changes made
 * through those views and through this object show up in each other.
 */
package com.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@Deprecated
public class MapCollection<K,V,L extends Collection<V>> {

	private final Map<K,L> map;
	private final CollectionFactory<V,? extends L> cf;
	/**
	 * Returned by getNotNull for every absent key but never put in the map, so anything added to
	 * it is shared by all such calls and never reachable through get.
	 */
	private final L emptyL;

	public MapCollection(Map<K,L> map, CollectionFactory<V,? extends L> collectionFactory) {
		this.map = map;
		this.cf = collectionFactory;
		emptyL = collectionFactory.getCollection();
	}

	public static <K2,V2,L2 extends Collection<V2>> MapCollection<K2,V2,L2> newMapCollection(Map<K2,L2> map, CollectionFactory<V2,? extends L2> cf) {
		return new MapCollection<>(map,cf);
	}
	
	public static <K2,V2,L2 extends Collection<V2>> MapCollection<K2,V2,L2> newHashMapCollection(CollectionFactory<V2,? extends L2> cf) {
		return new MapCollection<>(new HashMap<>(),cf);
	}

	public static <K2,V2,L2 extends Collection<V2>> MapCollection<K2,V2,L2> newTreeMapCollection(Comparator<? super K2> comparator, CollectionFactory<V2,? extends L2> cf) {
		return new MapCollection<>(new TreeMap<>(comparator),cf);
	}
	public static <K2,V2,L2 extends Collection<V2>> MapCollection<K2,V2,L2> newTreeMapCollection(CollectionFactory<V2,? extends L2> cf) {
		return new MapCollection<>(new TreeMap<>(),cf);
	}

	/**
	 * Leaves an existing collection alone; an empty one made here stays until the key is removed,
	 * since only remove(key, value) drops emptied keys.
	 */
	public void forceAllocate(K key) {
		L coll = map.get(key);
		if(coll == null) {
			coll = cf.getCollection();
			map.put(key, coll);
		}
	}

	public void put(K key, V value) {
		final L coll = map.get(key);
		if(coll != null) {
			coll.add(value);
		}else{
			final L newcoll = cf.getCollection();
			newcoll.add(value);
			map.put(key, newcoll);
		}
	}

	/**
	 * Drops the key whenever its collection is empty afterwards, even if the value was absent; for
	 * example, a key holding only "x" disappears after remove(key, "x").
	 */
	public boolean remove(K key, V value) {
		Collection<V> coll = map.get(key);
		boolean ret = false;
		if(coll != null) {
			ret = coll.remove(value);
			if(coll.isEmpty()){
				map.remove(key);
			}
		}
		return ret;
	}
	
	public L remove(K key) {
		return map.remove(key);
	}
	
	public L get(K key) {
		return map.get(key);
	}
	
	/**
	 * Removes the value only from the first collection in map order that holds it, and keeps that
	 * key even if its collection is now empty.
	 */
	public boolean removeValue(V value) {
		for (final L l : map.values()) {
			if(l.remove(value)) {
				return true;
			}
		}
		return false;
	}

	public L getNotNull(K key) {
		final L coll = map.get(key);
		if(coll==null){
			return emptyL;
		}
		return coll;
	}

	public boolean contains(K key, V value) {
		final Collection<V> coll = map.get(key);
		if(coll!=null){
			return coll.contains(value);
		}
		return false;

	}

	public void clear() {
		map.clear();
	}

	public Set<Map.Entry<K, L>> entrySet(){
		return map.entrySet();
	}

	public Map<K,L> getMap(){
		return map;
	}
	
	public int uniqueKeysCount() {
		return map.size();
	}
	
	/**
	 * Copies into a new list, so a value stored under two keys appears twice and edits to the list
	 * do not reach the map.
	 */
	public Collection<V> values(){
		ArrayList<V> list = new ArrayList<>();
		for (Map.Entry<K, L> e : map.entrySet()) {
			list.addAll(e.getValue());
		}
		return list;
	}
	@Override
	public String toString() {
		return map.toString();
	}
}
