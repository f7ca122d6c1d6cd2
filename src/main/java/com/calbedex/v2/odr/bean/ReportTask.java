/*
 * Carries one report between ServiceDB and ReportRequestExcutor: the store writes method, url,
 * head, params and reportCount as one row and sets recordId from the insert. The sender reads the
 * request fields and raises reportCount on each attempt.
 */
package com.calbedex.v2.odr.bean;

/**
 * One HTTP report: its method, url, headers as JSON object text and parameters, with the number of
 * send attempts and, once stored, its record id.
 */
public class ReportTask {
    private String method;
    private String url;
    private String requestHead;
    private String requestParams;
    /**
     * Public and without a getter; the store and the sender use the field directly, and each send
     * attempt adds one, so a task sent once holds 1.
     */
    public int reportCount;
    private long recordId;
    /**
     * Has no column in ServiceDB's table, so a task read back from the store starts with false.
     */
    private boolean reportSucceed;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestHead() {
        return requestHead;
    }

    public void setRequestHead(String requestHead) {
        this.requestHead = requestHead;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(String requestParams) {
        this.requestParams = requestParams;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public boolean getReportSucceed() {
        return reportSucceed;
    }

    public void setReportSucceed(boolean reportSucceed) {
        this.reportSucceed = reportSucceed;
    }
}
