package com.cylatro.ddreader.eventbus;

/**
 * How far a store list has scrolled, for the top bar above it.
 */
public class StoreScrollStatus {
    public interface StoreScrollStatusInterface {
        /**
         * product: the list's product (0 novels, 1 comics). alpha: 0 with the list at its top,
         * rising to 1 once the banner has scrolled out of sight.
         */
        void scrollToPosition(int product, float alpha);
    }
}
