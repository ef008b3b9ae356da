package com.android.base.controller;

/**
 * An ad shown as a task page; its listener learns how the task ended.
 */
public class AdTask {

    public interface AdTaskListener {
        void onResult(AdTaskResult result);
    }

    /**
     * How an ad task ended: success when the ad was watched through.
     */
    public static class AdTaskResult {
        /**
         * Fixed when the result is made, so a listener sees one outcome per result object.
         */
        private final boolean success;

        public AdTaskResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
