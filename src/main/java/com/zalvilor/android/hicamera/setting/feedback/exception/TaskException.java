package com.zalvilor.android.hicamera.setting.feedback.exception;

/**
 * A failed server task: the server's result code and, when it sent one, its message.
 */
public class TaskException extends Exception {

    public enum TaskError {
        resultIllegal
    }

    public final String code;

    public TaskException(String code) {
        this(code, null);
    }

    public TaskException(String code, String message) {
        super(message);
        this.code = code;
    }

    public static TaskException fromCode(String code) {
        return new TaskException(code);
    }
}
