/*
 * Immutable value holding a category's remote id, display name and two flags, isLocal and
 * isSearch, all set once by the constructor.
 */
package com.weltadex.news.tools;

public class CategoryTag {
    public final String remoteid;
    public final String name;
    public final boolean isLocal;
    public final boolean isSearch;

    public CategoryTag(String remoteid, String name, boolean isLocal, boolean isSearch) {
        this.remoteid = remoteid;
        this.name = name;
        this.isLocal = isLocal;
        this.isSearch = isSearch;
    }
}
