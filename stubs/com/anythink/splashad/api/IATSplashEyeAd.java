/* Stand-in for the topOn splash-eye ad, which the stand-in never serves. */
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
}
