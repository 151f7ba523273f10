/*
 * Receives a reply's error and status strings through JSON binding; both are read-only.
 */
package com.tortenor.pos.pojo;

/**
 * The server's JSON reply; error "0" means done.
 */
public class ResponseRes {
    private String error;
    private String status;

    public String getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }
}
