/*
 * Request body for a report on an item: the item's id and type, the chosen reasons and free text.
 * Unlike most entities here, it does not extend BaseObj.
 */
package com.dranodor.base.domain;

/**
 * Body of POST feedback: a report on an item.
 */
public class FeedBack {

    private String itemId;
    private int itemType;
    /**
     * Several reason ids are joined into one string with ';', so ids 3 and 7 become "3;7".
     */
    private String tagIds;//";"分隔的举报原因
    private String content;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
