/*
 * Holds script tables as a Vector array part and a Hashtable hash part, and each read or write
 * picks one of them by key. Numeric keys become Double, so integer and floating keys match.
 * Writing key size + 1 appends to the array part, clearing the last array slot shrinks it, and
 * absent or cleared entries read back as the shared nil.
 */
package com.solvavo.vm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A script table: an array part ({@link #list}, Lua index i at list.get(i - 1)) and a hash part
 * ({@link #map}).
 */
public class LuaTable implements java.io.Serializable
{
    public Vector list;
    public Hashtable map;

    public LuaTable()
    {
        this(0, 0);
    }

    public LuaTable(int arrayCapacity, int hashCapacity)
    {
        list = new Vector(arrayCapacity);
        map = new Hashtable(hashCapacity);
    }

    /** The array index that a numeric key with an integral value names, or -1. */
    private int arrayIndex(Object key)
    {
        if(!(key instanceof Number))
            return -1;
        double d = ((Number)key).doubleValue();
        int i = (int)d;
        // A key counts only if it is integral and within 1..size. With three array entries, key
        // 2.0 gives index 1, while 2.5 (cast to 2, which is unequal) and 4 both give -1.
        return (i == d && i >= 1 && i <= list.size()) ? i - 1 : -1;
    }

    /** Hash keys: numbers are held as Double so that 1 and 1.0 are the same key. */
    private static Object hashKey(Object key)
    {
        return key instanceof Number ? Double.valueOf(((Number)key).doubleValue()) : key;
    }

    public Object getTable(Object key)
    {
        if(key == null)
            return LuaNil.nil;
        int index = arrayIndex(key);
        if(index >= 0)
        {
            Object value = list.get(index);
            // A null held in the array part, which add can store, reads as nil.
            return value == null ? LuaNil.nil : value;
        }
        Object value = map.get(hashKey(key));
        return value == null ? LuaNil.nil : value;
    }

    public void setTable(Object key, Object value)
    {
        if(key == null || key == LuaNil.nil)
            return;
        boolean clear = value == null || value == LuaNil.nil;
        int index = arrayIndex(key);
        if(index >= 0)
        {
            // Clearing a middle slot leaves a nil placeholder so later indices keep their
            // positions. Only the last slot is removed, which shrinks size.
            if(!clear)
                list.set(index, value);
            else if(index == list.size() - 1)
                list.remove(index);
            else
                list.set(index, LuaNil.nil);
            return;
        }
        key = hashKey(key);
        if(clear)
        {
            map.remove(key);
            return;
        }
        // A key one past the array end extends the array part: with two entries, setting key 3
        // appends instead of hashing.
        if(key instanceof Double && ((Double)key).doubleValue() == list.size() + 1)
        {
            list.add(value);
            return;
        }
        map.put(key, value);
    }

    public void add(Object value)
    {
        list.add(value);
    }

    public int size()
    {
        return list.size();
    }

    public int hashSize()
    {
        return map.size();
    }

    /** Renders the contents, array part then hash part in key order. */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("{");
        for(int i = 0; i < list.size(); i++)
        {
            if(i > 0)
                sb.append(", ");
            sb.append(list.get(i));
        }
        // Hash keys are sorted by their string form, so 10.0 comes before 2.0. The check
        // sb.length() > 1 means an array entry was already written and a separator is needed.
        java.util.TreeMap<String, Object> sorted = new java.util.TreeMap<String, Object>();
        for(Enumeration e = map.keys(); e.hasMoreElements(); )
        {
            Object k = e.nextElement();
            sorted.put(String.valueOf(k), map.get(k));
        }
        for(java.util.Map.Entry<String, Object> entry : sorted.entrySet())
        {
            if(sb.length() > 1)
                sb.append(", ");
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.append('}').toString();
    }
}
