package com.garvinex.gdyp.client.model;

import java.util.ArrayList;

/**
 * 数据列表
 */
public class Group<T> extends ArrayList<T> {
}
