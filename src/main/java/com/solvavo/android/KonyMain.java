package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The activity that hosts the widgets: it gives their context, the handler that runs script
 * callbacks, the display size and the app's drawables.
 */
public class KonyMain extends Activity
{
    public static boolean DEBUG;
    public static boolean enableBox2FlexConversion;
    public static boolean enableViewID;
    public static int mSDKVersion = Build.VERSION.SDK_INT;

    private static KonyMain current;
    private static Context appContext;
    private static Handler luaHandler;
    private static final VM vm = new VM();

    /**
     * The script side's record of the templates each widget registered: its section-header (or
     * host) template and its row template.
     */
    public static class VM
    {
        /**
         * Weak keys: an entry goes once its owner widget is unreachable elsewhere; registering
         * again for the same owner replaces the template.
         */
        private final Map<LuaWidget, LuaWidget> headerTemplates = new WeakHashMap<LuaWidget, LuaWidget>();
        private final Map<LuaWidget, LuaWidget> rowTemplates = new WeakHashMap<LuaWidget, LuaWidget>();

        public void registerHeaderTemplate(LuaWidget owner, LuaWidget template)
        {
            headerTemplates.put(owner, template);
        }

        public void registerRowTemplate(LuaWidget owner, LuaWidget template)
        {
            rowTemplates.put(owner, template);
        }
    }

    /**
     * Runs script callbacks: a message with what 1 calls its Function with the bundle's key0,
     * key1, ... as arguments. A message flagged DropMultipleTaps is dropped while an earlier one
     * for the same Function still waits.
     */
    private static class LuaHandler extends Handler
    {
        LuaHandler()
        {
            // Bound to the main looper, so callbacks run on the UI thread whichever thread first
            // asks for the handler.
            super(Looper.getMainLooper());
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis)
        {
            // Every send and post passes here. A flagged message is refused, returning false,
            // while a message for the same Function object is still queued; once that one has run,
            // the next tap goes through.
            if (msg.what == 1 && msg.peekData() != null && msg.peekData().containsKey("DropMultipleTaps")
                    && hasMessages(1, msg.obj))
                return false;
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what != 1)
                return;
            Bundle data = msg.getData();
            ArrayList<Object> args = new ArrayList<Object>();
            // Arguments end at the first missing index: key0, key1 and key3 give two arguments.
            for (int i = 0; data.containsKey("key" + i); i++)
                args.add(data.getSerializable("key" + i));
            try
            {
                ((Function) msg.obj).execute(args.toArray());
            }
            catch (Exception e)
            {
                // A failing callback is logged at error level and not rethrown, so the main loop
                // keeps running.
                KonyApplication.getKonyLoggerInstance().log(3, "KonyMain", android.util.Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        current = this;
        appContext = getApplicationContext();
    }

    @Override
    protected void onDestroy()
    {
        // Cleared only if no newer activity has taken its place since.
        if (current == this)
            current = null;
        super.onDestroy();
    }

    public static KonyMain getActContext()
    {
        return current;
    }

    /** The running activity, or null when there is none. */
    public static KonyMain getActivityContext()
    {
        return current;
    }

    /** The application's context; it outlives the activity. */
    public static Context getAppContext()
    {
        return appContext;
    }

    /**
     * Synchronized, so threads racing on first use share one handler.
     */
    public static synchronized Handler getLuaHandler()
    {
        if (luaHandler == null)
            luaHandler = new LuaHandler();
        return luaHandler;
    }

    /** Queues the task on the main thread. */
    public static void runOnMainThread(Runnable task)
    {
        // Always queued, even on the main thread; the task never runs inline.
        getLuaHandler().post(task);
    }

    public static VM getVM()
    {
        return vm;
    }

    /** The drawable of src/main/res named by its file name, null when there is none; an extension is ignored. */
    public Drawable getResourceDrawable(String name)
    {
        int dot = name.lastIndexOf('.');
        // E.g. "logo.png" and "logo" both look up "logo"; "a.b.png" looks up "a.b".
        int id = getResources().getIdentifier(dot < 0 ? name : name.substring(0, dot), "drawable", getPackageName());
        return id == 0 ? null : getResources().getDrawable(id, getTheme());
    }

    public int getDisplayWidth()
    {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight()
    {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Hides the soft keyboard. */
    public void closeVKeyBoard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
