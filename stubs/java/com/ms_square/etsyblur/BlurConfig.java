/*
 * Stand-in for the unserved library com.ms-square:etsyblur: the settings of a blur (overlay
 * colour drawn over the blurred image, async policy, debug flag), made by its Builder.
 */
package com.ms_square.etsyblur;

public class BlurConfig {

    final int overlayColor;
    final AsyncPolicy asyncPolicy;
    final boolean debug;

    private BlurConfig(Builder builder) {
        overlayColor = builder.overlayColor;
        asyncPolicy = builder.asyncPolicy;
        debug = builder.debug;
    }

    public static class Builder {

        private int overlayColor;
        private AsyncPolicy asyncPolicy;
        private boolean debug;

        public Builder overlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        public Builder asyncPolicy(AsyncPolicy asyncPolicy) {
            this.asyncPolicy = asyncPolicy;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public BlurConfig build() {
            return new BlurConfig(this);
        }
    }
}
