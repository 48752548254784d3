/*
 * Sends HTTP requests with HttpURLConnection. get and post both go through open, which sets the
 * method and a ten-second connect and read timeout. Both then go through readBody, which reads the
 * whole response as UTF-8. post first writes the data as a UTF-8 JSON body and closes that stream
 * before it reads the reply.
 */
package com.dorronor.dominate.desktop;

import com.dorronor.dominate.Interfaces.INetworkRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests for Network; an error status or an I/O failure throws.
 */
public class DesktopNetworkRequest implements INetworkRequest
{
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	@Override
	public String get(String url) throws Exception
	{
		return readBody(open(url, "GET"));
	}

	@Override
	public String post(String url, String data) throws Exception
	{
		HttpURLConnection connection = open(url, "POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try(OutputStream out = connection.getOutputStream())
		{
			// A null data throws NullPointerException here.
			out.write(data.getBytes(StandardCharsets.UTF_8));
		}
		return readBody(connection);
	}

	private HttpURLConnection open(String url, String method) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	// getInputStream throws for an HTTP error status.
	private String readBody(HttpURLConnection connection) throws IOException
	{
		try(InputStream in = connection.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
