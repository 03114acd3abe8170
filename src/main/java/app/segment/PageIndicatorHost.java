/*
 * Declares a component that switches page indicators on or off, takes focused and unfocused
 * indicator objects, and reports page selections to a registered listener.
 */
package app.segment;

public interface PageIndicatorHost {

    interface OnPageSelectionListener {
        void onPageSelected(int pageIndex);
    }

    void setPageIndicators(boolean enabled);

    void setOnFocusPageIndicator(Object indicator);

    void setOffFocusPageIndicator(Object indicator);

    void setOnPageSelectionListener(OnPageSelectionListener listener);
}
