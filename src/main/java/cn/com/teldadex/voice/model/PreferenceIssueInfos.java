/*
 * Holds two lists of IssueInfo, one named books and one named magazines, through plain getters and
 * setters; each list is null until it is set.
 */
package cn.com.teldadex.voice.model;

import java.util.List;

public class PreferenceIssueInfos {
    private List<IssueInfo> books;
    private List<IssueInfo> magazines;

    public List<IssueInfo> getMagazines() {
        return magazines;
    }

    public void setMagazines(List<IssueInfo> magazines) {
        this.magazines = magazines;
    }

    public List<IssueInfo> getBooks() {
        return books;
    }

    public void setBooks(List<IssueInfo> books) {
        this.books = books;
    }
}
