package com.lanronia.dboptimizer.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A set is a special collection in which values are not associated with 
 * another value. A listing (as defined in this code), demonstrates a more
 * flat-like structure that, in contrast to a dictionary, can permit a unique
 * handle for every value to be extracted.
 * 
 * Also different from a set (<b>note</b> that developers should not assume 
 * similarities with the <b>Set</b> Java Collection), duplicate entries are 
 * removed with newest added elements discarding previously added values.
 * Nonetheless, this listing thread-safe to permit fast operations while keeping
 * prudent with significant memory resources.
 * 
 * @param <K> generic type representing the values held in this listing.
 */
public abstract class ManagedDataListing<K> {
	
	/**
	 * Mapping that holds each value of the listing under its extracted key.
	 */
	private class GenericDataMapping extends ManagedDataMapping<K, K> {
		
		/**
		 * creates a new managed data mapping with the given capacity
		 * 
		 * @param capacity capacity to set for this mapping
		 */
		public GenericDataMapping(int capacity){
			// Capacity bounds the entry count. Adding a new key when the listing is full drops the
			// oldest entry at the head.
			super(capacity);
		}
		
		
		/**
		 * returns the key to associate with the given value.
		 * 
		 * <p>
		 * In the case of the <code>GenericDataMapping</code> class, the key is 
		 * derived by the enclosing listing's <code>getEntryKey</code>.
		 * </p>
		 * 
		 * @param value value for which a key should be extracted. Same assumptions
		 * are made as <code>ManagedDataMapping.getEntryKey</code>
		 * 
		 * @return key for accessing the given value in the mapping
		 */
		@Override
		protected Integer getEntryKey(K value) {
			// Keying is left to the enclosing listing, so two values with the same key count as
			// duplicates even when they are not equal.
			return ManagedDataListing.this.getEntryKey(value);
		}
		
	
		/**
		 * Adds all entries in the given collection into the mapping. 
		 * 
		 * <p>
		 * Caution is applied to ensure valid associations with the specified value.
		 * </p>
		 * 
		 * @param values entries to insert into the mapping
		 */
		public void addAll(Collection<? extends K> values) {			
			// Locks the same list that the base class methods lock, so a batch never interleaves
			// with put, contains or clear.
			synchronized(list){
				for(K value: values){
					ManagedDataMapping.EntryPair<Integer, K> entry = new ManagedDataMapping.EntryPair<Integer, K>(getEntryKey(value), value);
					// remove matches by key only, so a duplicate is taken out and re-added at the
					// tail. Example: with keys [1,2], adding key 1 gives [2,1].
					boolean result = list.remove(entry);
					
					// Eviction happens only for a new key at full capacity. Example: capacity 2
					// holding [1,2], adding key 3 gives [2,3].
					if(!result && (list.size() == capacity)){
						list.removeFirst();
					} 
									
					list.add(entry);
				}
			}
		}
		
		
		/**
		 * returns all values held in this collection
		 * 
		 * @return all values held in this collection
		 */
		public Collection<K> getValues(){
			synchronized(list){
				if(list.size() == 0){
					// An empty listing returns an immutable empty list. Otherwise a fresh copy is
					// returned in head-to-tail order, so later changes do not show in it.
					return Collections.emptyList();
					
				} else {
					ArrayList<K> value = new ArrayList<K>(list.size());
					
					for(ManagedDataMapping.EntryPair<Integer, K> entry: list){
						value.add(entry.second());
					}
					
					return value;
				}
			}
		}
		
	}
	
	private GenericDataMapping dataMapping;
	
	
	/**
	 * creates a new managed data listing with the given capacity
	 * 
	 * @param capacity capacity for this listing
	 */
	public ManagedDataListing(int capacity){
		dataMapping = new GenericDataMapping(capacity);
	}
	
	
	/**
	 * returns the key to associate with a given value instance
	 * 
	 * <p>
	 * for some implementers, the value parameter may be ignored and a key
	 * specifically generated instead of extracting the key from the fields of the 
	 * object.
	 * </p>
	 *  
	 * @param value value to derive a key from.
	 * 
	 * <p>
	 * Note: since all fields are extracted from the value, this value cannot be null.
	 * </p>
	 * 
	 * @return key to use in mapping
	 */
	protected abstract Integer getEntryKey(K value);
	
	
	/**
	 * Adds an entry in the listing.
	 * 
	 * <p>
	 * If the value specified is already in the listing, the existing entry is 
	 * replaced and moved to the end of the listing.
	 * </p>
	 * 
	 * @param value value to add into the listing. Must be a valid object.
	 * 
	 * @return <code>true</code> if the value was already in the listing, 
	 * <code>false</code> otherwise.
	 */
	public boolean add(K value){		
		// The entry stores the value under the key derived from it. Returns true when that key
		// was already present.
		return dataMapping.put(value, value);
	}
	
	
	/**
	 * adds all values given to the listing replacing (and discarding) values 
	 * that were previously added.
	 * 
	 * <p>
	 * Class developers should note that <code>ManagedDataListing</code> is not 
	 * a <code>java.util.Set</code> and as such values are not associated with 
	 * another value. A listing demonstrates a more flat-like structure.
	 * 
	 * Also different from a set (<b>note</b> that developers should not assume 
	 * similarities with the <b>Set</b> Java Collection), duplicate entries are 
	 * removed with newest added elements discarding previously added values. 
	 * 
	 * In contrast, a collection is permitted to utilize either <code>Set</code>
	 * or simply <code>List</code> and since a comparison via the 
	 * <code>equals</code> method is leveraged, duplicate instances of the same 
	 * value <strong>will</strong> be removed.
	 * </p> 
	 * 
	 * @param values collection of values to add.
	 */
	public void addAll(Collection<? extends K> values){		
		// The whole batch runs under one lock. Later duplicates in values replace earlier ones.
		dataMapping.addAll(values);
	}
	
	
	/**
	 * returns all values held in this listing. The values are returned in the 
	 * stack order which indicates the order in which the most recently added values
	 * are returned last.
	 * 
	 * @return values held in this listing
	 */
	public Collection<K> getValues(){
		return dataMapping.getValues();
	}
	
	
	/**
	 * returns <code>true</code> if the value specified already exists in the 
	 * listing. Comparison occurs based on the key used to extract the value
	 * 
	 * @param value value whose existence in the listing is being tested
	 * 
	 * @return  <code>true</code> if the value is currently in the listing, 
	 * <code>false</code> otherwise.
	 */
	public boolean contains(K value){
		// Matches by derived key only. A different value with the same key also counts as
		// contained.
		return dataMapping.contains(value);
	}
	
	
	/**
	 * removes all previously existing entries in this listing.
	 */
	public void clear(){
		dataMapping.clear();
	}
}
