package com.drateto.core.bean.error;

/**
 * Structured error descriptor dispatched alongside failed network results.
 * <p>
 * Fields are set via the chainable {@code setXxx()} methods which return {@code ErrorInfo} to
 * allow fluent construction.
 * </p>
 */
public class ErrorInfo {
    /** Integer error code (e.g. -1003, -2001). */
    int errCode;

    /** Round-trip time of the failing request, as a string. */
    String rtt;

    /** The query that triggered this error. */
    String query;

    /** Market identifier of the failing channel (e.g. "auth"). */
    String market;

    /** Human-readable description of the error. */
    String message;

    /** IP address of the failing server. */
    String ip;

    /** Default constructor; fields must be set via chainable setters. */
    public ErrorInfo() {}

    /** Convenience constructor for the common case where only code and message are known. */
    public ErrorInfo(int errCode, String message) {
        this.errCode = errCode;
        this.message = message;
    }

    public int getErrCode() {
        return errCode;
    }

    public ErrorInfo setErrCode(int errCode) {
        this.errCode = errCode;
        return this;
    }

    public ErrorInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public ErrorInfo setMarket(String market) {
        this.market = market;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ErrorInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public ErrorInfo setQuery(String query) {
        this.query = query;
        return this;
    }

    public ErrorInfo setRtt(String rtt) {
        this.rtt = rtt;
        return this;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + "err_code=" + errCode + ", rtt='" + rtt + '\'' + ", query='" + query + '\'' + ", market='" + market + '\'' + ", message='"
                + message + '\'' + ", ip='" + ip + '\'' + '}';
    }
}
