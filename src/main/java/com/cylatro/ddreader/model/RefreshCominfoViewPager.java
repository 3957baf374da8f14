package com.cylatro.ddreader.model;

/**
 * EventBus event asking the comic detail screen to show its catalog tab.
 */
public class RefreshCominfoViewPager {
    public boolean toCatalog;

    public RefreshCominfoViewPager(boolean toCatalog) {
        this.toCatalog = toCatalog;
    }
}
