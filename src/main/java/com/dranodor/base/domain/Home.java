/*
 * Response holder for the home page: a list of channel buttons and three product lists (featured,
 * new and popular), each with a getter and setter.
 */
package com.dranodor.base.domain;

import java.util.List;

/**
 * The home page: channel grid and product rows.
 */
public class Home {

    /**
     * None of the four lists is initialized here, so each stays null until it is set.
     */
    private List<Channel> chanels;//频道
    private List<Product> featured;//推荐
    private List<Product> newly;//新品
    private List<Product> favorite;//人气

    public List<Channel> getChanels() {
        return chanels;
    }

    public void setChanels(List<Channel> chanels) {
        this.chanels = chanels;
    }

    public List<Product> getFeatured() {
        return featured;
    }

    public void setFeatured(List<Product> featured) {
        this.featured = featured;
    }

    public List<Product> getNewly() {
        return newly;
    }

    public void setNewly(List<Product> newly) {
        this.newly = newly;
    }

    public List<Product> getFavorite() {
        return favorite;
    }

    public void setFavorite(List<Product> favorite) {
        this.favorite = favorite;
    }
}
