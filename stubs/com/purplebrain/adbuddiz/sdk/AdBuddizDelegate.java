/* Stand-in for the AdBuddiz SDK's delegate interface (see AdBuddiz). */
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate {
    void didShowAd();

    void didFailToShowAd(AdBuddizError error);

    void didHideAd();

    void didClick();

    void didCacheAd();
}
