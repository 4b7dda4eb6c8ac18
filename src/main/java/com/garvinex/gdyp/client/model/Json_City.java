/*
 * City returned by city/byname and filled by Gson, or by hand through the setters. Getters exist
 * only for name, line and subCity, so id, parent fields and childNums can be set but not read
 * here.
 */
package com.garvinex.gdyp.client.model;

/**
 * 城市
 */
public class Json_City {
    private long id;
    private String name;
    private long line;// 城市编码
    /**
     * parentline and parentId are kept separately, one as a code and one as an id.
     */
    private long parentline;
    private long parentId;
    private int subCity;// 1 有下级城市
    private int childNums;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLine() {
        return line;
    }

    public void setLine(long line) {
        this.line = line;
    }

    public void setParentline(long parentline) {
        this.parentline = parentline;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getSubCity() {
        return subCity;
    }

    public void setSubCity(int subCity) {
        this.subCity = subCity;
    }

    public void setChildNums(int childNums) {
        this.childNums = childNums;
    }
}
