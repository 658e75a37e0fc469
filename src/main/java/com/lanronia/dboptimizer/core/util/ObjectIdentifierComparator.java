package com.lanronia.dboptimizer.core.util;

import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.Comparator;

import org.apache.commons.collections.comparators.NullComparator;

/**
 * Orders object identifiers by catalog, schema and name, ignoring case. A missing part sorts
 * before any given one, so two references to one object compare equal.
 */
public class ObjectIdentifierComparator implements Comparator<ObjectIdentifier> {

    @SuppressWarnings("unchecked")
    private static final Comparator<String> PART_COMPARATOR = new NullComparator(String.CASE_INSENSITIVE_ORDER, false);

    @Override
    public int compare(ObjectIdentifier first, ObjectIdentifier second) {
        int result = PART_COMPARATOR.compare(first.getCatalog(), second.getCatalog());
        if (result == 0) {
            result = PART_COMPARATOR.compare(first.getSchema(), second.getSchema());
        }
        if (result == 0) {
            result = PART_COMPARATOR.compare(first.getName(), second.getName());
        }
        return result;
    }
}
