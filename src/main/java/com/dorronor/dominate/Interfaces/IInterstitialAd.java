/*
 * Interstitial ad hooks with separate load and show steps.
 */
package com.dorronor.dominate.Interfaces;

public interface IInterstitialAd {
    void load();
    void show();
}
