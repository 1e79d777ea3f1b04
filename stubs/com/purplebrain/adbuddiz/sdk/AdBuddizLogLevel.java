/* Stand-in for the AdBuddiz SDK's log level (see AdBuddiz). */
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizLogLevel {
    Info
}
