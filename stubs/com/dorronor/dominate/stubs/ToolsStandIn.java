/*
 * Any interface that is up and not loopback counts as connected; real internet reach is never
 * tested.
 */
package com.dorronor.dominate.stubs;

import com.dorronor.dominate.Interfaces.ITools;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Stand-in for the phone's store and connectivity hooks: the store page is printed, not opened.
 */
public class ToolsStandIn implements ITools
{
	@Override
	public void OpenPlayStore()
	{
		System.out.println("Store: would open market://details?id=com.dorronor.dominate");
	}

	@Override
	public boolean IsInternetConnected()
	{
		try
		{
			for(NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if(network.isUp() && !network.isLoopback())
				{
					return true;
				}
			}
		}
		catch(SocketException e)
		{
			System.out.println("Network interfaces unreadable: " + e.getMessage());
		}
		return false;
	}
}
