/*
 * Platform game-services contract covering sign-in state, achievements and leaderboard score
 * submission per map and difficulty.
 */
package com.dorronor.dominate.Interfaces;

import com.dorronor.dominate.Screens.MainGame;

public interface IPlayServices {
    /**
     * As interface fields these IDs are implicitly public static final and shared by every
     * implementation.
     */
    final String HATERS_GONNA_HATE_ID = "CgkIl77nvqcJEAIQBA";
    final String MOON_LANDING_ID = "CgkIl77nvqcJEAIQAg";
    final String PERFECT_LAUNCH_ID = "CgkIl77nvqcJEAIQAw";

    void logon();
    void logoff();
    boolean isSignedIn();
    void showAchievements();
    void unlockAchievement(String achievementId);
    void showLeaderboards();
    void submitScore(int score, String map, MainGame.Difficulty difficulty);
}
