/*
 * Represents one tag and also keeps a process-wide static cache of all tags grouped by type code.
 * setAllList fills the cache once, and later calls are ignored while it is non-empty. isCache
 * reports whether filling has happened, and the static getters hand out the shared per-type lists.
 */
package com.dranodor.base.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签标签Bean类
 */

public class Tag extends BaseObj {
    /**
     * No constant has the value 1, so a tag of type 1 is kept only in the full list and in no
     * per-type list.
     */
    public static final int TYPE_FEEDBACK = 0;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_NEWS = 3;
    public static final int TYPE_CATEGORY = 4;
    public static final int TYPE_GENDER = 5;
    public static final int TYPE_QUALITY = 6;
    public static final int TYPE_REPORT = 7;
    public static final int TYPE_MARKET = 8;

    /**
     * These static lists belong to the class, not to an instance. setAllList is the only method
     * shown that adds to them, and they keep their contents for as long as the class stays loaded.
     */
    private static List<Tag> allList = new ArrayList<>();
    private static List<Tag> feedbackList = new ArrayList<>();
    private static List<Tag> topicList = new ArrayList<>();
    private static List<Tag> newsList = new ArrayList<>();
    private static List<Tag> categoryList = new ArrayList<>();
    private static List<Tag> genderList = new ArrayList<>();
    private static List<Tag> qualityList = new ArrayList<>();
    private static List<Tag> reportList = new ArrayList<>();
    private static List<Tag> marketList = new ArrayList<>();

    private String id;
    private String name;
    private String icon;
    private int tagType;
    /**
     * Child tags stay nested here. setAllList sorts only the top-level tags it receives, so
     * sub-tags do not appear in any per-type list.
     */
    private List<Tag> subTags;
    private String parentId;
    private boolean isStamp;
    private boolean postAvailable;

    public Tag() {
    }

    public Tag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public List<Tag> getSubTags() {
        return subTags;
    }

    public void setSubTags(List<Tag> subTags) {
        this.subTags = subTags;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isStamp() {
        return isStamp;
    }

    public void setStamp(boolean stamp) {
        isStamp = stamp;
    }

    public boolean isPostAvailable() {
        return postAvailable;
    }

    public void setPostAvailable(boolean postAvailable) {
        this.postAvailable = postAvailable;
    }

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    /**
     * 缓存全部标签并按类型分组，已缓存时不再处理
     */
    public static synchronized void setAllList(List<Tag> list) {
        // Once any tag is cached, later lists are dropped entirely, even if they hold new tags.
        // Being synchronized keeps two concurrent callers from both filling and duplicating
        // entries.
        if (isCache()) {
            return;
        }
        // An empty input adds nothing, so isCache stays false and a later call can still fill the
        // cache. ArrayList.addAll throws NullPointerException for a null list.
        allList.addAll(list);
        // Each cached tag goes into at most one type list, chosen by its tagType. For example,
        // type 4 goes to categoryList.
        for (Tag tag : allList) {
            switch (tag.getTagType()) {
                case TYPE_FEEDBACK:
                    feedbackList.add(tag);
                    break;
                case TYPE_TOPIC:
                    topicList.add(tag);
                    break;
                case TYPE_NEWS:
                    newsList.add(tag);
                    break;
                case TYPE_CATEGORY:
                    categoryList.add(tag);
                    break;
                case TYPE_GENDER:
                    genderList.add(tag);
                    break;
                case TYPE_QUALITY:
                    qualityList.add(tag);
                    break;
                case TYPE_REPORT:
                    reportList.add(tag);
                    break;
                case TYPE_MARKET:
                    marketList.add(tag);
                    break;
                // Types outside the declared codes, such as 1 or 9, are skipped here and remain
                // reachable only through the full list.
                default:
                    break;
            }
        }
    }

    /**
     * This read is not synchronized. It becomes true after the first non-empty setAllList call and
     * stays true.
     */
    public static boolean isCache() {
        return allList.size() > 0;
    }

    /**
     * Each getter returns the live cached list, so a caller that adds or removes items changes
     * what every other caller sees.
     */
    public static List<Tag> getFeedbackList() {
        return feedbackList;
    }

    public static List<Tag> getTopicList() {
        return topicList;
    }

    public static List<Tag> getNewsList() {
        return newsList;
    }

    public static List<Tag> getCategoryList() {
        return categoryList;
    }

    public static List<Tag> getGenderList() {
        return genderList;
    }

    public static List<Tag> getQualityList() {
        return qualityList;
    }

    public static List<Tag> getReportList() {
        return reportList;
    }

    public static List<Tag> getMarketList() {
        return marketList;
    }
}
