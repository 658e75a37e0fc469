package com.lanronia.dboptimizer.core.util;

import com.lanronia.dboptimizer.core.generic.Pair;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The <code>ManagedDataMapping</code> class allows users of a linked list to
 * perform some common add, get, contains, put techniques along with a maximum
 * number of objects that can be stored in the linked list (aka. a "capacity" 
 * list).
 * This class is useful in situations where memory footprints can become too
 * large but still have sets that are too large to keep them all in memory at
 * a given time, or, a programmer may prefer simply not to consume memory.
 * 
 * <p>
 * As permitted by the <code>java.util.LinkedList</code>, the container for 
 * data is a doubly-linked list, with each value being distinct. (though not 
 * necessarily keyed off the value itself). One note: for the sake of 
 * maintaining memory-friendly techniques, no duplicate values are permitted in
 * the mapping as a duplicate value will replace an existing value and 
 * move it to the tail of the linked list
 * </p>
 * 
 * <p>
 * Unlike a typical mapping, a key for a value must be unique, but it can 
 * possibly be derived from other fields from the value itself. This is akin
 * to how a <code>java.util.Set</code> operates. However a subclass must define
 * the derivation which can imply keys for the value to be specified by multiple 
 * methods.
 * </p>
 * 
 * <p>
 * This class is thread-safe
 * </p>
 */
public abstract class ManagedDataMapping<K, V> {

	/**
	 * A pair's identity is its first element, the key, alone. This lets list remove, contains and
	 * equals find entries by key whatever their value.
	 */
	protected static class EntryPair<First, Second> extends Pair<First, Second>{
		private static final long serialVersionUID = 448409985689772982L;
		
		public EntryPair(First one, Second two){
			super(one, two);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object o){
			if (o instanceof EntryPair){
				EntryPair<First, Second> p = (EntryPair<First, Second>) o;
				
				// The key must not be null. A null key throws NullPointerException here and in
				// hashCode.
				return (p == this) ? true : p.one.equals(one);
			} else {
				return false;
			}
		}
		
		
		@Override
		public int hashCode(){
			return one.hashCode();
		}
	}
	
	
	/**
	 * the maximum number of objects that can be stored at a given time.
	 */
	protected int capacity;
	
	
	/**
	 * the linked list of objects contained in this collection. The front of the
	 * list signifies the next entry to remove while the tail of the list 
	 * signifies the last (or most recently) entry added.
	 */
	protected LinkedList<EntryPair<Integer, V>> list;
	
	
	/**
	 * creates a new linked list with the given capacity.
	 * 
	 * @param capacity maximum number of entries permitted at any given time
	 */
	public ManagedDataMapping(int capacity){
		this.capacity = capacity;
		this.list = new LinkedList<EntryPair<Integer, V>>();
	}
	
	/**
	 * These concrete subclasses must be able to correctly extract an integer 
	 * value to correspond to a given K object.
	 * 
	 * @param value value to derive a key from.
	 * 
	 * @return key to use in mapping
	 */
	protected abstract Integer getEntryKey(K value);
	
	
	public void clear(){
		synchronized(list){
			list.clear();
		}
	}
	
	
	/**
	 * returns <code>true</code> if the value specified already exists in the 
	 * mapping. Comparison occurs based on the key used to extract the value
	 * 
	 * @param value value whose existence in the mapping is being tested
	 * 
	 * @return  <code>true</code> if the value is currently in the mapping, 
	 * <code>false</code> otherwise.
	 */
	public boolean contains(K value){
		synchronized(list){
			// The probe pair has a null value and matches by key alone. The scan is linear in the
			// list size.
			return list.contains(this.getEntryPair(getEntryKey(value)));
		}
	}
	
	
	/**
	 * attempts to remove the value from the linked list <strong>regardless</strong>
	 * where in the linked list it is located.
	 * 
	 * @param value value to remove
	 * 
	 * @return <code>true</code> if the value existed and removed, 
	 * <code>false</code> otherwise. NOTE: if <code>false</code> is returned, 
	 * this does not guarantee that the given value never existed.
	 */
	public boolean remove(K value){
		synchronized(list){
			// Returns false when no entry has this key. The value itself is not compared.
			return list.remove(this.getEntryPair(getEntryKey(value)));
		}
	}
	
	
	/**
	 * inserts a entry into the list where the key is generated from the key object 
	 * specified and the entry is placed at the end (or tail) of the linked list.
	 * 
	 * This function also guarantees only distinct keys in the list by 
	 * replacing an existing entry with the same key and placing the newly added 
	 * value at the end of the list; hence, modifying the order of 
	 * the linked list.
	 * 
	 * If the key specified does not exist in the list and the list is at capacity, 
	 * the first entry from the head of the list is removed to add the new 
	 * specified value.
	 * 
	 * @param key object to derive the entry key from
	 * @param value value to add
	 * 
	 * @return <code>true</code> if the value already existed in the mapping, 
	 * <code>false</code> if the value did not already exist in the mapping
	 */
	public boolean put(K key, V value){
		// The key is computed before taking the lock. Only the list operations are synchronized.
		EntryPair<Integer, V> entry = new EntryPair<Integer, V>(getEntryKey(key), value);		
		boolean result = true;
		
		synchronized(list){
			// Removing first keeps keys distinct and moves an existing key to the tail instead of
			// leaving it in place.
			result = list.remove(entry);
			
			// With capacity zero, removeFirst on the empty list throws NoSuchElementException. A
			// negative capacity never matches, so the list grows without limit.
			if(!result && (list.size() == capacity)){
				list.removeFirst();
			}
			
			list.add(entry);
		}
		
		return result;
	}
	
	
	/**
	 * returns the value associated with the current key
	 * 
	 * @param value value to access
	 * 
	 * @return value associated with the current key. If the key does not exist
	 * in the mapping, <code>null</code> is returned 
	 */
	public V get(K value){
		// Linear scan. A null return means either the key is missing or the stored value is null.
		EntryPair<Integer, V> entry = getEntryPair(getEntryKey(value));
			
		synchronized(list){
			Iterator<EntryPair<Integer, V>> iter = list.iterator();
			
			while(iter.hasNext()){
				EntryPair<Integer, V> next = iter.next();
				
				if(next.equals(entry)){
					return next.second();
				} 
			}
			
			return null;
		}
	}
	
	
	
	/**
	 * Probe entry used only for key comparisons; its value is never read.
	 */
	private EntryPair<Integer, V> getEntryPair(Integer key){
		return new EntryPair<Integer, V>(key, null);
	}
}
