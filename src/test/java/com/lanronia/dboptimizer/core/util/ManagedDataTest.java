/*
 * Checks ManagedDataListing and ManagedDataMapping through subclasses keyed by word length, so
 * words of equal length collide, and checks Pair's equality, hash and text. Both containers keep
 * at most their capacity of entries. add and put return true when the key was already present and
 * its entry replaced. A new key on a full container evicts the oldest entry.
 */
package com.lanronia.dboptimizer.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dboptimizer.core.generic.Pair;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ManagedDataTest {

    /** Keys words by their length, so words of one length count as one entry. */
    private static final class WordListing extends ManagedDataListing<String> {
        WordListing(int capacity) {
            super(capacity);
        }

        @Override
        protected Integer getEntryKey(String value) {
            return value.length();
        }
    }

    /**
     * Keys mapping entries by the length of the key word, like WordListing, so get, remove and
     * contains match any word of that length.
     */
    private static final class WordMapping extends ManagedDataMapping<String, String> {
        WordMapping(int capacity) {
            super(capacity);
        }

        @Override
        protected Integer getEntryKey(String value) {
            return value.length();
        }
    }

    @Test
    void listingKeepsNewestValuesUpToItsCapacity() {
        WordListing listing = new WordListing(2);
        // A new key returns false; only a replacement returns true.
        assertFalse(listing.add("a"));
        assertFalse(listing.add("bb"));
        assertEquals(List.of("a", "bb"), listing.getValues());
        // A key added again replaces its entry and moves it to the tail.
        assertTrue(listing.add("c"));
        assertEquals(List.of("bb", "c"), listing.getValues());
        // A new key on a full listing drops the oldest entry.
        listing.add("ddd");
        assertEquals(List.of("c", "ddd"), listing.getValues());
        // contains matches by key, so "x" finds "c" of the same length, and "xx" finds nothing
        // because "bb" was evicted.
        assertTrue(listing.contains("x"));
        assertFalse(listing.contains("xx"));

        // Starting from (c, ddd): ee is a new key and evicts c, giving (ddd, ee); fff replaces ddd
        // and moves to the tail, giving (ee, fff); g is a new key and evicts ee, giving (fff, g).
        listing.addAll(Arrays.asList("ee", "fff", "g"));
        assertEquals(List.of("fff", "g"), listing.getValues());
        listing.clear();
        assertTrue(listing.getValues().isEmpty());
    }

    @Test
    void mappingGetsRemovesAndEvictsByKey() {
        WordMapping mapping = new WordMapping(2);
        assertFalse(mapping.put("a", "one letter"));
        assertFalse(mapping.put("bb", "two letters"));
        // "z" has length 1, so it returns the value stored under "a".
        assertEquals("one letter", mapping.get("z"));
        assertTrue(mapping.put("y", "another letter"));
        // put("y") replaced key 1 and moved it to the tail, so the order is bb, y and ccc evicts
        // bb. That is why "xx" gives null and "a" still finds "another letter".
        mapping.put("ccc", "three letters");
        assertNull(mapping.get("xx"));
        assertEquals("another letter", mapping.get("a"));
        // The first remove finds key 1 and returns true; the second finds nothing and returns
        // false.
        assertTrue(mapping.remove("q"));
        assertFalse(mapping.remove("q"));
        assertFalse(mapping.contains("q"));
        mapping.clear();
        assertFalse(mapping.contains("ccc"));
    }

    @Test
    void pairsCompareBothElements() {
        assertEquals(new Pair<String, Integer>("a", 1), new Pair<String, Integer>("a", 1));
        assertEquals(new Pair<String, Integer>("a", 1).hashCode(), new Pair<String, Integer>("a", 1).hashCode());
        assertNotEquals(new Pair<String, Integer>("a", 1), new Pair<String, Integer>("a", 2));
        // The text form puts a space after the opening brace and after the comma, but none before
        // the closing brace.
        assertEquals("{ a, 1}", new Pair<String, Integer>("a", 1).toString());
    }
}
