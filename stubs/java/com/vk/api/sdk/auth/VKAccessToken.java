// Stand-in for the VK Android SDK (com.vk:android-sdk-core), which is not served here: VK sign-in cannot be had.
// A VK token; never produced, since sign-in always fails.
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private VKAccessToken() {
    }

    public String getUserId() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}
