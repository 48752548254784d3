/*
 * Drives the online screens through the game harness, with a fake server set as Network.Request.
 * The server records each request under the part of its URL after Dominate/ and replies from
 * queued answers. Each test queues answers, clicks through menus on the render thread with run,
 * and polls with waitFor until the background jobs reach the expected state. It then checks the
 * JSON bodies the game sent. The tests cover guest registration and its error, seating as creator
 * or joiner, sending and resending moves, leaving a game, a CPU replacing an absent opponent, and
 * the login and register forms.
 */
package com.dorronor.dominate;

import static com.dorronor.dominate.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.dorronor.dominate.Interfaces.INetworkRequest;
import com.dorronor.dominate.Screens.BoardSelect;
import com.dorronor.dominate.Screens.LoginMenu;
import com.dorronor.dominate.Screens.MainMenu;
import com.dorronor.dominate.Screens.RegisterMenu;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The online jobs, with the game's server answering from the test.
 */
public class NetworkTest
{
	/**
	 * Answers each call with its queued answers in turn, repeating the last one, or with {}; an
	 * exception is thrown as a failed request.
	 */
	private static class Server implements INetworkRequest
	{
		/**
		 * Polling threads add requests from post while the test thread reads them in sent, so the
		 * list is synchronized.
		 */
		List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
		Map<String, ArrayDeque<Object>> mAnswers = new HashMap<String, ArrayDeque<Object>>();

		Server answer(String call, Object... answers)
		{
			// answer replaces any queue left for that call. List.of rejects null, so each answer
			// is either a string or an exception.
			mAnswers.put(call, new ArrayDeque<Object>(List.of(answers)));
			return this;
		}

		public String get(String url) throws Exception
		{
			// A GET is recorded with null as its body.
			return post(url, null);
		}

		public synchronized String post(String url, String data) throws Exception
		{
			// Example: a URL ending in Dominate/Game/SendMove gives the call name Game/SendMove.
			String call = url.substring(url.indexOf("Dominate/") + "Dominate/".length());
			mRequests.add(call + " " + data);
			// An unknown call gets a fresh one-item queue holding {}, which is not stored.
			ArrayDeque<Object> answers = mAnswers.getOrDefault(call, new ArrayDeque<Object>(List.of("{}")));
			// Example: answers {} then {"player2":"8"} give {} to the first CheckSecondPlayer, and
			// the second answer to that call and every later one.
			Object answer = answers.size() > 1 ? answers.poll() : answers.peek();
			if(answer instanceof Exception)
			{
				throw (Exception)answer;
			}
			return (String)answer;
		}

		List<JSONObject> sent(String call)
		{
			List<JSONObject> bodies = new ArrayList<JSONObject>();
			synchronized(mRequests)
			{
				for(String request : mRequests)
				{
					if(request.startsWith(call + " "))
					{
						// The recorded text after the call name and its space is parsed back into
						// a JSON object so that its fields can be compared.
						bodies.add((JSONObject)JSONValue.parse(request.substring(call.length() + 1)));
					}
				}
			}
			return bodies;
		}
	}

	private Server mServer = new Server();

	@Before
	public void startGame() throws Exception
	{
		start();
		// Set after start so that the fake server serves every request in this test. The login
		// state and user id are static, so they are reset here.
		Network.Request = mServer;
		Network.LoggedIn = false;
		DominateGame.userID = "";
	}

	// Stops the polling threads of this test before the next one sets its own answers.
	@After
	public void leave() throws Exception
	{
		Network.Close = true;
		Thread.sleep(2600);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Up to 200 checks 100 ms apart, about 20 seconds. Each check runs on the render thread,
		// so it sees the game's state between frames.
		for(int i = 0; i < 200; i++)
		{
			if(run(condition))
			{
				return;
			}
			Thread.sleep(100);
		}
		fail("the game did not get there");
	}

	private static boolean shows(String text)
	{
		// A found actor also has to be visible to count.
		return find(text) != null && find(text).isVisible();
	}

	private void startOnlineGame() throws Exception
	{
		run(() -> {
			Game.setMainMenuScreen();
			click("Play");
			click("Internet Multiplayer");
			return null;
		});
	}

	private void seatAsCreator() throws Exception
	{
		// The first CheckSecondPlayer answer has no opponent and the second seats user 8. GetMove
		// always answers with an empty body, and the creator's turn begins once "Your Move" shows.
		mServer.answer("User/RegisterGuest", "{\"userId\":\"7\"}")
			.answer("Game/CreateGame", "{\"id\":\"g1\"}")
			.answer("Game/CheckSecondPlayer", "{}", "{\"player2\":\"8\"}")
			.answer("Game/GetMove", "");
		startOnlineGame();
		waitFor(() -> shows("Your\nMove"));
	}

