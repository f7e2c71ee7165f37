/*
 * Enumerates the server endpoints the tracker calls, each pairing a label with an HTTP verb and a
 * path that is relative to a base URL.
 */
package com.ixmebex.tracking;

public enum ApiEndpoint {
    ACTIVATION("ACTIVATION", "POST", "/tenant/v1/event/activation"),
    REGISTER("REGISTER", "POST", "/tenant/v1/event/user"),
    LOGIN("LOGIN", "POST", "/tenant/v1/event/login"),
    CREATE_ROLE("CREATE_ROLE", "POST", "/tenant/v1/event/role"),
    ORDER("ORDER", "POST", "/tenant/v1/event/order"),
    RECHARGE("RECHARGE", "POST", "/tenant/v1/event/recharge"),
    CUSTOM("CUSTOM", "POST", "/tenant/v1/event/custom"),
    /**
     * The only GET entry; its path ends at app_key= so the caller must append the key value
     * itself.
     */
    UPLOAD_CONFIG("UPLOAD_CONFIG", "GET", "/tenant/v1/log/config?app_key="),
    FILE_REPORT("FILE_REPORT", "POST", "/tenant/v1/log/file_report"),
    DAILY_ALIVE("DAILY_ALIVE", "POST", "/tenant/v1/event/online"),;

    /**
     * Separate from Enum.name(), though every constant passes the same text as its identifier.
     */
    public final String name;
    public final String httpMethod;
    public final String path;

    ApiEndpoint(String name, String httpMethod, String path) {
        this.name = name;
        this.httpMethod = httpMethod;
        this.path = path;
    }
}
