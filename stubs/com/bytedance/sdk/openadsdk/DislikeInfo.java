// Stands in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * The reasons a user can give for closing an ad, and the prompt to the personalization settings.
 */
public class DislikeInfo {
    private final List<FilterWord> filterWords;
    private final PersonalizationPrompt personalizationPrompt;

    DislikeInfo(List<FilterWord> filterWords, PersonalizationPrompt personalizationPrompt) {
        this.filterWords = filterWords;
        this.personalizationPrompt = personalizationPrompt;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return personalizationPrompt;
    }
}
