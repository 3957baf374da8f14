package com.cylatro.ddreader.model;

/**
 * Answer of /service/app-update: the names of the two currencies and the start page (or null).
 */
public class AppUpdate {
    private UnitTag unit_tag;
    public PublicIntent start_page;

    public UnitTag getUnit_tag() {
        return unit_tag;
    }

    public static class UnitTag {
        private String currencyUnit;
        private String subUnit;

        public String getCurrencyUnit() {
            return currencyUnit;
        }

        public String getSubUnit() {
            return subUnit;
        }
    }
}
