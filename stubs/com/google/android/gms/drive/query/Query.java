// Stand-in for Google Drive's Query: filters that must all hold, matched by the local app folder.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public final class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    /** Used by the local DriveResourceClient: true when every filter accepts a file of this title. */
    public boolean matchesTitle(String title) {
        for (Filter filter : filters) {
            if (filter.field == SearchableField.TITLE && !filter.value.equals(title)) {
                return false;
            }
        }
        return true;
    }

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters));
        }
    }
}