	@Test
	public void guestRegistrationOpensAGameOrShowsTheError() throws Exception
	{
		mServer.answer("User/RegisterGuest", new IOException("connection refused"));
		// A second tap while the first registration is pending sends nothing more.
		run(() -> {
			Game.setMainMenuScreen();
			click("Play");
			click("Internet Multiplayer");
			click("Internet Multiplayer");
			return null;
		});
		// The IOException from the server comes back as this message, and only one registration
		// was sent.
		waitFor(() -> find("Error contacting server.") != null);
		assertEquals(1, mServer.sent("User/RegisterGuest").size());
		run(() -> {
			assertNull(find("Connecting..."));
			// Once OK closes the error, the menu works again, and Single Player opens board
			// selection.
			click("OK");
			assertNull(find("Error contacting server."));
			click("Single Player");
			assertTrue(Game.getScreen() instanceof BoardSelect);
			return null;
		});
		// A second attempt with working answers. CheckSecondPlayer keeps answering {}, so the game
		// waits for an opponent, and the id from registration is sent with CreateGame.
		mServer.answer("User/RegisterGuest", "{\"userId\":\"7\"}")
			.answer("Game/CreateGame", "{\"id\":\"g1\"}")
			.answer("Game/CheckSecondPlayer", "{}");
		startOnlineGame();
		waitFor(() -> find("Waiting for other player...") != null);
		assertEquals("7", DominateGame.userID);
		assertEquals("7", mServer.sent("Game/CreateGame").get(0).get("userId"));
	}

	@Test
	public void theCreatorIsPlayerOneAndItsMovesAreSent() throws Exception
	{
		seatAsCreator();
		String board = (String)mServer.sent("Game/CreateGame").get(0).get("board");
		// The creator picks one of Board1 to Board10 and sends it with CreateGame.
		assertTrue(board.matches("Board([1-9]|10)"));
		run(() -> {
			assertNull(find("Waiting for other player..."));
			move(0, 0, 1, 0);
			assertEquals(1, square(1, 0).ownedByPlayer());
			return null;
		});
		// Once GetMove has been sent after the move, the SendMove body must hold destination 1,0,
		// source 0,0, game g1 and player 7.
		waitFor(() -> mServer.sent("Game/GetMove").size() > 0);
		JSONObject move = mServer.sent("Game/SendMove").get(0);
		assertEquals("1 0 0 0 g1 7", move.get("mX") + " " + move.get("mY") + " " + move.get("sX") + " " + move.get("sY") + " " + move.get("gameId") + " " + move.get("playerId"));
	}

	@Test
	public void aMoveThatFailedToSendIsSentAgain() throws Exception
	{
		// The first SendMove fails and the second succeeds. The test waits for two identical
		// bodies and for the retry message to disappear.
		mServer.answer("Game/SendMove", new IOException("timed out"), "{}");
		seatAsCreator();
		run(() -> {
			move(0, 0, 1, 0);
			return null;
		});
		waitFor(() -> mServer.sent("Game/SendMove").size() == 2 && find("Couldn't send move. Retrying...") == null);
		assertEquals(mServer.sent("Game/SendMove").get(0), mServer.sent("Game/SendMove").get(1));
	}

	@Test
	public void backAsksBeforeLeavingAndTheServerHearsOfIt() throws Exception
	{
		seatAsCreator();
		run(() -> {
			// Back asks "Leave Game?". No dismisses it and play goes on; Yes returns to the main
			// menu after LogoutGuest sends the game and user ids.
			pressBack();
			click("No");
			assertNull(find("Leave Game?"));
			move(0, 0, 1, 0);
			assertEquals(1, square(1, 0).ownedByPlayer());
			pressBack();
			click("Yes");
			assertTrue(Game.getScreen() instanceof MainMenu);
			return null;
		});
		assertEquals("{\"gameId\":\"g1\",\"userId\":\"7\"}", mServer.sent("User/LogoutGuest").get(0).toJSONString());
	}

	@Test
	public void theJoinerIsPlayerTwoAndTheOpponentsMoveIsPlayed() throws Exception
	{
		// CreateGame answers with a player2 and a board, which seats this user as the joiner on
		// Board1. GetMove first answers empty, then with the opponent's move from 0,0 to 1,0, then
		// empty again.
		mServer.answer("User/RegisterGuest", "{\"userId\":\"7\"}")
			.answer("Game/CreateGame", "{\"id\":\"g2\",\"player2\":\"5\",\"board\":\"Board1\"}")
			.answer("Game/GetMove", "", "{\"mX\":1,\"mY\":0,\"sX\":0,\"sY\":0}", "");
		startOnlineGame();
		waitFor(() -> find("Opponent moves first. Waiting for move...") != null);
		waitFor(() -> square(1, 0).ownedByPlayer() == 1);
		run(() -> {
			assertNull(find("Opponent moves first. Waiting for move..."));
			assertTrue(shows("Your\nMove"));
			// The polls carry this user's id.
			assertEquals("7", mServer.sent("Game/GetMove").get(0).get("userId"));
			// Player 2 moves from the bottom right corner of Board1.
			move(4, 4, 3, 3);
			assertEquals(2, square(3, 3).ownedByPlayer());
			return null;
		});
		// The joiner's own move is sent once.
		waitFor(() -> mServer.sent("Game/SendMove").size() == 1);
	}

