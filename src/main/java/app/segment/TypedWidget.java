package app.segment;

/**
 * A view that reports the name of its widget type, such as "KonyTextView2.KonyEditText".
 */
public interface TypedWidget
{
    String getKonyWidgetType();
}
