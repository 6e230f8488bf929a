/*
 * Tests MapSortComparator, which orders map entries by key or by value, ascending or descending.
 * The order is chosen by the no-argument default, by the fluent keyDesc, valueAsc and valueDesc
 * calls, or by the constructor taking Type and Order. sortedKeys copies a map's entries into a
 * list, sorts them and returns the keys in the resulting order. Each map is a LinkedHashMap filled
 * out of order, so a sort that changed nothing would fail the assertions.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;

import com.ellevik.ybutils.utils.comparator.MapSortComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapSortComparatorTest {
    /**
     * Sorts a copy of the entries, so the map itself is never reordered.
     */
    private static <V> List<String> sortedKeys(Map<String, V> map, MapSortComparator<String, V> comparator) {
        List<Map.Entry<String, V>> entries = new ArrayList<>(map.entrySet());
        entries.sort(comparator);
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, V> e : entries) keys.add(e.getKey());
        return keys;
    }

    @Test
    public void sortsEntriesByKeyAndByValueBothWays() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("b", 30);
        map.put("c", 5);
        map.put("a", 12);
        // The no-argument comparator sorts by key, ascending.
        assertEquals(Arrays.asList("a", "b", "c"), sortedKeys(map, new MapSortComparator<>()));
        assertEquals(Arrays.asList("c", "b", "a"), sortedKeys(map, new MapSortComparator<String, Integer>().keyDesc()));
        // Values c=5, a=12, b=30 give c, a, b when ascending and b, a, c when descending.
        assertEquals(Arrays.asList("c", "a", "b"), sortedKeys(map, new MapSortComparator<String, Integer>().valueAsc()));
        assertEquals(Arrays.asList("b", "a", "c"), sortedKeys(map,
                new MapSortComparator<>(MapSortComparator.Type.VALUE, MapSortComparator.Order.DESC)));
    }

    /**
     * Zero must sort as the smallest number rather than be treated as a missing value: b=0, c=3,
     * a=5.
     */
    @Test
    public void aZeroSortsAsANumber() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("a", 5);
        map.put("b", 0);
        map.put("c", 3);
        assertEquals(Arrays.asList("b", "c", "a"), sortedKeys(map, new MapSortComparator<String, Integer>().valueAsc()));
        assertEquals(Arrays.asList("a", "c", "b"), sortedKeys(map, new MapSortComparator<String, Integer>().valueDesc()));
    }

    @Test
    public void nullsComeFirstAndUnparsableValuesSortAsZero() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", 5);
        map.put("b", null);
        map.put("c", 3);
        // A null value sorts before 3 and 5, so b comes first.
        assertEquals(Arrays.asList("b", "c", "a"), sortedKeys(map, new MapSortComparator<String, Object>().valueAsc()));
        map.put("b", new Object());
        map.put("c", -3);
        // An object that cannot be read as a number sorts as zero, so the order is c=-3, then b,
        // then a=5.
        assertEquals(Arrays.asList("c", "b", "a"), sortedKeys(map, new MapSortComparator<String, Object>().valueAsc()));
    }

    @Test
    public void customComparatorsReplaceTheDefaultOrder() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("bb", 2);
        map.put("a", 3);
        map.put("ccc", 1);
        Comparator<String> byLength = Comparator.comparingInt(String::length);
        // The key comparator replaces natural order and keyDesc reverses it: lengths 3, 2, 1 give
        // ccc, bb, a.
        assertEquals(Arrays.asList("ccc", "bb", "a"), sortedKeys(map,
                new MapSortComparator<String, Integer>().keyDesc().setKeyComparator(byLength)));
        // valueAsc applies the given value comparator as it is, so reverseOrder puts a=3 first,
        // then bb=2, then ccc=1.
        assertEquals(Arrays.asList("a", "bb", "ccc"), sortedKeys(map,
                new MapSortComparator<String, Integer>().valueAsc().setValComparator(Comparator.reverseOrder())));
    }
}
