/*
 * Plain data holder for a user's shipping address: recipient, phone, region, street address and
 * postcode, plus the BaseObj status and creation time, each read and written through a getter and
 * setter pair.
 */
package com.dranodor.base.domain;

/**
 * A shipping address of the user.
 */
public class Address extends BaseObj {

    private String id;
    private String name;//收货人
    private String phone;
    private String region;
    private String address;
    private String zipcode;
    /**
     * Kept as an int flag, so callers test for the value 1 rather than true when picking the
     * default address.
     */
    private int main;//1: 默认地址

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }
}
