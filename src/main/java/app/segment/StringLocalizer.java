package app.segment;

import android.content.Context;

/**
 * Looks up script i18n keys among the app's string resources.
 */
public class StringLocalizer
{
    private static StringLocalizer instance;
    private final Context context;

    private StringLocalizer(Context context)
    {
        this.context = context;
    }

    public static StringLocalizer getInstance(Context context)
    {
        // Compared by identity. A different Context replaces the kept instance, so only the last
        // Context is held.
        if (instance == null || instance.context != context)
        {
            instance = new StringLocalizer(context);
        }
        return instance;
    }

    /** args[0] is the key: the string resource of that name, or the key itself when there is none. */
    public Object localize(Object[] args)
    {
        // String.valueOf turns a null key into "null". An empty args array throws
        // ArrayIndexOutOfBoundsException.
        String key = String.valueOf(args[0]);
        // getIdentifier looks the name up at run time and returns 0 when no resource has it.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