	@Test
	public void theCPUTakesTheSlotOfAnOpponentWhoLeft() throws Exception
	{
		// A disconnect answer hands the opponent's slot to the CPU. The test waits for the turn to
		// come back and for the text 02 to show.
		mServer.answer("User/RegisterGuest", "{\"userId\":\"7\"}")
			.answer("Game/CreateGame", "{\"id\":\"g2\",\"player2\":\"5\",\"board\":\"Board1\"}")
			.answer("Game/GetMove", "{\"disconnect\":true}");
		startOnlineGame();
		// The CPU makes the move the opponent owed.
		waitFor(() -> shows("Your\nMove") && find("02") != null);
		run(() -> {
			move(4, 4, 3, 3);
			assertEquals(2, square(3, 3).ownedByPlayer());
			return null;
		});
		Thread.sleep(500);
		// Half a second later there is still no SendMove: the CPU holds the slot, and a move is
		// not sent to a CPU slot.
		assertEquals(0, mServer.sent("Game/SendMove").size());
	}

	@Test
	public void anOpponentWhoseMovesCannotBeFetchedIsReplacedAfterThirtySeconds() throws Exception
	{
		mServer.answer("User/RegisterGuest", "{\"userId\":\"7\"}")
			.answer("Game/CreateGame", "{\"id\":\"g2\",\"player2\":\"5\",\"board\":\"Board1\"}")
			.answer("Game/GetMove", new IOException("network is down"));
		startOnlineGame();
		waitFor(() -> find("Opponent moves first. Waiting for move...") != null);
		// Every GetMove fails. After 30 seconds of failures the CPU takes the slot and the turn
		// comes back.
		Thread.sleep(30000);
		waitFor(() -> shows("Your\nMove") && find("02") != null);
	}

	@Test
	public void loginAndRegisterShowTheirResults() throws Exception
	{
		// Each form's first answer is an error and its second a user id, so each form is checked
		// with one failed submit and one successful one.
		mServer.answer("User/LoginUser", "{\"error\":\"Wrong password\"}", "{\"userId\":\"9\"}")
			.answer("User/RegisterUser", "{\"error\":\"Username bob is taken\"}", "{\"userId\":\"11\"}");
		run(() -> {
			click("Login");
			assertTrue(Game.getScreen() instanceof LoginMenu);
			// Empty fields are caught on the screen before any request is made: the username
			// first, then the password.
			click("Login");
			assertNotNull(find("No username entered"));
			all(TextField.class).get(0).setText("ann");
			click("Login");
			assertNotNull(find("No password entered"));
			all(TextField.class).get(1).setText("x");
			click("Login");
			return null;
		});
		waitFor(() -> find("Wrong password") != null);
		// The login body carries the user and pass fields.
		assertEquals("{\"pass\":\"x\",\"user\":\"ann\"}", mServer.sent("User/LoginUser").get(0).toJSONString());
		run(() -> {
			click("Login");
			return null;
		});
		waitFor(() -> Game.getScreen() instanceof MainMenu);
		// On success the returned id becomes the user id and the main menu opens.
		assertEquals("9", DominateGame.userID);

		run(() -> {
			Game.setRegisterScreen();
			// Cancel on the register screen goes back to login, and login's Register button opens
			// the register screen again.
			click("Cancel");
			assertTrue(Game.getScreen() instanceof LoginMenu);
			click("Register");
			assertTrue(Game.getScreen() instanceof RegisterMenu);
			// Register checks for a username, then for matching passwords, before it sends
			// anything.
			click("Register");
			assertNotNull(find("Check info: No username entered"));
			all(TextField.class).get(0).setText("bob");
			all(TextField.class).get(1).setText("a");
			all(TextField.class).get(2).setText("b");
			click("Register");
			assertNotNull(find("Check info: Passwords don't match"));
			all(TextField.class).get(2).setText("a");
			click("Register");
			return null;
		});
		waitFor(() -> find("Username bob is taken") != null);
		// An email left blank is sent as an empty string.
		assertEquals("", mServer.sent("User/RegisterUser").get(0).get("email"));
		run(() -> {
			click("Register");
			return null;
		});
		waitFor(() -> Game.getScreen() instanceof MainMenu);
	}
}
