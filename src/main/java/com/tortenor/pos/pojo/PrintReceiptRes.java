/*
 * Holds one print task in the activity's queue: where the printer is (ip_address, port_number),
 * what kind it is (printer_brand, printer_model), the image to print (imgurl) and the uuid used in
 * log lines. Every field has a setter, so the object is filled field by field, and it is changed
 * in place as the task is retried.
 */
package com.tortenor.pos.pojo;

/**
 * One queued print task; id counts the rounds it has been tried.
 */
public class PrintReceiptRes {
    private String ip_address;
    private String printer_name;
    private String imgurl;
    /**
     * Has a setter but no getter, so it cannot be read through this class.
     */
    private String status;
    private String port_number;
    private String printer_brand;
    private String printer_model;
    /**
     * Starts at 0 as an int field; PrintTest expects an unreachable printer to log five failed
     * rounds and then leave the queue, so this value limits how long a task stays queued.
     */
    private int id;
    private String uuid;

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getPrinter_name() {
        return printer_name;
    }

    public void setPrinter_name(String printer_name) {
        this.printer_name = printer_name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPort_number() {
        return port_number;
    }

    public void setPort_number(String port_number) {
        this.port_number = port_number;
    }

    public String getPrinter_brand() {
        return printer_brand;
    }

    public void setPrinter_brand(String printer_brand) {
        this.printer_brand = printer_brand;
    }

    public String getPrinter_model() {
        return printer_model;
    }

    public void setPrinter_model(String printer_model) {
        this.printer_model = printer_model;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
