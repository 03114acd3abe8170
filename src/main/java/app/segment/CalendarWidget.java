package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * A calendar widget; its value is a date table {day, month, year}.
 */
public class CalendarWidget extends LuaWidget
{
    @Override
    public String getType()
    {
        return "Calendar";
    }

    @Override
    public String getPrimaryKey()
    {
        return "dateComponents";
    }

    /**
     * The date of a table {day, month, year} as {day, month, year} with the month counted from 0,
     * as Calendar.set takes it; null when the table holds no date.
     */
    public int[] parseDate(LuaTable date)
    {
        // With fewer than three entries there is no full date, so this returns null rather than a
        // partial date.
        if(date.list.size() < 3)
            return null;
        int[] dmy = new int[3];
        for(int i = 0; i < 3; i++)
            dmy[i] = ((Number)date.list.get(i)).intValue();
        // Script months run from 1 and Calendar months from 0, so March (3) becomes 2.
        dmy[1]--;
        return dmy;
    }
}
