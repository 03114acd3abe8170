package com.solvavo.vm;

import static org.junit.Assert.*;

import org.junit.Test;

public class LuaTableTest
{
    @Test
    public void arrayPartIsReachedByNumericIndex()
    {
        LuaTable t = new LuaTable(2, 0);
        t.add("a");
        t.add("b");
        assertEquals("a", t.getTable(1.0d));
        assertEquals("b", t.getTable(2));
        assertEquals(2, t.size());
        assertEquals(0, t.hashSize());
        t.setTable(3.0d, "c");
        assertEquals("c", t.list.get(2));
        t.setTable(1.0d, "z");
        assertEquals("z", t.list.get(0));
    }

    @Test
    public void hashPartAndNilHandling()
    {
        LuaTable t = new LuaTable();
        assertSame(LuaNil.nil, t.getTable("missing"));
        assertSame(LuaNil.nil, t.getTable(5.0d));
        t.setTable("k", "v");
        t.setTable(10.0d, "ten");
        assertEquals("v", t.getTable("k"));
        assertEquals("ten", t.getTable(10));
        assertEquals(2, t.hashSize());
        assertEquals(0, t.size());
        t.setTable("k", null);
        t.setTable(10.0d, LuaNil.nil);
        assertSame(LuaNil.nil, t.getTable("k"));
        assertEquals(0, t.hashSize());
    }

    @Test
    public void toStringFollowsTheContents()
    {
        LuaTable a = new LuaTable();
        LuaTable b = new LuaTable();
        a.add("x");
        a.setTable("k", 1.0d);
        b.setTable("k", 1.0d);
        b.add("x");
        assertEquals(a.toString(), b.toString());
        String before = a.toString();
        a.setTable("k", 2.0d);
        assertNotEquals(before, a.toString());
    }
}
