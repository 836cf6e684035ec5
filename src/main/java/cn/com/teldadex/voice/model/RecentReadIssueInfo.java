/*
 * Carries no state of its own: every column lives in the superclass, and the full constructor
 * passes its thirty-four arguments straight to the super constructor in the same order.
 */
package cn.com.teldadex.voice.model;

/**
 * greenDAO entity for table RECENT_READ_ISSUE_INFO: a recently read IssueInfo of a user
 * (userId, sId).
 * Its columns are those of DownloadIssueInfo.
 */
public class RecentReadIssueInfo extends DownloadIssueInfo {

    /**
     * Leaves every inherited field at its Java default, which is null for _id and the strings and
     * 0 for the numbers.
     */
    public RecentReadIssueInfo() {
    }

    /**
     * The arguments must keep the superclass order exactly. Same-typed neighbours such as userId
     * and sId, or price0 and price1, would still compile if swapped but would store each other's
     * values.
     */
    public RecentReadIssueInfo(Long _id, long userId, long sId, int resourceType, int resourceId, int issueId, String resourceName, String resourceCode, String issueYear, String issueNo, int count, int start, double price0, double price1, String toll, int sort, String issueName, String webp, String html, String jpg, String txt, String pdf, String title, String text, String file, int show, String owner, String categoryName, String publish, int listen, String tag, String grade, int play, int issueCount) {
        super(_id, userId, sId, resourceType, resourceId, issueId, resourceName, resourceCode, issueYear, issueNo, count, start, price0, price1, toll, sort, issueName, webp, html, jpg, txt, pdf, title, text, file, show, owner, categoryName, publish, listen, tag, grade, play, issueCount);
    }
}
