/*
 * Orders map entries by key or by value, ascending or descending, using the supplied comparator
 * for the chosen side when one is set and a fallback comparison otherwise. The fluent setters
 * change type and order on the same instance, so one comparator can be reused for different sorts.
 */
package com.ellevik.ybutils.utils.comparator;

import androidx.annotation.IntDef;

import com.ellevik.ybutils.utils.ObjUtils;

import java.util.Comparator;
import java.util.Map;

public class MapSortComparator<K,V> implements Comparator<Map.Entry<K, V>> {
    @Type
    private int type = Type.KEY;
    @Order
    private int order = Order.ASC;

    private Comparator<K> keyComparator;
    private Comparator<V> valComparator;

    public MapSortComparator(){}

    public MapSortComparator(@Type int type,@Order int order){
        this.type = type;
        this.order = order;
    }

    public MapSortComparator<K,V> keyAsc(){
        type = Type.KEY;
        order = Order.ASC;
        return this;
    }

    public MapSortComparator<K,V> keyDesc(){
        type = Type.KEY;
        order = Order.DESC;
        return this;
    }

    public MapSortComparator<K,V> valueAsc(){
        type = Type.VALUE;
        order = Order.ASC;
        return this;
    }

    public MapSortComparator<K,V> valueDesc(){
        type = Type.VALUE;
        order = Order.DESC;
        return this;
    }

    public MapSortComparator<K,V> setKeyComparator(Comparator<K> comparator){
        keyComparator = comparator;
        return this;
    }

    public MapSortComparator<K,V> setValComparator(Comparator<V> comparator){
        valComparator = comparator;
        return this;
    }

    /**
     * Descending swaps the arguments, which reverses any comparator without negating its result. A
     * type or order outside the IntDef values makes every pair compare equal, which leaves a
     * stable sort unchanged. Nulls are passed to a supplied comparator unchanged.
     */
    @Override
    public int compare(Map.Entry<K,V> o1, Map.Entry<K,V> o2) {
        switch (type){
            case Type.KEY:
                K ko1 = o1.getKey(),ko2 = o2.getKey();
                switch (order){
                    case Order.ASC:
                        return keyComparator != null ? keyComparator.compare(ko1,ko2) : compareTo(ko1,ko2);
                    case Order.DESC:
                        return keyComparator != null ? keyComparator.compare(ko2,ko1) : compareTo(ko2,ko1);
                }
                break;
            case Type.VALUE:
                V vo1 = o1.getValue(),vo2 = o2.getValue();
                switch (order){
                    case Order.ASC:
                        return valComparator != null ? valComparator.compare(vo1,vo2) : compareTo(vo1,vo2);
                    case Order.DESC:
                        return valComparator != null ? valComparator.compare(vo2,vo1) : compareTo(vo2,vo1);
                }
                break;
        }
        return 0;
    }

    /**
     * If either side is a String, both are compared as text, so values whose text forms are "10"
     * and "9" put "10" first. Otherwise both are parsed as doubles and compared numerically.
     */
    private int compareTo(Object o1,Object o2){
        // Null sorts before any value.
        if(o1 == null || o2 == null)return o1 == o2 ? 0 : o1 == null ? -1 : 1;

        if(o1 instanceof String || o2 instanceof String)
            return ObjUtils.parseString(o1).compareTo(ObjUtils.parseString(o2));

        // A value that cannot be parsed (e.g. a plain object) counts as 0.
        double do1 = ObjUtils.parseDouble(o1),do2 = ObjUtils.parseDouble(o2);
        return Double.compare(do1,do2);
    }

    @IntDef({Type.KEY,Type.VALUE})
    public @interface Type{
        int KEY = 0;
        int VALUE = 1;
    }

    @IntDef({Order.ASC,Order.DESC})
    public @interface Order{
        int ASC = 0;
        int DESC = 1;
    }
}
