package app.segment;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringLocalizerTest
{
    @Test
    public void aKeyWithNoStringLocalizesToItself()
    {
        StringLocalizer localizer = StringLocalizer.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("no.such.key", localizer.localize(new Object[]{"no.such.key"}));
    }
}
