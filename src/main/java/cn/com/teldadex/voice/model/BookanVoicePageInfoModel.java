/*
 * Holds the paging parameters and results for a voice list, plus a flag with tag ids. Every setter
 * returns this so calls can be chained. No setter checks or derives anything, so each getter
 * returns the last value set, or 0, false or null by default.
 */
package cn.com.teldadex.voice.model;

import java.util.List;

public class BookanVoicePageInfoModel {
    private int count;
    private int limit;
    private int order;
    private int pageCount;
    protected List<String> mPages;
    private boolean isMagazineLatest = false;
    private String tagIds;

    /**
     * Sets the flag and tagIds together, so passing false still overwrites any tagIds stored
     * earlier.
     */
    public BookanVoicePageInfoModel setMagazineLatest(boolean magazineLatest,String tagIds) {
        this.isMagazineLatest = magazineLatest;
        this.tagIds = tagIds;
        return this;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public int getOrder() {
        return order;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getTagIds() {
        return tagIds;
    }

    public boolean isMagazineLatest() {
        return isMagazineLatest;
    }

    public BookanVoicePageInfoModel setCount(int count) {
        this.count = count;
        return this;
    }

    public BookanVoicePageInfoModel setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BookanVoicePageInfoModel setOrder(int order) {
        this.order = order;
        return this;
    }

    public BookanVoicePageInfoModel setPageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * through getmPages.
     */
    public BookanVoicePageInfoModel setmPages(List<String> mPages) {
        this.mPages = mPages;
        return this;
    }

    public List<String> getmPages() {
        return mPages;
    }
}
