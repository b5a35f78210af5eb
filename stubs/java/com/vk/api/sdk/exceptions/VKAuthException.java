// Stand-in for the VK Android SDK (com.vk:android-sdk-core), which is not served here: VK sign-in cannot be had.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    public VKAuthException(String message) {
        super(message);
    }
}
