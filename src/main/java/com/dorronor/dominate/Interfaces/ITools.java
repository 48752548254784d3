/*
 * Platform hooks for opening the store page and checking connectivity.
 */
package com.dorronor.dominate.Interfaces;

public interface ITools {
    void OpenPlayStore();
    boolean IsInternetConnected();
}
