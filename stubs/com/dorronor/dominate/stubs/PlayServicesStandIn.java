/*
 * Sign-in, achievements and scores live only in this object, and the show calls print them instead
 * of opening any screen.
 */
package com.dorronor.dominate.stubs;

import com.dorronor.dominate.Interfaces.IPlayServices;
import com.dorronor.dominate.Screens.MainGame;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Stand-in for the phone's sign-in, achievements and leaderboards service: it keeps what it is
 * given in memory and prints it.
 */
public class PlayServicesStandIn implements IPlayServices
{
	private boolean mSignedIn = false;
	private ArrayList<String> mScores = new ArrayList<String>();
	private LinkedHashSet<String> mAchievements = new LinkedHashSet<String>();

	@Override
	public void logon()
	{
		mSignedIn = true;
		System.out.println("Play services: signed in");
	}

	@Override
	public void logoff()
	{
		mSignedIn = false;
		System.out.println("Play services: signed out");
	}

	@Override
	public boolean isSignedIn()
	{
		return mSignedIn;
	}

	@Override
	public void showAchievements()
	{
		System.out.println("Play services: achievements " + mAchievements);
	}

	@Override
	public void unlockAchievement(String achievementId)
	{
		mAchievements.add(achievementId);
		System.out.println("Play services: achievement unlocked " + achievementId);
	}

	@Override
	public void showLeaderboards()
	{
		System.out.println("Play services: leaderboards " + mScores);
	}

	@Override
	public void submitScore(int score, String map, MainGame.Difficulty difficulty)
	{
		String entry = map + " " + difficulty + ": " + score;
		mScores.add(entry);
		System.out.println("Play services: score submitted " + entry);
	}
}
