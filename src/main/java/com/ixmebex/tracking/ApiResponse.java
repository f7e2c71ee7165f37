/*
 * Plain holder for the server's reply, filled from a JSON object by ConnectionInterceptor and
 * printed by LoggingInterceptor through toString.
 */
package com.ixmebex.tracking;

public class ApiResponse {
    public int code; // 服务端响应状态码
    /**
     * Boxed, but parsing uses optLong, so a missing field gives 0 rather than null.
     */
    public Long timestamp; // 服务端响应时间
    public String message; // 服务端响应消息
    public String data; // 服务端响应数据

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", data='" + data + '\'' +
                ", message='" + message + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
