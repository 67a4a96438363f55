package com.dortano.app;

import com.ms_square.etsyblur.AsyncPolicy;

/**
 * Holds the one blur policy the app hands to every BlurConfig.
 */
public enum SmartAsyncPolicyHolder {
    INSTANCE;

    private final AsyncPolicy smartAsyncPolicy = new AsyncPolicy();

    public AsyncPolicy smartAsyncPolicy() {
        return smartAsyncPolicy;
    }
}
