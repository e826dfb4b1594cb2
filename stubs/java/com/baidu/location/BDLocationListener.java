package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (the SDK is not served by any registry): told of
 * each fix on the main thread while registered and the client is started.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
