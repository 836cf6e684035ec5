/*
 * Payload for a resource-click log, turned into the remark JSON by V5Log.setRemark. It holds a
 * library name and type, a radio flag and the filter choices in effect. The outer setters return
 * void. The nested CateInfo setters return the instance, so each choice can be built in one chain.
 */
package com.aliyun.v5.model.remark;

import java.util.ArrayList;

/**
 * 点击资源日志 上报对象
 *
 */
public class ClickResRemark extends Remark {
    private int is_radio; // 0--自有内容 (默认)
    private String libraryName; // 书库名称,例:全部专辑
    private int libraryType; // 书库类型
    /**
     * Stays null until set. getCateList returns this same list, so changes made to it alter the
     * remark.
     */
    private ArrayList<CateInfo> cateList; // 书库筛选属性列表

    public ArrayList<CateInfo> getCateList() {
        return cateList;
    }

    public int getIs_radio() {
        return is_radio;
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

    public void setIs_radio(int is_radio) {
        this.is_radio = is_radio;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }


    public void setLibraryType(int libraryType) {
        this.libraryType = libraryType;
    }

    /**
     * Kept separate from ClickTabRemark.CateInfo despite having the same fields, so a list of one
     * cannot be passed to the other's setter.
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
