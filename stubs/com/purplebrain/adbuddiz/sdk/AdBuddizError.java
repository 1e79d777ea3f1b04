/* Stand-in for the AdBuddiz SDK's error type (see AdBuddiz). */
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
    NO_AD_READY
}
