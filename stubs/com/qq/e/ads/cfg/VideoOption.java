// Stand-in for the Tencent GDT ad SDK class com.qq.e.ads.cfg.VideoOption.
// The placeholder ads hold no video, so the options are accepted and have no effect.
package com.qq.e.ads.cfg;

public class VideoOption {

    private VideoOption() {
    }

    public static class Builder {

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
