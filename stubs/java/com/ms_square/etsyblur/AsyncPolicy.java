/*
 * Stand-in for the unserved library com.ms-square:etsyblur: the policy a BlurConfig carries for
 * running the blur off the main thread. The app only creates one and hands it to
 * BlurConfig.Builder.asyncPolicy, so it has no members beyond its public constructor.
 */
package com.ms_square.etsyblur;

public class AsyncPolicy {

    public AsyncPolicy() {
    }
}
