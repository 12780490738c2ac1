// Stand-in for the Aliyun SLS Android producer (AAR only): the results a producer reports.
package com.aliyun.sls.android.producer;

/**
 * Only four of the SLS producer's results are defined, so codes such as network or quota errors
 * have no constant here.
 */
public enum LogProducerResult {
    LOG_PRODUCER_OK(0),
    LOG_PRODUCER_WRITE_ERROR(2),
    LOG_PRODUCER_SEND_UNAUTHORIZED(6),
    LOG_PRODUCER_PARAMETERS_INVALID(11);

    private final int code;

    LogProducerResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The result with that code, or null for a code this stand-in never gives. */
    public static LogProducerResult fromInt(int code) {
        for (LogProducerResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return null;
    }
}
