// Stand-in for Google Drive's Filters: builds equality filters.
package com.google.android.gms.drive.query;

public final class Filters {
    private Filters() {
    }

    public static Filter eq(SearchableField field, String value) {
        return new Filter(field, value);
    }
}
