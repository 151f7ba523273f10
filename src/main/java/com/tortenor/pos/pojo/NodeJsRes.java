/*
 * Holds one print task read from JSON; the field names are the keys the page sends, for example
 * "ip_address", "port_number" and "uuid" in PrintTest's tasks. The fields are private, with no
 * setters and no constructor, so only reflection-based JSON binding can fill them; code outside
 * can only read them.
 */
package com.tortenor.pos.pojo;

/**
 * One print task as the print-log page hands it to AndroidBox.print_receipt.
 */
public class NodeJsRes {
    private String ip_address;
    private String url;
    private String name;
    private String port_number;
    private String printer_brand;
    private String printer_model;
    private String uuid;

    public String getIp_address() {
        return ip_address;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getPort_number() {
        return port_number;
    }

    public String getPrinter_brand() {
        return printer_brand;
    }

    public String getPrinter_model() {
        return printer_model;
    }

    public String getUuid() {
        return uuid;
    }
}
