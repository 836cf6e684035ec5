/*
 * Payload for a library top-filter click log, serialized into the remark field by V5Log.setRemark.
 * It has the same shape as ClickResRemark minus the radio flag. It holds the library name and type
 * and the list of chosen filters.
 */
package com.aliyun.v5.model.remark;

import java.util.ArrayList;

/**
 * 点击书库顶部筛选日志 上报对象
 *
 */
public class ClickTabRemark extends Remark {
    private String libraryName; // 书库名称,例:全部期刊
    private int libraryType; // 书库类型
    private ArrayList<CateInfo> cateList; // 书库筛选属性列表

    /**
     * Returns the stored list itself, which is null unless setCateList was called.
     */
    public ArrayList<CateInfo> getCateList() {
        return cateList;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public int getLibraryType() {
        return libraryType;
    }

    public void setCateList(ArrayList<CateInfo> cateList) {
        this.cateList = cateList;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public void setLibraryType(int libraryType) {
        this.libraryType = libraryType;
    }

    /**
     * Each entry is one chosen filter, built in one chain such as new
     * CateInfo().setCate(2).setLevel(1).setName(name).
     */
    public static class CateInfo {
        private int cate; // 筛选属性对应的下标
        private int level; // 选择的层级
        private String name; // 选择的属性

        public int getCate() {
            return cate;
        }

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public CateInfo setCate(int cate) {
            this.cate = cate;
            return this;
        }

        public CateInfo setLevel(int level) {
            this.level = level;
            return this;
        }

        public CateInfo setName(String name) {
            this.name = name;
            return this;
        }
    }
}
