/*
 * Carries device and session details that MainModule.postDetail turns into a JSON body with Gson.
 * Each field name is used as its JSON key, so renaming a field changes what the server receives.
 * There are only setters: callers fill the fields they need and hand the object over, and nothing
 * reads it back.
 */
package com.tortenor.pos.pojo;

/**
 * Device details posted as JSON: to the staff-session url, and with android_id alone to logout.
 */
public class PostDetailRes {
    /**
     * Every field starts as null; a field that is never set is left out by Gson's default
     * serialisation.
     */
    private String api_token;
    private String brand;
    private String hardware;
    private String manufacturer;
    private String model;
    private String product;
    private String sdk;
    private String type;
    private String version_code;
    private String id;
    private String module;
    private String other;
    private String restaurant_uuid;
    /**
     * Setting only this field gives the logout body {"android_id":"..."} that
     * NavigationActivityTest expects from the server log.
     */
    private String android_id;

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setRestaurant_uuid(String restaurant_uuid) {
        this.restaurant_uuid = restaurant_uuid;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }
}
