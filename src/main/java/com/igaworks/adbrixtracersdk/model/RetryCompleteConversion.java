/*
 * Pairs a conversion key with a retry count, for a complete-conversion request that is to be
 * retried.
 */
package com.igaworks.adbrixtracersdk.model;

/**
 * Tracer Complete Conversion 재시도 정보를 담는 클래스
 *
 */
public class RetryCompleteConversion {

    private String conversionKey;

    /**
     * Holds the value given to the constructor or setter, and 0 when the empty constructor is
     * used.
     */
    private int retryCount;

    public RetryCompleteConversion() {}

    public RetryCompleteConversion(String conversionKey, int retryCount) {
        this.conversionKey = conversionKey;
        this.retryCount = retryCount;
    }

    public String getConversionKey() {
        return conversionKey;
    }

    public void setConversionKey(String conversionKey) {
        this.conversionKey = conversionKey;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
