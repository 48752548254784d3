package com.dorronor.dominate.stubs;

import com.dorronor.dominate.Interfaces.IInterstitialAd;

/**
 * Stand-in for the phone's ad service: it shows no ad and prints what it was asked.
 */
public class InterstitialAdStandIn implements IInterstitialAd
{
	@Override
	public void load()
	{
		System.out.println("Ads: load interstitial");
	}

	@Override
	public void show()
	{
		System.out.println("Ads: show interstitial");
	}
}
