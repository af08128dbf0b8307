/*
 * Holds one row of a sortable, selectable list: a display name with its index letter, plus photo,
 * v, collect id, count and teacher type, all as strings, and a selected flag. Nothing here fills
 * sortLetters from name or compares entries, so whatever builds and sorts the list must set both
 * fields itself.
 */
package com.caldarex.goodstudents.sort.util;

public class SortModel {

    private String name; //显示的数据
    private String sortLetters; //显示数据的拼音的首字母
    private String photo;
    private String v;
    private String collectid;
    /**
     * Kept as a String, so a caller that needs a number has to parse it and handle null or
     * non-numeric text itself.
     */
    private String allCount;
    private String teacherType;
    /**
     * Starts false, so a newly built entry is unselected until setSelect(true) is called.
     */
    private boolean select = false;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getCollectid() {
        return collectid;
    }

    public void setCollectid(String collectid) {
        this.collectid = collectid;
    }

    public String getAllCount() {
        return allCount;
    }

    public void setAllCount(String allCount) {
        this.allCount = allCount;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
