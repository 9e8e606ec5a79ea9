package com.briteria.wink;

/**
 * A download can resume from its partial file when the server said it serves byte ranges (the
 * resume key is the Accept-Ranges header of its last answer).
 */
public class ResumeChecker {

    public static boolean isResumable(String resumeKey) {
        return resumeKey != null && "bytes".equalsIgnoreCase(resumeKey.trim());
    }
}
