/*
 * Stands in for material 1.8's SearchView (newer than the served 1.4.0), of which SwitchRunnable kind 11 runs the
 * synthetic lambda k (the search field asks for focus and the keyboard). Only that member.
 */
package com.google.android.material.search;

public abstract class SearchView {
    public abstract void k();
}
