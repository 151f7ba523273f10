/*
 * Keeps server URLs and relative API paths in static fields that any code can read or replace
 * while the process runs. The state is shared by the whole process: a setter changes what every
 * later getter returns. Setters check nothing, so a null or malformed value is stored as given.
 */
package com.tortenor.pos.utill;

public class CommonUtill {
    /**
     * Full URLs; each equals the web URL followed by one of the relative paths below, yet each is
     * stored on its own.
     */
    private static String Url2="http://dev.printhub.example/printer/v2/";
    private static String Url3="http://dev.printhub.example/printer/v3/";
    private static String web_Url = "http://dev.printhub.example/";

    private static String logout = "http://dev.printhub.example/printer/v1/node/logout";
    private static String update_log = "http://dev.printhub.example/printer/update_log";

    /**
     * Relative paths with no leading slash, so they join correctly only to a base ending in a
     * slash; for example, the web URL plus the logout path equals the full logout value.
     */
    private static String printer_v1 = "printer/v1/";
    private static String printer_v2 = "printer/v2/";
    private static String printer_v3 = "printer/v3/";
    private static String printer_v1_logout = "printer/v1/node/logout";
    private static String printer_update_log = "printer/update_log";

    public static String getUrl2() {
        return Url2;
    }

    public static void setUrl2(String url2) {
        Url2 = url2;
    }

    public static String getUrl3() {
        return Url3;
    }

    public static void setUrl3(String url3) {
        Url3 = url3;
    }

    public static String getUpdate_log() {
        return update_log;
    }

    public static void setUpdate_log(String update_log) {
        CommonUtill.update_log = update_log;
    }

    public static String getWeb_Url() {
        return web_Url;
    }

    /**
     * Only the web URL changes; the full URLs above keep their old values until they are set
     * separately.
     */
    public static void setWeb_Url(String web_Url) {
        CommonUtill.web_Url = web_Url;
    }

    public static String getLogout() {
        return logout;
    }

    public static void setLogout(String logout) {
        CommonUtill.logout = logout;
    }

    public static String getPrinter_v1() {
        return printer_v1;
    }

    public static void setPrinter_v1(String printer_v1) {
        CommonUtill.printer_v1 = printer_v1;
    }

    public static String getPrinter_v2() {
        return printer_v2;
    }

    public static void setPrinter_v2(String printer_v2) {
        CommonUtill.printer_v2 = printer_v2;
    }

    public static String getPrinter_v3() {
        return printer_v3;
    }

    public static void setPrinter_v3(String printer_v3) {
        CommonUtill.printer_v3 = printer_v3;
    }

    public static String getPrinter_v1_logout() {
        return printer_v1_logout;
    }

    public static void setPrinter_v1_logout(String printer_v1_logout) {
        CommonUtill.printer_v1_logout = printer_v1_logout;
    }

    public static String getPrinter_update_log() {
        return printer_update_log;
    }

    public static void setPrinter_update_log(String printer_update_log) {
        CommonUtill.printer_update_log = printer_update_log;
    }
}
