package app.segment;

import static app.segment.TestRows.list;
import static app.segment.TestRows.table;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.segui2.KonySegUICoverFlow;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The library's example, doing the app's part: a row template with two labels, a widgetDataMap,
 * three rows and an onRowClick Function; WidgetFactory builds a list, a page view and a cover
 * flow from them, each is shown on the KonyMain activity, and the example prints the rows each
 * shows and what onRowClick receives after a click on the second row.
 * Run it with: mvn -q test -Dtest=SegmentExample
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentExample
{
    @Test
    public void run()
    {
        // One activity serves all three passes; each pass replaces its content view.
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        // One pass per viewType value. Props is rebuilt each pass, so no two widgets share a
        // table.
        for (Object viewType : new Object[] {null, 1.0, 2.0})
        {
            LuaTable props = table("id", "fruits", "rowTemplate", TestRows.template(),
                    "widgetDataMap", table("lblName", "name"),
                    "data", list(table("name", "Apple"), table("name", "Banana"), table("name", "Cherry")),
                    "onRowClick", new Function()
                    {
                        @Override
                        public Object[] execute(Object[] args)
                        {
                            // Prints the first argument's class name, then the remaining arguments
                            // without brackets, e.g. ["x", 1.0] prints as "x, 1.0". It needs at
                            // least one argument, or args[0] throws.
                            System.out.println("  onRowClick(" + args[0].getClass().getSimpleName() + ", "
                                    + Arrays.toString(Arrays.copyOfRange(args, 1, args.length)).replaceAll("[\\[\\]]", "") + ")");
                            return null;
                        }
                    });
            props.setTable("viewType", viewType);
            LuaWidget widget = (LuaWidget) WidgetFactory.createWidget(props, 0);
            View view = widget.getWidget();
            main.setContentView(view);
            // A RecyclerView has no child views until it is measured and laid out, so without
            // these steps rows() would find nothing for the list.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
            // Runs work posted to the main looper before the rows are read.
            ShadowLooper.idleMainLooper();

            System.out.println(widget.getClass().getSimpleName() + " shows:");
            List<View> rows = rows(widget, view);
            for (View row : rows)
                System.out.println("  " + texts(row));
            // Needs at least two rows, or get(1) throws. Idling afterwards runs whatever the click
            // posted, so onRowClick prints before the next pass replaces the content view.
            rows.get(1).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The view of each row, in row order. */
    private static List<View> rows(LuaWidget widget, View view)
    {
        List<View> rows = new ArrayList<View>();
        if (view instanceof RecyclerView)
        {
            // Only the children attached after layout are listed, not every data row.
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++)
                rows.add(((RecyclerView) view).getChildAt(i));
        }
        else if (widget instanceof PageViewWidget)
        {
            PageViewWidget pages = (PageViewWidget) widget;
            for (int p = 0; p < pages.getAdapter().getCount(); p++)
            {
                // Pages are shown one at a time, so each one is made active and the looper idled
                // before its row widget is read.
                pages.setActivePage(p);
                ShadowLooper.idleMainLooper();
                SegmentedWidget.PageInfo info = pages.getPageInfo(p);
                rows.add(((LuaWidget) pages.getRange(info.sectionIndex, info.rowIndex)).getWidget());
            }
        }
        else
        {
            // Cover flow rows come straight from the adapter with no recycled view, so each one is
            // built fresh.
            SpinnerAdapter items = ((KonySegUICoverFlow) view).getAdapter();
            for (int i = 0; i < items.getCount(); i++)
                rows.add(items.getView(i, null, (ViewGroup) view));
        }
        return rows;
    }

    /** The texts a row's labels show, in order. */
    private static List<CharSequence> texts(View view)
    {
        List<CharSequence> texts = new ArrayList<CharSequence>();
        // Depth first in child order. A view that is neither a TextView nor a ViewGroup adds
        // nothing.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
