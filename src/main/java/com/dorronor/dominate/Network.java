/*
 * Runs the game's client side of a remote HTTP game server. Each call builds a JSON body with
 * json-simple and sends it through the shared Request transport. Apart from logoutGuest and the
 * early return in registerGuest, the request runs on a new background thread, and the outcome goes
 * back to a screen callback through Gdx.app.postRunnable so it runs on the libGDX application
 * thread. Three static flags tie the calls together: Close stops the polling loops, SendingMove
 * makes getOpponentMove wait while sendMove is in flight, and LoggedIn tracks whether a guest
 * account exists. Request must be assigned before any method here runs.
 */
package com.dorronor.dominate;

import com.badlogic.gdx.Gdx;
import com.dorronor.dominate.Interfaces.INetworkRequest;
import com.dorronor.dominate.Screens.CreateGameMenu;
import com.dorronor.dominate.Screens.LoginMenu;
import com.dorronor.dominate.Screens.MainGame;
import com.dorronor.dominate.Screens.MainMenu;
import com.dorronor.dominate.Screens.RegisterMenu;

import java.util.Date;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Network {
		
	/**
	 * Read once at class load from the dominate.server system property, with a fallback. Endpoint
	 * paths are appended directly to it, so the value has to end with a slash.
	 */
	private static final String SERVER = System.getProperty("dominate.server", "https://api.example/");
	private static final int RECHECK = 500; // check network every 500 ms
	/**
	 * nextInt(MAXWAIT) yields 0 to 29, so checkForSecondPlayer waits between 30 and 59 seconds.
	 */
	private static final int MAXWAIT = 30; // max time to wait in seconds = MAXWAIT + Rand (0,MAXWAIT);
	/**
	 * Every method dereferences this without a null check, so it must be set before the first
	 * network call.
	 */
	public static INetworkRequest Request;
	/**
	 * Volatile so that a set from the application thread is seen by the worker threads. When it is
	 * true, the polling loops in checkForSecondPlayer and getOpponentMove stop at their next
	 * check.
	 */
	public static volatile boolean Close = false;
	
	/**
	 * Set on the caller's thread before sendMove starts its worker. A getOpponentMove started
	 * right after sendMove therefore sees it and holds off polling.
	 */
	static volatile boolean SendingMove = false;
	/**
	 * Written by registerGuest's worker once a userId arrives and cleared by logoutGuest. Both of
	 * those methods read it to decide whether to contact the server at all.
	 */
	static boolean LoggedIn = false;
	
	/**
	 * Asks the server to create a game for DominateGame.userID on the requested board, then
	 * reports to game.createResult. If the reply already names a player2, the board in the reply
	 * replaces the requested one. On an error reply or an exception, success is false and the id
	 * may stay empty.
	 */
	public static void startNewGame(final MainGame game, final String boardNameRequest){
		new Thread(new Runnable() {
			 @Override
			 public void run() {
				String idString = "";
				String player2Name = null;
				String errorString = "";
				// Starts as the requested name so createResult receives it unchanged unless a
				// player2 reply overrides it.
				String customBoard = boardNameRequest;
				boolean success = false;
		        try {
		            JSONObject jsonObjSend = new JSONObject();
					jsonObjSend.put("userId", DominateGame.userID);
					jsonObjSend.put("board", customBoard);
			
					String json = Request.post(SERVER + "Dominate/Game/CreateGame", jsonObjSend.toJSONString());
						
					JSONParser parser = new JSONParser();
			        JSONObject jsonObjectReceive = (JSONObject) parser.parse(json);
									
					if(jsonObjectReceive.containsKey("error")){
						  errorString = String.valueOf(jsonObjectReceive.get("error"));
						  System.out.println("NETWORK ERROR " + errorString);
						  success = false;
					}
					else{ // no error!
						success = true;
						// String.valueOf turns a missing "id" key into the text "null" rather than
						// throwing.
						idString = String.valueOf(jsonObjectReceive.get("id"));
						if(jsonObjectReceive.containsKey("player2")){
							// if the game contains a player2 tag -> then player2 has joined
							success = true;
							errorString = "No error";
							player2Name = String.valueOf(jsonObjectReceive.get("player2"));
							customBoard = String.valueOf(jsonObjectReceive.get("board"));
						}
					}
					
		        } catch (Exception ex) {
		            System.out.println("Failed to create game. Error: " + ex.getMessage());
		        	ex.printStackTrace();
		            success = false;
		        }
		        // Copied into finals because the anonymous Runnable can capture only effectively
		        // final locals.
		        final boolean returnSuccess = success;
				final String player2 = player2Name;
				final String returnBoard = customBoard;
				final String returnError = errorString;
				final String id = idString;
				// postRunnable defers the callback to the render thread, so MainGame never runs
				// screen code concurrently with this worker.
				Gdx.app.postRunnable(new Runnable() {
				    @Override
				    public void run() {
				    	game.createResult(player2, returnSuccess, returnError, returnBoard, id);
				    }
				});
			 }
		}).start();
	}
	
	// continually checks if there is a second player that has joined
	public static void checkForSecondPlayer(final MainGame game, final String gameId, final String board){
		// Polls CheckSecondPlayer every RECHECK ms until the reply names player2, reports an
		// error, the random deadline passes, or Close is set. The board argument is only passed
		// through to game.playerJoined.
		new Thread(new Runnable() {
			 @Override
			 public void run() {
				 boolean success = false;
				 String errorString = "";
				 String player2Name = null;
				 boolean wait = true;
				 
				 // give the server time to prepare for the check
				 try {
					 // An interrupt here is ignored, and polling starts anyway.
					 Thread.sleep(1500);
				 } catch(Exception ex){
				 }
				 
			        try {
			        	Random r = new Random();
			        	// search for opponent for between 30 - 60 seconds
			        	// RECHECK is in milliseconds
			        	int waitTimer = 1000 * (MAXWAIT + r.nextInt(MAXWAIT));
			        			        	
			        	Date start = new Date();
			        	while(wait && !Close){ // repeat the loop to search for second player
				            JSONObject jsonObjSend = new JSONObject();
							jsonObjSend.put("gameId", gameId);
							
							String json = Request.post(SERVER + "Dominate/Game/CheckSecondPlayer", jsonObjSend.toJSONString());
								
							JSONParser parser = new JSONParser();
					        JSONObject jsonObjectReceive = (JSONObject) parser.parse(json);
											
							// A server error ends the search at once instead of waiting out the
							// timer.
							if(jsonObjectReceive.containsKey("error")){
								  errorString = String.valueOf(jsonObjectReceive.get("error"));
								  System.out.println("NETWORK ERROR " + errorString);
								  success = false;
								  player2Name = null;
								  wait = false; // stop searching for opponent
							}
							else{
								if(!jsonObjectReceive.containsKey("player2")){
									// continue waiting
									Thread.sleep(RECHECK);
								}
								else{ // opponent has joined!
									success = true;
									errorString = "No error";
									player2Name = String.valueOf(jsonObjectReceive.get("player2"));
									wait = false;
								}
							}
							Date now = new Date();
							// if the current time exceeds the wait timer set above kill this and notify user of failure
							if(now.getTime() - start.getTime() > waitTimer){
								player2Name = null;
								success = true;
								errorString = "timeout";
								wait = false;
							}
					    }
		        } catch (Exception ex) {
		            System.out.println("Failed to create game. Error: " + ex.getMessage());
		        	ex.printStackTrace();
		            success = false;
		        }
				 
		        final boolean returnSuccess = success;
				final String player2 = player2Name;
				final String returnError = errorString;
				
				Gdx.app.postRunnable(new Runnable() {
				    @Override
				    public void run() {
				    	game.playerJoined(player2,board,returnSuccess,returnError);
				    }
				});
			 }
		}).start();
	}
	
	/**
	 * Waits out any sendMove in flight, then polls GetMove until a move or a disconnect arrives,
	 * 30 seconds pass without one, or Close is set. The result goes to game.networkPlayerMove.
	 */
	public static void getOpponentMove(final MainGame game, final String gameId){
		new Thread(new Runnable() {
			 @Override
			 public void run() {
				 boolean wait = true;
				 int moveX=0, moveY=0, sourceX=0, sourceY=0;
				 boolean playerDisconnect = false;
				 JSONParser parser = new JSONParser();
				 
				 // check to make sure a move isn't currently being sent
				 while (SendingMove && !Close) {
					 try {
						 Thread.sleep(1000);
					 } catch (Exception ex) {
						 
					 }
				 }
				 
				 try {
					 // short pause before checking network to allow for opponent's
					 // move to register on server
					 Thread.sleep(1500);
				 } catch (Exception ex) {
					 
				 }
				 
				 // The clock starts only after the SendingMove wait and the 1.5 s pause, so
				 // neither counts toward the 30 seconds.
				 int timer = 1000 * 30; // 30 seconds
				 Date start = new Date();
				 while(wait && !Close) {
					 try {
						 JSONObject jsonObjSend = new JSONObject();
							jsonObjSend.put("userId", DominateGame.userID);
							jsonObjSend.put("gameId", gameId);
							
							String json = Request.post(SERVER + "Dominate/Game/GetMove", jsonObjSend.toJSONString());
							// response will be either {disconnect: ...}
							// or {mX: int, mY: int, sX: int, sY: int}
							
							if(json.isEmpty()) { // check early to try to save processing time
								Date now = new Date();
								// if time has exceded tell player other player disconnected
								if(now.getTime() - start.getTime() > timer){
									wait = false;
									sourceX = 0;
									sourceY = 0;
									moveX = 0;
									moveY = 0;
									playerDisconnect = true; // tells player that player disconnected
								}
								Thread.sleep(RECHECK);
							}
							else{
								// Cleared only once the body is read, so a body that fails to parse
								// or lacks a move key is polled again like an error.
								JSONObject jsonObjectReceive = (JSONObject) parser.parse(json);
								if(jsonObjectReceive.containsKey("disconnect")){
									// opponent disconnected!
									sourceX = 0;
									sourceY = 0;
									moveX = 0;
									moveY = 0;
									playerDisconnect = true; // tells player that player disconnected
								}
								else{
									// json-simple parses JSON integers as Long, hence the cast
									// before intValue.
									moveX = ((Long)jsonObjectReceive.get("mX")).intValue();
									moveY = ((Long)jsonObjectReceive.get("mY")).intValue();
									sourceX = ((Long)jsonObjectReceive.get("sX")).intValue();
									sourceY = ((Long)jsonObjectReceive.get("sY")).intValue();
								}
								wait = false;
							}
					 } catch (Exception ex) {
						 System.out.println("Failed to get move. Error: " + ex.getMessage());
						 ex.printStackTrace();
						 try {
							// Backs off 2 s after a failure, four times the normal RECHECK
							// interval.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						 // failed requests count towards the same timeout as empty responses
						 if(new Date().getTime() - start.getTime() > timer){
							 wait = false;
							 playerDisconnect = true;
						 }
					}
				 }
				 
				 // wait is still true only when Close ended the loop, so closing the game posts no
				 // callback at all.
				 if(!wait){
					// if a move or disconnect was received move the piece
					// otherwise system timed out with no move
					 final int destX = moveX; final int destY = moveY; final int sX=sourceX;
					 final int sY=sourceY; final boolean disconnect=playerDisconnect;
						Gdx.app.postRunnable(new Runnable() {
							@Override
						    public void run() {
								game.networkPlayerMove(sX,sY,destX,destY,disconnect);
						}
					});		 
				 }
		 	}
		}).start();
	}

	/**
	 * Sends the destination as mX/mY and the source as sX/sY, the same keys getOpponentMove reads
	 * on the other client. The reply body is ignored, and the result is true once post returns
	 * without throwing.
	 */
	public static void sendMove(final MainGame game, final String gameId, final Move move){
		SendingMove = true;
		new Thread(new Runnable() {
		 @Override
		 public void run() {
			 boolean result = false;
				
				try {
			        JSONObject jsonObj = new JSONObject();
			        jsonObj.put("mX", move.DestinationX);
				    jsonObj.put("mY", move.DestinationY);
				    jsonObj.put("sX", move.SourceX);
				    jsonObj.put("sY", move.SourceY);
				    jsonObj.put("gameId", gameId);
				    jsonObj.put("playerId", DominateGame.userID);
				       
				    Request.post(SERVER + "Dominate/Game/SendMove", jsonObj.toJSONString());
					result = true;
			    }
				catch (Exception ex) {
					try {
						ex.printStackTrace();
					}
					catch(Exception e){
				        System.out.println("Move failed to send to server. Need to retry later. Error: " + e.getMessage());
				        result = false;
					}
			    }
			 
			final boolean returnResult = result;
			Gdx.app.postRunnable(new Runnable() {
			    @Override
			    public void run() {
			    	game.moveSendResult(returnResult);
			    }
			});
			
			// Cleared after the callback is queued, not after it runs, so a waiting
			// getOpponentMove may resume before moveSendResult executes.
			SendingMove = false;
		}
		}).start();
	}
	
	/**
	 * Reports both scores under the keys "1" and "2" together with gameId and playerId. The reply
	 * is ignored, and game.endGameResult only learns whether the post completed without an
	 * exception.
	 */
	public static void endGame(final MainGame game, final String gameId,
			final int player1Score, final int player2Score) {
		new Thread(new Runnable() {
		 @Override
		 public void run() {
			 boolean result = false;
				
				try {
			        JSONObject jsonObj = new JSONObject();
			        jsonObj.put("1", player1Score);
				    jsonObj.put("2", player2Score);
				    jsonObj.put("gameId", gameId);
				    jsonObj.put("playerId", DominateGame.userID);
				    
				    Request.post(SERVER + "Dominate/Game/EndGame", jsonObj.toJSONString());
					result = true;
			    }
				catch (Exception ex) {
					try {
						ex.printStackTrace();
					}
					catch(Exception e){
				        System.out.println("Failed to send to server. Need to retry later. Error: " + e.getMessage());
				        result = false;
					}
			    }
			 
			final boolean returnResult = result;
			Gdx.app.postRunnable(new Runnable() {
			    @Override
			    public void run() {
			    	game.endGameResult(returnResult);
			    }
			});
		}
		}).start();
	}
	
	/**
	 * Fetches the list of user names. If the reply has no "users" key, or the request or parse
	 * throws, the array stays as a single empty string.
	 */
	public static void getAvailableUsers(final MainMenu screen) {
		new Thread(new Runnable() {
			 @Override
			 public void run() {
				String[] usersArray = new String[1];
				usersArray[0] = "";
				try {
		            String json = Request.get(SERVER + "Dominate/User/GetAvailableUsers");
								
					JSONParser parser = new JSONParser();
			        JSONObject jsonObject = (JSONObject) parser.parse(json);
			         
			        if (jsonObject.containsKey("users")) {
				        JSONArray users = (JSONArray) jsonObject.get("users");
				       
				        int users_size = users.size();
				        usersArray = new String[users_size];
				        for (int i=0; i < users_size; i++) {
				        	// String.valueOf makes non-string entries into text instead of failing
				        	// a cast.
				        	usersArray[i] = String.valueOf(users.get(i));
				        }
				    }
		        } catch (Exception ex) {
		            ex.printStackTrace();
		            System.out.println("Register user error: " + ex.getMessage());
		    	}
				
				Gdx.app.postRunnable(new Runnable() {
				    @Override
				    public void run() {
				    }
				});
			 }
		}).start();
	}
	
	/**
	 * Runs synchronously and blocks the calling thread until the server answers, and does nothing
	 * unless LoggedIn is set. Any parsed reply clears LoggedIn, even one carrying an error; after
	 * an exception it stays set, so a later call tries again.
	 */
	public static void logoutGuest(String gameId) {
		if(LoggedIn==false){
			return;
		}
		
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("userId", DominateGame.userID);
		jsonObj.put("gameId", gameId);
		  try {
		    String json = Request.post(SERVER + "Dominate/User/LogoutGuest", jsonObj.toJSONString());	     
			  
			JSONParser parser = new JSONParser();
	        JSONObject jsonObject = (JSONObject) parser.parse(json);
	         
	        if (jsonObject.containsKey("error")) {
	        	String error = (String) jsonObject.get("error");
				System.out.println("There was an error: " + error);
	        }
			
	        LoggedIn = false;
	     } catch (Exception ex) {
	    	ex.printStackTrace();
	        System.out.println("logout user exception: " +  ex.getMessage());
	    }
	}
	
	/**
	 * When a guest is already logged in with a non-empty userID, the callback runs immediately on
	 * the caller's thread rather than through postRunnable. Otherwise a worker asks the server for
	 * a new guest account.
	 */
	public static void registerGuest(final CreateGameMenu screen) {
		// reuse the guest account if one is already logged in
		if(LoggedIn==true && DominateGame.userID != null && DominateGame.userID.length() != 0){
			screen.registerGuestResult(true,DominateGame.userID);
			return;
		}
		
		new Thread(new Runnable() {
			 @Override
			 public void run() {
				 String userId = "";
				 boolean success = false;
				try {
		            String json = Request.get(SERVER + "Dominate/User/RegisterGuest");
								
					JSONParser parser = new JSONParser();
			        JSONObject jsonObject = (JSONObject) parser.parse(json);
			         
			        if (jsonObject.containsKey("userId")) {
				        userId = String.valueOf(jsonObject.get("userId"));
				        success = true;
				        // Set as soon as a userId is present, even if the same reply also carries
				        // an error that turns success back to false.
				        LoggedIn = true;
				        if (jsonObject.containsKey("error")) {
							String error = (String) jsonObject.get("error");
							success = false;
							System.out.println("There was an error: " + error);
				        }
				    } else { // there was a json error
				    	// A reply with neither key leaves success false, and the callback receives
				    	// an empty userId.
				    	if (jsonObject.containsKey("error")) {
				    		String error = (String) jsonObject.get("error");
				    		success = false;
				    		System.out.println("There was an error: " + error);
				    	}
				    }
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		            System.out.println("Register user error: " + ex.getMessage());
		            success = false;
		    	}
				
				final boolean returnSuccess = success;
				final String returnUserID = userId;
				Gdx.app.postRunnable(new Runnable() {
				    @Override
				    public void run() {
				    	screen.registerGuestResult(returnSuccess, returnUserID);
				    }
				});
			 }
		}).start();
	}
	
	/**
	 * Forwards the caller's prebuilt JSON unchanged and returns only success and an error message.
	 * The default "Error contacting server" reaches the callback when the request or parse throws,
	 * or when the reply has neither key.
	 */
	public static void registerUser(final String jsonString, final RegisterMenu screen){
		new Thread(new Runnable() {
			 @Override
			 public void run() {
				boolean success = false;
				String error = "Error contacting server";
					
				try {
		            String json = Request.post(SERVER + "Dominate/User/RegisterUser", jsonString);
								
					JSONParser parser = new JSONParser();
			        JSONObject jsonObject = (JSONObject) parser.parse(json);
			        // response is {userId: ""} on success or {error: ""} on failure
			        
			        if (jsonObject.containsKey("userId")) {
				       	String userId = String.valueOf(jsonObject.get("userId"));
				       	success = true;
				        if (jsonObject.containsKey("error")) {
							error = (String) jsonObject.get("error");
							success = false;
							System.out.println("error tag present. there was an error: " + error);
				        }
				    } else { // there was a json error
				    	if (jsonObject.containsKey("error")) {
				    		error = (String) jsonObject.get("error");
				    		success = false;
				    		System.out.println("error tag present. there was an error: " + error);
				    	}
				    }
		        } catch (Exception ex) {
		            ex.printStackTrace();
		            System.out.println("Register user error: " + ex.getMessage());
		            success = false;
		    	}
				
				final boolean returnSuccess = success;
				final String returnError = error;
				Gdx.app.postRunnable(new Runnable() {
				    @Override
				    public void run() {
				    	screen.registerResult(returnSuccess, returnError);
				    }
				});
			 }
		}).start();
	}
	
	/**
	 * The error key is checked before userId, so a reply carrying both counts as a failure. A
	 * successful login hands the userId to loginResult but sets neither LoggedIn nor
	 * DominateGame.userID here.
	 */
	public static void login(final String jsonString, final LoginMenu screen){
		new Thread(new Runnable() {
			 @Override
			 public void run() {
				boolean success = false;
				String error = "Error contacting server";
				String userId = "";
				try {
		            String json = Request.post(SERVER + "Dominate/User/LoginUser", jsonString);
								
					JSONParser parser = new JSONParser();
			        JSONObject jsonObject = (JSONObject) parser.parse(json);
			         
						
			        if (jsonObject.containsKey("error")) {
			        	// error with server or password incorrect
						error = String.valueOf(jsonObject.get("error"));
						success = false;
			        } else if (jsonObject.containsKey("userId")) {
			        	// login successful!
			        	success = true;
			        	error = "No error";
			        	userId = String.valueOf(jsonObject.get("userId"));
			        } 
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		            System.out.println("Register user error: " + ex.getMessage());
		            success = false;
		    	}
				
				final boolean returnSuccess = success;
				final String returnUserId = userId;
				final String returnError = error;
				Gdx.app.postRunnable(new Runnable() {
				    @Override
				    public void run() {
				    	screen.loginResult(returnUserId, returnSuccess, returnError);
				    }
				});
			 }
		}).start();
	}	
}
