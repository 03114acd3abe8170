package com.solvavo.api.ui;

/**
 * Listener of a cover flow: an item was selected, an item was clicked, the item views are let go.
 */
public interface CoverFlow2$u3ceu3ceu3ceu3acu3acu3ceu3ce
{
    void ђђђ045204520452ђ0452(int index);

    void ђ0452ђ045204520452ђ0452(int index);

    void ђђ0452045204520452ђ0452();
}
