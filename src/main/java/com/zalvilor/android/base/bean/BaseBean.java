package com.zalvilor.android.base.bean;

/**
 * Common part of the servers' answers: code "0" is success, message says why not.
 */
public class BaseBean {

    public String code;

    public String message;
}
