/*
 * Implements both service interfaces as a test double. Each action method appends its name, plus
 * any arguments joined by single spaces, to the public Calls list, so tests can check both order
 * and content. isSignedIn always answers false and IsInternetConnected always answers true, and
 * neither is recorded.
 */
package com.dorronor.dominate;

import com.dorronor.dominate.Interfaces.IPlayServices;
import com.dorronor.dominate.Interfaces.ITools;
import com.dorronor.dominate.Screens.MainGame;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the calls the game makes to the phone's services.
 */
public class Recorder implements IPlayServices, ITools
{
	public List<String> Calls = new ArrayList<String>();

	public void logon() { Calls.add("logon"); }
	public void logoff() { Calls.add("logoff"); }
	public boolean isSignedIn() { return false; }
	public void showAchievements() { Calls.add("showAchievements"); }
	public void unlockAchievement(String achievementId) { Calls.add("unlockAchievement " + achievementId); }
	public void showLeaderboards() { Calls.add("showLeaderboards"); }
	public void submitScore(int score, String map, MainGame.Difficulty difficulty) { Calls.add("submitScore " + score + " " + map + " " + difficulty); }
	public void OpenPlayStore() { Calls.add("OpenPlayStore"); }
	public boolean IsInternetConnected() { return true; }
}
