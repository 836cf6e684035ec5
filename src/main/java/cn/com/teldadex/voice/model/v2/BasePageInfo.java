/*
 * Generic, read-only page holder without setters, so every field is filled reflectively. Nothing
 * checks that current_page does not exceed last_page, or that the list size stays within per_page.
 * A missing list stays null.
 */
package cn.com.teldadex.voice.model.v2;

import java.util.List;

/**
 * One page of a paged list as the server sends it: the page numbers and the items of this page.
 */
public class BasePageInfo<T> {
    private int current_page;
    private int last_page;
    private int per_page;
    private int total;
    private List<T> list;
    /**
     * Unrelated to the paging numbers; it is stored and returned as given.
     */
    private int order;

    public int getOrder() {
        return order;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public int getPer_page() {
        return per_page;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the stored list itself, not a copy, and may return null.
     */
    public List<T> getList() {
        return list;
    }
}
