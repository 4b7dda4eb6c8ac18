/*
 * One node of the city tree from city/list, nested through childCity. Unlike Json_City, line and
 * parentline are strings here and the has-children flag is named sub_city.
 */
package com.garvinex.gdyp.client.model;

import java.util.List;

/**
 * 城市列表中的一项，childCity 为其下级城市（没有时为空列表）
 */
public class Json_CityItem {
    private long id;
    private String name;
    private String line;
    private String parentline;
    private long parentid;
    private int sub_city;
    /**
     * Recursive, since each child can carry its own childCity list.
     */
    private List<Json_CityItem> childCity;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLine() {
        return line;
    }

    public String getParentline() {
        return parentline;
    }

    public long getParentid() {
        return parentid;
    }

    public int getSub_city() {
        return sub_city;
    }

    public List<Json_CityItem> getChildCity() {
        return childCity;
    }
}
