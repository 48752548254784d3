/*
 * Answers JSON calls under /Dominate/ from state held in this object. handle parses an optional
 * POST body and passes the path tail to answer; an unknown call becomes a 404 and any thrown error
 * becomes a 400. Users and games share one id counter, and game ids take a g prefix. CreateGame
 * joins the caller to the first open game made by another user, or else opens a new one, and moves
 * queue per receiver until GetMove polls them.
 */
package com.dorronor.dominate.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Stand-in for the game's web server, on this machine: it answers the calls Network makes, in the
 * shapes Network reads, and keeps users and games in memory only.
 * Start: mvn -q compile exec:java@server [-Dexec.args=PORT], 8080 by default.
 */
public class GameServerStandIn
{
	private static class User
	{
		String mId;
		String mPass;
		String mEmail;
	}

	private static class Game
	{
		String mId;
		String mCreator;
		String mJoiner;
		String mBoard;
		boolean mEnded = false;
		Set<String> mLeft = new HashSet<String>();
		Map<String, ArrayDeque<JSONObject>> mMovesFor = new HashMap<String, ArrayDeque<JSONObject>>();
		JSONObject mScores;

		String opponentOf(String userId)
		{
			return userId.equals(mCreator) ? mJoiner : mCreator;
		}
	}

	private int mNextId = 1;
	private Map<String, User> mUsers = new HashMap<String, User>();
	private Set<String> mKnownIds = new LinkedHashSet<String>();
	private Map<String, Game> mGames = new LinkedHashMap<String, Game>();

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final GameServerStandIn server = new GameServerStandIn();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The default executor answers one request at a time, so the state needs no locks.
		http.createContext("/Dominate/", exchange -> server.handle(exchange));
		http.start();
		System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String answer;
		int status = 200;
		try
		{
			JSONObject request = new JSONObject();
			if(exchange.getRequestMethod().equals("POST"))
			{
				request = (JSONObject)new JSONParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			answer = answer(exchange.getRequestURI().getPath().substring("/Dominate/".length()), request);
			if(answer == null)
			{
				answer = "";
				status = 404;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			answer = "";
			status = 400;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// A length of -1 sends headers with no body, which covers empty answers such as a GetMove
		// with no move waiting.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static JSONObject json(Object... keysAndValues)
	{
		JSONObject object = new JSONObject();
		for(int i = 0; i < keysAndValues.length; i += 2)
		{
			object.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	private String newId()
	{
		String id = String.valueOf(mNextId++);
		mKnownIds.add(id);
		return id;
	}

	/**
	 * The body for a call, or null for an unknown call. GetMove answers an empty body while the
	 * opponent has not moved.
	 */
	private String answer(String call, JSONObject request)
	{
		String userId = String.valueOf(request.get("userId"));
		Game game = mGames.get(String.valueOf(request.get("gameId")));
		switch(call)
		{
		case "User/RegisterGuest":
			return json("userId", newId()).toJSONString();
		case "User/RegisterUser":
		{
			String name = String.valueOf(request.get("user"));
			if(mUsers.containsKey(name))
			{
				return json("error", "Username " + name + " is taken").toJSONString();
			}
			User user = new User();
			user.mId = newId();
			user.mPass = String.valueOf(request.get("pass"));
			user.mEmail = String.valueOf(request.get("email"));
			mUsers.put(name, user);
			return json("userId", user.mId).toJSONString();
		}
		case "User/LoginUser":
		{
			User user = mUsers.get(String.valueOf(request.get("user")));
			if(user == null)
			{
				return json("error", "Unknown username").toJSONString();
			}
			if(!user.mPass.equals(String.valueOf(request.get("pass"))))
			{
				return json("error", "Wrong password").toJSONString();
			}
			return json("userId", user.mId).toJSONString();
		}
		case "User/GetAvailableUsers":
		{
			Set<String> busy = new HashSet<String>();
			for(Game running : mGames.values())
			{
				if(!running.mEnded)
				{
					busy.add(running.mCreator);
					busy.add(running.mJoiner);
				}
			}
			JSONArray users = new JSONArray();
			for(String id : mKnownIds)
			{
				if(!busy.contains(id))
				{
					users.add(id);
				}
			}
			return json("users", users).toJSONString();
		}
		case "User/LogoutGuest":
			if(game != null)
			{
				game.mLeft.add(userId);
			}
			return "{}";
		case "Game/CreateGame":
		{
			for(Game waiting : mGames.values())
			{
				if(waiting.mJoiner == null && !waiting.mEnded && waiting.mLeft.isEmpty() && !waiting.mCreator.equals(userId))
				{
					waiting.mJoiner = userId;
					return json("id", waiting.mId, "player2", waiting.mCreator, "board", waiting.mBoard).toJSONString();
				}
			}
			Game created = new Game();
			created.mId = "g" + mNextId++;
			created.mCreator = userId;
			created.mBoard = String.valueOf(request.get("board"));
			mGames.put(created.mId, created);
			return json("id", created.mId).toJSONString();
		}
		case "Game/CheckSecondPlayer":
			if(game == null)
			{
				return json("error", "Unknown game").toJSONString();
			}
			return game.mJoiner == null ? "{}" : json("player2", game.mJoiner).toJSONString();
		case "Game/SendMove":
		{
			if(game == null)
			{
				return json("error", "Unknown game").toJSONString();
			}
			String to = game.opponentOf(String.valueOf(request.get("playerId")));
			if(!game.mMovesFor.containsKey(to))
			{
				game.mMovesFor.put(to, new ArrayDeque<JSONObject>());
			}
			game.mMovesFor.get(to).add(json("mX", request.get("mX"), "mY", request.get("mY"), "sX", request.get("sX"), "sY", request.get("sY")));
			return "{}";
		}
		case "Game/GetMove":
		{
			if(game == null)
			{
				return json("error", "Unknown game").toJSONString();
			}
			ArrayDeque<JSONObject> moves = game.mMovesFor.get(userId);
			if(moves != null && !moves.isEmpty())
			{
				return moves.poll().toJSONString();
			}
			if(game.mLeft.contains(game.opponentOf(userId)))
			{
				return json("disconnect", true).toJSONString();
			}
			return "";
		}
		case "Game/EndGame":
			if(game == null)
			{
				return json("error", "Unknown game").toJSONString();
			}
			game.mScores = json("1", request.get("1"), "2", request.get("2"));
			game.mEnded = true;
			System.out.println("Game " + game.mId + " ended: " + game.mScores.toJSONString());
			return "{}";
		}
		return null;
	}
}
