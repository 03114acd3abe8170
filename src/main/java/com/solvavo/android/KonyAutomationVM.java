/*
 * Stand-in for the UI-test automation recorder, which is outside this program: it takes the
 * events the widgets report and lets the calls run.
 */
package com.solvavo.android;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

public class KonyAutomationVM
{
    /**
     * Both methods ignore their arguments and return at once, so callers need no checks.
     */
    public void sendAutomationEvent(HashMap<String, Object> event, LuaWidget widget, Object extra)
    {
    }

    public void recordAction(HashMap action, LuaWidget widget, LuaTable data)
    {
    }
}
