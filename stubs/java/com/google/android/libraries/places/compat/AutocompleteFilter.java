// Stand-in for the Places compat autocomplete filter, which can't be had. Written from the app's
// callers: new AutocompleteFilter.Builder().setTypeFilter(int).build(). It keeps the type filter.
package com.google.android.libraries.places.compat;

public class AutocompleteFilter {

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public static class Builder {

        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
