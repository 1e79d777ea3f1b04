/*
 * Stand-in for the AdBuddiz SDK's delegate interface (see AdBuddiz): a() an ad was shown,
 * a(error) it failed to show, b() it was hidden, c() it was clicked, d() one was cached.
 */
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate {
    void a();

    void a(AdBuddizError error);

    void b();

    void c();

    void d();
}
