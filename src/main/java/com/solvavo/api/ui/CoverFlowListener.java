package com.solvavo.api.ui;

/**
 * Listener of a cover flow: an item was selected, an item was clicked, the item views are let go.
 */
public interface CoverFlowListener
{
    void onItemSelected(int index);

    void onItemClicked(int index);

    /**
     * Called by CoverFlow2 before a new adapter replaces an existing one.
     */
    void onAdapterReplaced();
}
