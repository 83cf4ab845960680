// Stands in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here.
package com.bytedance.sdk.openadsdk;

/**
 * One reason for closing an ad.
 */
public class FilterWord {
    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
