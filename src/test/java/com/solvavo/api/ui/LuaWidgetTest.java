package com.solvavo.api.ui;

import static org.junit.Assert.*;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LuaWidgetTest
{
    @Test
    public void propertiesAreStoredAndNilClearsThem()
    {
        LuaWidget w = new LuaWidget();
        assertSame(LuaNil.nil, w.getTable("text"));
        assertNull(w.getID());
        w.setTable("id", "label");
        w.setTable("text", "a");
        assertEquals("label", w.getID());
        assertEquals("a", w.getTable("text"));
        w.setTable("text", LuaNil.nil);
        assertSame(LuaNil.nil, w.getTable("text"));
        w.setTable("id", null);
        assertNull(w.getID());
    }

    @Test
    public void onlyAnActiveWidgetPushesAPropertyToItsView()
    {
        LuaWidget w = new LuaWidget();
        w.И0418ИИ0418ИИ = new View(Robolectric.buildActivity(KonyMain.class).setup().get());
        w.setVisibility(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, w.getWidget().getVisibility());
        w.Ѡ0460ѠѠѠѠѠ0460();
        w.setVisibility(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, w.getWidget().getVisibility());
        assertEquals(Boolean.FALSE, w.getTable(LuaWidget.і04560456і0456іі));
    }
}
