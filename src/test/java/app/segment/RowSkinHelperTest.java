package app.segment;

import static org.junit.Assert.*;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RowSkinHelperTest
{
    @Test
    public void boxSkinFlagsAreKeptOnTheTemplate()
    {
        WidgetContainer template = new WidgetContainer();
        assertArrayEquals(new Boolean[]{false, false}, RowSkinHelper.getBoxSkinFlags(template));
        template.setTable(LuaWidget.і0456іі0456іі, "aSkinName");
        assertArrayEquals(new Boolean[]{true, false}, RowSkinHelper.getBoxSkinFlags(template));
        template.setTable(LuaWidget.і0456іі0456іі, new LuaTable());
        Boolean[] flags = RowSkinHelper.getBoxSkinFlags(template);
        assertArrayEquals(new Boolean[]{true, true}, flags);
        assertSame(flags, template.templateInfo);
        assertTrue(RowSkinHelper.shouldApplySkin(template, false));
    }
}
