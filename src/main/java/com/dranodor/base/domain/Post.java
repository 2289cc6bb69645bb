/*
 * One class models a forum post, a reply to another post (parentId) or a comment on some item
 * (itemId), with its author, text, images, place and counters. Images travel as one ";"-separated
 * string, and images2List turns that string into a list for display. The rest are plain accessors.
 * The boolean fields keep their "is" prefix while their setters drop it (setLike, setPinTop).
 */
package com.dranodor.base.domain;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A forum post, a reply or a comment.
 */
public class Post extends BaseObj {

    private String id;
    private String parentId;//回复的帖子
    private String itemId;//评论的对象
    private String title;
    private String intro;
    private String content;
    private String images;//";"分隔的图片路径
    private User creator;
    private String location;
    /**
     * Latitude first, then longitude, in one string; nothing here parses or checks it.
     */
    private String latLon;//纬度,经度
    private String ip;
    /**
     * Plain stored counts; no method here changes followCount or likeCount when isLike or other
     * fields are set.
     */
    private int followCount;//回复数
    private int likeCount;//点赞数
    private boolean isLike;
    private boolean isPinTop;//置顶
    private boolean isPinAllTop;//全局置顶
    private boolean isTile;//图片平铺

    /**
     * The ';'-separated images as a list, empty when there are none (like Product.images2List).
     */
    public List<String> images2List() {
        // TextUtils.isEmpty is true for both null and "", so either case gives a new, empty,
        // modifiable ArrayList.
        if (TextUtils.isEmpty(images)) {
            return new ArrayList<>();
        }
        // Arrays.asList gives a fixed-size list, so unlike the empty case, add or remove on it
        // throws UnsupportedOperationException. String.split drops trailing empty pieces:
        // "a.jpg;b.jpg" gives [a.jpg, b.jpg] and "a.jpg;" gives [a.jpg], but ";a.jpg" gives ["",
        // a.jpg] with an empty first entry.
        return Arrays.asList(images.split(";"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatLon() {
        return latLon;
    }

    public void setLatLon(String latLon) {
        this.latLon = latLon;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isPinTop() {
        return isPinTop;
    }

    public void setPinTop(boolean pinTop) {
        isPinTop = pinTop;
    }

    public boolean isPinAllTop() {
        return isPinAllTop;
    }

    public void setPinAllTop(boolean pinAllTop) {
        isPinAllTop = pinAllTop;
    }

    public boolean isTile() {
        return isTile;
    }

    public void setTile(boolean tile) {
        isTile = tile;
    }
}
