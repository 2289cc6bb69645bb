package com.dranodor.base.domain;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A shop-defined product category, two levels deep. Shown as a flat list, where itemType tells
 * the parent rows from the children.
 */
public class Classify extends BaseObj implements MultiItemEntity {

    private String id;
    private String name;
    private String parentId;
    private Integer idx;//同级中的序号
    private List<Classify> subTags;//二级分类
    private int itemType;//1: 一级, 2: 二级, 客户端展开列表时设置

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public List<Classify> getSubTags() {
        return subTags;
    }

    public void setSubTags(List<Classify> subTags) {
        this.subTags = subTags;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
