/*
 * Plain holder for one server site, with host, port, protocol, path and description all stored as
 * strings.
 */
package com.drateto.core.response;

/**
 * 服务器地址（站点）
 */
public class ServerAddress {
    public String host;

    /**
     * 端口号
     */
    public String port;

    /**
     * 协议
     */
    public String protocol;

    /**
     * 接口地址路径
     */
    public String path;

    /**
     * 描述
     */
    public String description;
}
