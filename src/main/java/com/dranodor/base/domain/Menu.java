package com.dranodor.base.domain;

/**
 * A button of the shop menu grid: its icon (also what tells the buttons apart) and its label.
 */
public class Menu {

    private int icon;//图标资源id
    private String name;

    public Menu(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
