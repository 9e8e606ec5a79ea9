package com.zalvilor.android.hicamera.googlepay;

/** The billing service's answer to a request: its response code (0 is OK) and a message. */
public class PayResult {
    private final int response;
    private final String message;

    public PayResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == PayHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
