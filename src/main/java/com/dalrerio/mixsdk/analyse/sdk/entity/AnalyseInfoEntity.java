/*
 * One report row kept in SQLite for resending. what names the report kind, such as "event" or
 * "token". recordtime holds epoch milliseconds as text, and content holds the JSON body.
 */
package com.dalrerio.mixsdk.analyse.sdk.entity;

/**
 * A report row stored in SQLite for the repeat loop
 */
public class AnalyseInfoEntity {
    private String what;
    private String recordtime;
    private String content;

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
