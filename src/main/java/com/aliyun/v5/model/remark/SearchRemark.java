/*
 * Search log payload carrying only the keyword, set by the constructor.
 */
package com.aliyun.v5.model.remark;

public class SearchRemark extends Remark {

    private String keyword;

    public SearchRemark(String keyword) {
        this.keyword = keyword;
    }
}
