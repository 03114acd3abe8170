package segment;

/**
 * Finds an enum constant by its name, giving null for a name the enum does not hold.
 */
public class EnumLookup
{
    public static Object find(Class<?> type, String name)
    {
        // getEnumConstants gives null for a class that is not an enum, and the loop then throws
        // NullPointerException.
        for(Object constant : type.getEnumConstants())
        {
            // Names are matched exactly, so case matters.
            if(((Enum<?>)constant).name().equals(name))
                return constant;
        }
        return null;
    }
}
