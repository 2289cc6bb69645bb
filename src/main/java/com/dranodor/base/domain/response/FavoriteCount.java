package com.dranodor.base.domain.response;

/**
 * Answer of POST favorite/{type}: the new count and whether the item is now a favourite.
 */
public class FavoriteCount {

    private int count;//收藏/点赞数
    private boolean isFavorite;//是否已收藏

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
