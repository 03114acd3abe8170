/*
 * Checks how KonyMain's Lua handler runs a Function carried in a Message. call builds such a
 * message, and the first test shows the function runs only after the main looper is idled, getting
 * the Bundle values in key order. The second shows that a repeated tap flagged DropMultipleTaps is
 * dropped while it waits for the same function, but an unflagged message still runs. Each test
 * records through recorder into calls.
 */
package com.solvavo.android;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.vm.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.segment.TestRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KonyMainTest
{
    private final List<List<Object>> calls = new ArrayList<List<Object>>();
    private final Function recorder = TestRows.recorder(calls);

    /**
     * Puts f in msg.obj with what 1, and each argument as a Serializable under "key0", "key1" and
     * so on, so argument order becomes key order; an argument that is not Serializable fails the
     * cast.
     */
    private static Message call(Function f, boolean dropMultipleTaps, Object... args)
    {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = f;
        Bundle b = new Bundle();
        for (int i = 0; i < args.length; i++)
            b.putSerializable("key" + i, (java.io.Serializable) args[i]);
        // The DropMultipleTaps entry is added only when asked for, so the same helper builds both
        // flagged and plain messages.
        if (dropMultipleTaps)
            b.putSerializable("DropMultipleTaps", true);
        msg.setData(b);
        return msg;
    }

    @Test
    public void luaHandlerCallsTheFunctionWithTheBundleArgumentsInOrder()
    {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        assertSame(main, KonyMain.getActContext());
        KonyMain.getLuaHandler().sendMessage(call(recorder, true, "w", 2, 3.0d, Boolean.TRUE));
        // Nothing is recorded straight after sendMessage, which shows the call is posted to the
        // looper rather than run at once.
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.<Object>asList("w", 2, 3.0d, Boolean.TRUE), calls.get(0));
    }

    @Test
    public void repeatedTapsWaitingForTheSameFunctionAreDropped()
    {
        KonyMain.getLuaHandler().sendMessage(call(recorder, true, "first"));
        KonyMain.getLuaHandler().sendMessage(call(recorder, true, "second"));
        // This message has no flag, so it runs even though "second", flagged and waiting for the
        // same recorder, is dropped; the expected list is therefore first, then plain.
        KonyMain.getLuaHandler().sendMessage(call(recorder, false, "plain"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Arrays.<Object>asList("first"), Arrays.<Object>asList("plain")), calls);
    }
}
