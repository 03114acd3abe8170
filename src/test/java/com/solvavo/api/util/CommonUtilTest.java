package com.solvavo.api.util;

import static org.junit.Assert.*;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CommonUtilTest
{
    @Test
    public void numbersConvertFromNumbersAndNumericStringsOnly()
    {
        assertEquals(5.0d, CommonUtil.Ч0427ЧЧ0427ЧЧ0427(5, 1));
        assertEquals(12.5d, CommonUtil.Ч0427ЧЧ0427ЧЧ0427("12.5", 1));
        assertNull(CommonUtil.Ч0427ЧЧ0427ЧЧ0427("abc", 1));
        assertNull(CommonUtil.Ч0427ЧЧ0427ЧЧ0427(LuaNil.nil, 1));
        assertNull(CommonUtil.Ч0427ЧЧ0427ЧЧ0427(null, 1));
        assertEquals("id", CommonUtil.Ч0427ЧЧ0427ЧЧ0427("id", 2));
        assertNull(CommonUtil.Ч0427ЧЧ0427ЧЧ0427(5.0d, 2));
        assertTrue(CommonUtil.Ч04270427ЧЧ0427Ч0427("1e3"));
        assertFalse(CommonUtil.Ч04270427ЧЧ0427Ч0427("1,5"));
        assertEquals(Double.valueOf(7), CommonUtil.ЧЧЧЧ0427ЧЧ0427(7));
        LuaTable rows = CommonUtil.ЧЧЧ0427042704270427Ч(new ArrayList<Object>(Arrays.asList(1, 3)));
        assertEquals(Arrays.asList(1.0d, 3.0d), rows.list);
    }

    @Test
    public void booleansConvertOnlyFromBooleansAndFallBackToTheDefault()
    {
        assertEquals(Boolean.FALSE, CommonUtil.ЧЧЧЧЧ0427Ч0427(false));
        assertNull(CommonUtil.ЧЧЧЧЧ0427Ч0427("true"));
        assertNull(CommonUtil.ЧЧЧЧЧ0427Ч0427(LuaNil.nil));
        assertEquals(Boolean.FALSE, CommonUtil.ЧЧ0427Ч0427ЧЧ0427(false, 0, true));
        assertEquals(Boolean.TRUE, CommonUtil.ЧЧ0427Ч0427ЧЧ0427(1.0d, 0, true));
        assertEquals(Boolean.FALSE, CommonUtil.ЧЧ0427Ч0427ЧЧ0427(LuaNil.nil, 0, false));
    }
}
