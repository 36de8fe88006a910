// Stand-in for the IMA SDK's AdsManager: the ads loaded for one content video (the stand-in loads
// none, so nothing hands one out).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
}
