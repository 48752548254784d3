/*
 * Runs one match between two players on a square board, local (human versus human or versus CPU)
 * or online, and draws it on a scene2d stage. The screen loop in render turns touches into board
 * moves, runs CPU moves after a delay, and passes each finished move to endMove, which updates
 * scores, sends online moves and hands the turn over. Network callbacks (createResult,
 * playerJoined, networkPlayerMove, moveSendResult) fill in the opponent and the board for online
 * games. When a player has no moves left, doGameOver scores the match and shows the end popup, and
 * render then fills the remaining squares for the other player.
 */
package com.dorronor.dominate.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.dorronor.dominate.Board;
import com.dorronor.dominate.Controls.ConfirmationPopup;
import com.dorronor.dominate.Controls.Popup;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.GridSquare;
import com.dorronor.dominate.Network;
import com.dorronor.dominate.Player;
import com.dorronor.dominate.Util;

import java.util.Random;

public class MainGame implements Screen
{
	//*******************************************************
	//Constants
	//*******************************************************
	private static final int PLAYER_COUNT = 2;
	/**
	 * The float cast keeps the virtual width-to-height ratio from being cut by integer division;
	 * resize compares the window's ratio against it.
	 */
	private static final float ASPECT_RATIO = (float)DominateGame.VIRTUAL_WIDTH / DominateGame.VIRTUAL_HEIGHT;
	
	/**
	 * Stays null until createResult stores the id the network returns; local games keep it null
	 * and still pass it to touchBoard and logoutGuest.
	 */
	private String mGameId = null;

	//*******************************************************
	//Members
	//*******************************************************
	private DominateGame mGame;
	/**
	 * Assigned only in resize, so resize must run before render or printDebugPosition, which both
	 * read it.
	 */
	private Rectangle mViewport;
	private Camera mCamera;
	private int mWidth;
	private int mHeight;
	private Stage mStage;

	private Orientation mOrientation;

	private Board mBoard;
	/**
	 * Index 0 is player 1 and index 1 is player 2; either slot can be replaced when an online
	 * opponent is known.
	 */
	private Player[] mPlayers = new Player[PLAYER_COUNT];
	/**
	 * Index into mPlayers of the player whose turn it is, always wrapped back to 0 on reaching
	 * PLAYER_COUNT.
	 */
	private int mCurrentPlayer = 0;
	private boolean mGameOver = false;
	private boolean mLocalGame = true;
	/**
	 * Shared timer in seconds: it counts toward the CPU move delay during play and toward the 0.25
	 * s square-fill step after the game ends.
	 */
	private float mCPUWaitedTime = 0;
	/**
	 * Seconds a CPU player waits before moving; random-timing mode replaces it after each CPU
	 * move.
	 */
	private float mMoveDelayTime = 1;
	/**
	 * Consecutive failed sends of the current move, reset by endMove before each new send.
	 */
	private int mRetryCount = 0;
	private Difficulty mDifficulty = Difficulty.EASY;
	/**
	 * Set when a network opponent is replaced by the CPU, so its timing and difficulty vary per
	 * move.
	 */
	private boolean mRandomTime = false;
	private Random mRandom = new Random();

	private Popup mWaitingForPlayerPopup;
	private Popup mNetworkProblemPopup;
	private Popup mEndGamePopup;
	private ConfirmationPopup mLeaveGamePopup;
	private Texture mEndGameTexture;

	// UI elements
	private Label mP1Score;
	private Label mP2Score;
	private Label mP1MoveMessage;
	private Label mP2MoveMessage;
	private Label mDebug;
	
	private enum Orientation
	{
		Landscape, Portrait
	}
	
	/**
	 * Only two levels; getValue gives 0 for EASY and 1 for HARD.
	 */
	public enum Difficulty
	{
		EASY(0), HARD(1);
		
		private final int value;
		
		Difficulty(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return value;
		}
	}
	
	//*******************************************************
	//Constructor
	//*******************************************************
	public MainGame(DominateGame game, int playerCount, boolean local, String board, Difficulty difficulty)
	{
		//Initialize ads
		DominateGame.AdControl.load();
		
		mDifficulty = difficulty;

		// Each player gets its own sound, played whenever that player moves.
		Sound Player1Sound = Gdx.audio.newSound( Gdx.files.internal("data/Player1.mp3"));
		Sound Player2Sound = Gdx.audio.newSound( Gdx.files.internal("data/Player2.mp3"));

		mGame = game;

		//Init globals
		mCamera = new OrthographicCamera(DominateGame.VIRTUAL_WIDTH , DominateGame.VIRTUAL_HEIGHT );
		mWidth = DominateGame.VIRTUAL_WIDTH;
		mHeight = DominateGame.VIRTUAL_HEIGHT;

		// The stage uses the virtual size and the centred orthographic camera, so stage
		// coordinates have (0,0) at the middle of the virtual screen.
		mStage = new Stage(mWidth, mHeight, true);
		mStage.setCamera(mCamera);
		
		// Catching the back key keeps it from leaving the app directly; render shows the
		// leave-game popup instead.
		Gdx.input.setInputProcessor(mStage);
		Gdx.input.setCatchBackKey(true);
		
		//Create Players
		mPlayers[0] = new Player(1, "P1", Player1Sound);
		
		// Colour-blind mode swaps in the "B1" and "C1" tile regions for the regular "B" and "C".
		if(DominateGame.SaveControl.isColorBlindMode())
		{
			mPlayers[0].setTile(DominateGame.TexAtlas.findRegion("B1"));
		}
		else
		{
			mPlayers[0].setTile(DominateGame.TexAtlas.findRegion("B"));
		}
		
		// With one player, slot 1 is a CPU; online games later replace this slot in playerJoined
		// or createResult.
		if(playerCount == 1)
		{
			mPlayers[1] = new Player(2, "CPU", Player2Sound);
			mPlayers[1].makeCPU();
		}
		else
		{
			mPlayers[1] = new Player(2, "P2", Player2Sound);
		}
		
		if(DominateGame.SaveControl.isColorBlindMode())
		{
			mPlayers[1].setTile(DominateGame.TexAtlas.findRegion("C1"));
		}
		else
		{
			mPlayers[1].setTile(DominateGame.TexAtlas.findRegion("C"));
		}
		
		//Create UI
		if (mWidth > mHeight)
		{
			// The board takes 95% of the shorter virtual side and is offset by half its size,
			// which centres it on the camera origin.
			int boardSize = (int) (mHeight * .95);
			mOrientation = Orientation.Landscape;
			
			int xPos = (int) (-boardSize * .5);
			int yPos = (int) (-boardSize * .5);
			
			mBoard = new Board( 10, boardSize, xPos, yPos);
		}
		else
		{
			int boardSize = (int) (mWidth * .95);
			mOrientation = Orientation.Portrait;
			
			int xPos = (int) (-boardSize * .5);
			int yPos = (int) (-boardSize * .5);
			
			mBoard = new Board(10, boardSize, xPos, yPos);
		}
		mStage.addActor(mBoard.getGroup());
		
		// CreateUI runs before mLocalGame is assigned below, so it sees the field's initial true;
		// online games get their move texts set again in createResult.
		CreateUI();
		
		if(local)
		{
			mP1MoveMessage.setVisible(true);
			mP2MoveMessage.setVisible(false);
			
			mLocalGame = true;
			mBoard.loadBoard(board, mPlayers);
		}
		else
		{
			mLocalGame = false;
			
			// Picks a board number from 1 to Board.BOARDCOUNT inclusive.
			int boardNumber = mRandom.nextInt(Board.BOARDCOUNT) + 1;
			
			mWaitingForPlayerPopup = new Popup("Creating game...", 40);
			mStage.addActor(mWaitingForPlayerPopup);
			
			// Online games load no board here; it is loaded once createResult or playerJoined
			// learns who the opponent is.
			Network.startNewGame(this, "Board" + boardNumber);
		}
	}
	
	/**
	 * Builds the score, name and turn labels plus the leave-game popup; it needs mBoard and
	 * mPlayers set first, since it reads the board position and whether player 2 is a CPU.
	 */
	public void CreateUI()
	{
		LabelStyle lsSmall = new LabelStyle();
		lsSmall.font = Util.GetFont(24);
		lsSmall.fontColor = new Color(1f, 1f, 1f, 1f);
		
		LabelStyle lsLarge = new LabelStyle();
		lsLarge.font = Util.GetFont(48);
		lsLarge.fontColor = new Color(1f, 1f, 1f, 1f);
		
		//Create each player name first
		Label p1NameLabel = new Label("Player 1", lsSmall);
		// Each side column is half the stage width plus the board's x, which fills the space from
		// the screen edge to the board.
		p1NameLabel.setWidth(mWidth / 2 + mBoard.getX());
		p1NameLabel.setAlignment(Align.center);
		
		mP1Score = new Label("01", lsLarge);
		mP1Score.setWidth(mWidth / 2 + mBoard.getX());
		mP1Score.setAlignment(Align.center);
		
		Label p2NameLabel = new Label("Player 2", lsSmall);
		p2NameLabel.setWidth(mWidth / 2 + mBoard.getX());
		p2NameLabel.setAlignment(Align.center);
		p2NameLabel.setX(DominateGame.VIRTUAL_WIDTH - p2NameLabel.getWidth());
		
		mP2Score = new Label("01", lsLarge);
		mP2Score.setWidth(mWidth / 2 + mBoard.getX());
		mP2Score.setAlignment(Align.center);
		mP2Score.setX(DominateGame.VIRTUAL_WIDTH - p2NameLabel.getWidth());
		
		if(mLocalGame && !mPlayers[1].isCPU())
		{
			mP1MoveMessage = new Label("Player1\nMove", lsSmall);
			mP2MoveMessage = new Label("Player2\nMove", lsSmall);
		}
		else
		{
			mP1MoveMessage = new Label("Your\nMove", lsSmall);
			mP2MoveMessage = new Label("Opponents\nMove", lsSmall);
		}
		
		mP1MoveMessage.setWidth(mWidth / 2 + mBoard.getX());
		mP1MoveMessage.setAlignment(Align.center);
		mP2MoveMessage.setWidth(mWidth / 2 + mBoard.getX());
		mP2MoveMessage.setAlignment(Align.center);
		mP2MoveMessage.setX(DominateGame.VIRTUAL_WIDTH - p2NameLabel.getWidth());

		mDebug = new Label("x,y", lsSmall);
		
		if (mOrientation == Orientation.Landscape)
		{
			// Rows are stacked downward in steps of one score-label height: scores one height plus
			// 10 below the group's top, move messages four heights further down.
			int offsetAmount = (int) -mP1Score.getHeight();
			
			int yPosition = offsetAmount - 10;
			mP1Score.setY(yPosition);
			mP2Score.setY(yPosition);
			
			yPosition += offsetAmount * 4;
			mP1MoveMessage.setY(yPosition);
			mP2MoveMessage.setY(yPosition);
			
			p2NameLabel.setY(0);
			yPosition += offsetAmount;
			
			mDebug.setY(yPosition);

			Group gameInfo = new Group();
			gameInfo.addActor(p1NameLabel);
			gameInfo.addActor(p2NameLabel);
			gameInfo.addActor(mP1Score);
			gameInfo.addActor(mP2Score);

			gameInfo.addActor(mP1MoveMessage);
			gameInfo.addActor(mP2MoveMessage);
			// The group is placed at the top-left corner of the centred stage with a 2-unit
			// margin.
			gameInfo.setX(-mWidth/2+2);
			gameInfo.setY(mHeight/2 - mP1Score.getHeight() - 2);
			mStage.addActor(gameInfo);
		}

		// Confirming logs out of the online game, closes the network, shows an ad and returns to
		// the menu; cancelling only removes the popup.
		mLeaveGamePopup = new ConfirmationPopup("Leave Game?", new ClickListener() 
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				Network.logoutGuest(mGameId);
				Network.Close = true;
				DominateGame.AdControl.show();
				mGame.setMainMenuScreen();
			}
		}, 
		new ClickListener() 
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				mLeaveGamePopup.remove();
			}
		});
	}
	
	/**
	 * Maps the pointer to stage coordinates and, if it is over a grid square, writes that square's
	 * grid coordinates into mDebug.
	 */
	public void printDebugPosition()
	{
		Vector3 debugVec = new Vector3(0, 0, 0);
		// Unprojecting with the letterbox viewport turns window pixels into the camera's centred
		// virtual coordinates.
		mCamera.unproject(debugVec.set(Gdx.input.getX(), Gdx.input.getY(), 0), mViewport.x, mViewport.y,
				mViewport.width, mViewport.height);

		Actor debugActor = mStage.hit(debugVec.x, debugVec.y, true);
		
		if(debugActor instanceof GridSquare)
		{
			GridSquare square = (GridSquare)debugActor;
			
			mDebug.setText(square.xPos() + "," + square.yPos());
		}
	}
	
	//*******************************************************
	//Overriden methods
	//*******************************************************
	@Override
	public void render(float delta)
	{
		// While the key is held the popup is added every frame; scene2d moves an actor that
		// already has a parent instead of adding it twice.
		if(Gdx.input.isKeyPressed(Keys.BACK))
		{
			mStage.addActor(mLeaveGamePopup);
		}
		
		Gdx.gl.glViewport((int) mViewport.x, (int) mViewport.y, (int) mViewport.width,
				(int) mViewport.height);
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Touches are ignored after the game ends and while it is the network opponent's turn.
		if(Gdx.input.justTouched() && !mGameOver && !mPlayers[mCurrentPlayer].isNetworkPlayer())
		{
			Vector3 touch = new Vector3(0, 0, 0);
			mCamera.unproject(touch.set(Gdx.input.getX(), Gdx.input.getY(), 0), mViewport.x, mViewport.y,
					mViewport.width, mViewport.height);

			// Passing true limits the hit test to touchable actors.
			Actor a = mStage.hit(touch.x, touch.y, true);
			
			if(a instanceof GridSquare)
			{
				GridSquare touched = (GridSquare)a;
				touched.fire(new Event());
				
				// touchBoard returning true ends the turn; networkPlayerMove shows that a move is
				// made by touching a source and then a destination square.
				if(mBoard.touchBoard(mGameId, mPlayers[mCurrentPlayer], touched.xPos(), touched.yPos()))
				{   //Move was valid, play sound for player and re-render
					mPlayers[mCurrentPlayer].playSound();
					endMove();
				}
			}
		}
		
		if(mPlayers[mCurrentPlayer].isCPU() && !mGameOver)
		{
			// The CPU moves only after mMoveDelayTime seconds of frames have passed on its turn.
			mCPUWaitedTime += delta;
			
			if(mCPUWaitedTime >= mMoveDelayTime)
			{
				if(mRandomTime)
				{
					// nextInt(40) / 10f + 1 gives delays from 1.0 to 4.9 seconds, for example 23
					// gives 3.3; the new delay and the coin-flip difficulty apply to this move's
					// difficulty and the next wait.
					mMoveDelayTime = mRandom.nextInt(40) / 10f + 1;
					
					if(mRandom.nextBoolean())
					{
						mDifficulty = Difficulty.EASY;
					}
					else
					{
						mDifficulty = Difficulty.HARD;
					}
				}
				mBoard.CPUMove(mPlayers[mCurrentPlayer], mDifficulty);
				mPlayers[mCurrentPlayer].playSound();
				mCPUWaitedTime = 0;
				
				endMove();
			}
		}
		
		// After game over, one empty square is filled every 0.25 s for the current player, the one
		// doGameOver credited with the remaining squares.
		if(mGameOver)
		{
			mCPUWaitedTime += delta;
			
			if(mCPUWaitedTime >= .25f)
			{
				if(mBoard.fillNextEmptySquare(mPlayers[mCurrentPlayer]))
				{
					mPlayers[mCurrentPlayer].playSound();
				}
				mCPUWaitedTime = 0;
			}
		}
		
		//Render board
		mStage.act(delta);
		mStage.draw();
	}
	
	/**
	 * Called from endMove once the player to move has none; that player's turn is passed back to
	 * the opponent, who is credited with every remaining square, and the end popup is built.
	 */
	public void doGameOver()
	{
		//Figure out who wins based on points
		mCurrentPlayer++;
		// Passing the turn makes the player who still has moves current. Example: P2 cannot move
		// with P1 on 30, P2 on 25 and 10 squares empty, so the index goes from 1 to 0 and P1
		// scores 40.
		if(mCurrentPlayer == PLAYER_COUNT)
		{
			mCurrentPlayer = 0;
		}
		
		int p1Score = mBoard.countTiles(mPlayers[0].getId());
		int p2Score = mBoard.countTiles(mPlayers[1].getId());
		
		if(mCurrentPlayer == 0)
		{
			p1Score += mBoard.remainingSquares();
		}
		else if(mCurrentPlayer == 1)
		{
			p2Score += mBoard.remainingSquares();
		}
	
		// "%02d" pads to two digits, so 7 shows as "07".
		mP1Score.setText(String.format("%02d", p1Score));
		mP2Score.setText(String.format("%02d", p2Score));
		
		String endMessage;
		
		if(p1Score == p2Score)
		{
			endMessage = "Tie Game!";
		}
		else
		{
			if(mLocalGame)
			{   //Both players are controlled by the same device
				if(p1Score > p2Score)
				{   //Player 1 wins, if cpu then say "you"
					endMessage = "You Win!";
					if(!mPlayers[0].isCPU() && !mPlayers[1].isCPU())
					{   //2 player local game
						endMessage = "Player 1 wins!";
					}
				}
				else
				{   //Player 2 wins, if cpu then say "you"
					endMessage = "You Lose!";
					if(!mPlayers[0].isCPU() && !mPlayers[1].isCPU())
					{   //2 player local game
						endMessage = "Player 2 wins!";
					}
				}
			}
			else
			{   //This is an online match
				// On this device the local player is whichever slot is neither CPU nor network;
				// slot 0 is checked and slot 1 is assumed otherwise.
				if(!mPlayers[0].isCPU() && !mPlayers[0].isNetworkPlayer())
				{   //I am player 1, based on score who won
					if(p1Score > p2Score)
					{   //Player 1 wins
						endMessage = "You Win!";
					}
					else
					{   //Player 2 wins
						endMessage = "You Lose!";
					}
				}
				else
				{   //I am player 2, based on score who won
					if(p1Score < p2Score)
					{   //Player 2 wins
						endMessage = "You Win!";
					}
					else
					{   //Player 1 wins
						endMessage = "You Lose!";
					}
				}
			}
		}
	
		Group g = new Group();

		TextButtonStyle buttonStyle = new TextButtonStyle();
		buttonStyle.font = Util.GetFont(50);
		buttonStyle.fontColor = new Color(0f,0f,0f,1f);
		TextButton menuButton = new TextButton("Return to Menu", buttonStyle);
		menuButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				DominateGame.AdControl.show();
				Network.Close = true;
				mGame.setMainMenuScreen();
			}
		});
		
		// The final count for player 1 is copied into a final local so the submit listener can
		// read it.
		final int captured = p1Score;
		
		Image submitScoreButton = new Image(DominateGame.TexAtlas.findRegion("submitScore"));
		submitScoreButton.setWidth(160);
		submitScoreButton.setHeight(54);
		submitScoreButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
 				// The submitted score is captured squares times 100 minus player 1's move count,
 				// for example 40 squares in 25 moves gives 3975.
 				DominateGame.PlayServiceControl.submitScore((captured * 100) - mPlayers[0].getMoveCount(), mBoard.getBoardName(), mDifficulty);
			}
		});
		
		Table table = new Table();
		
		mEndGameTexture = new Texture(Gdx.files.internal("textures/popup.png"));
		NinePatch n = new NinePatch(mEndGameTexture, 8, 8, 8, 8);
		table.setBackground(new NinePatchDrawable(n));

		LabelStyle ls = new LabelStyle();
		ls.font = Util.GetFont(50);
		ls.fontColor = new Color(0f,0f,0f,1f);
		Label message = new Label(endMessage, ls);
		table.add(message);
		table.row();
		// The score breakdown and submit button appear only in a local game against the CPU.
		if(mLocalGame && mPlayers[1].isCPU())
		{
			TextButtonStyle scoreButtonStyle = new TextButtonStyle();
			scoreButtonStyle.font = Util.GetFont(30);
			scoreButtonStyle.fontColor = new Color(0f,0f,0f,1f);
			TextButton scoreLabel = new TextButton("Final Score\n(Squares Captured * 100) - (Number of Moves)\n=(" + 
					captured + "*100) - (" + mPlayers[0].getMoveCount() + ")\n= " + (captured * 100 - mPlayers[0].getMoveCount()), scoreButtonStyle);
			table.add(scoreLabel);
			table.row();
			table.add(submitScoreButton);
			table.row();
			table.add(menuButton);
			
			// Sizes are set by hand from the child widgets, with 50 units of horizontal padding.
			table.setWidth(scoreLabel.getWidth() + 50);
			table.setHeight(message.getHeight() + scoreLabel.getHeight() + menuButton.getHeight() + 180);
		}
		else
		{
			table.add(menuButton);
			table.setWidth(Math.max(message.getWidth(), menuButton.getWidth()) + 50);
			table.setHeight(message.getHeight() + menuButton.getHeight() + 20);
		}
		// Offsetting by half the table size centres the popup on the stage origin.
		g.setX(-table.getWidth() / 2);
		g.setY(-table.getHeight() / 2);
		g.addActor(table);
		mStage.addActor(g);
		
		// Online games report both scores; local wins against the CPU record the board as
		// completed at the current difficulty.
		if(!mLocalGame)
		{   //Send end game packet to cloud
			Network.endGame(this, mGameId, p1Score, p2Score);
		}
		else
		{   //If the human player beat the CPU mark complete
			if(mPlayers[1].isCPU() && p1Score > p2Score)
			{   //Human player beat the board
				DominateGame.SaveControl.saveBoardComplete(mBoard.getBoardName(), mDifficulty);
			}
		}
		
		mGameOver = true;        
	}
	
	/**
	 * Finishes the current player's turn: counts the move, refreshes scores, sends online moves,
	 * passes the turn and checks whether the new player can move.
	 */
	public void endMove()
	{
		mPlayers[mCurrentPlayer].countMove();

		int p1Score = mBoard.countTiles(mPlayers[0].getId());
		int p2Score = mBoard.countTiles(mPlayers[1].getId());
		
		mP1Score.setText(String.format("%02d", p1Score));
		mP2Score.setText(String.format("%02d", p2Score));
		
		if(!mLocalGame)
		{
			// Only moves made by the local human are sent, and only when one of the two slots is a
			// network player.
			if(!mPlayers[mCurrentPlayer].isNetworkPlayer() && !mPlayers[mCurrentPlayer].isCPU() && (mPlayers[0].isNetworkPlayer() || mPlayers[1].isNetworkPlayer()))
			{   //If not network player send current move to service
				//Also make sure AI was not playing for me
				//And make sure one of the players is a network player
				mRetryCount = 0;
				Network.sendMove(this, mGameId, mBoard.getLastMove());
			}
		}

		// Turn passes from 0 to 1 and wraps from 1 back to 0, with the turn labels following.
		mCurrentPlayer++;
		if(mCurrentPlayer == PLAYER_COUNT)
		{   //First player turn again
			mCurrentPlayer = 0;

			mP1MoveMessage.setVisible(true);
			mP2MoveMessage.setVisible(false);
		}
		else
		{   //Second player turn
			mP1MoveMessage.setVisible(false);
			mP2MoveMessage.setVisible(true);
		}
		
		// Running out of moves ends the game at once; otherwise a network opponent's move is
		// requested and arrives through networkPlayerMove.
		if(!mBoard.playerMovesAvailable(mPlayers[mCurrentPlayer].getId()))
		{   //Current player has no moves left, game ends
			doGameOver();
		}
		else if(mPlayers[mCurrentPlayer].isNetworkPlayer())
		{   //Wait for other player move
			Network.getOpponentMove(this, mGameId);
		}
	}
	
	/**
	 * Receives the opponent's move as source and destination grid coordinates, or a disconnect
	 * flag.
	 */
	public void networkPlayerMove(int sourceX, int sourceY, int destinationX, int destinationY, boolean opponentDisconnect)
	{
		if(mWaitingForPlayerPopup != null)
		{
			mWaitingForPlayerPopup.remove();
		}
		
		// A disconnected opponent becomes a CPU with random timing, and a CPU move is made
		// straight away for this turn.
		if(opponentDisconnect)
		{   //Other player has disconnected, load cpu
			mPlayers[mCurrentPlayer].makeCPU();
			mRandomTime = true;
			mBoard.CPUMove(mPlayers[mCurrentPlayer], mDifficulty);
			mPlayers[mCurrentPlayer].playSound();
			
			endMove();
		}
		else
		{   //Other player has moved, make move, touch source then destination gridsquares
			mPlayers[mCurrentPlayer].playSound();
			
			// The source touch's result is not checked; only a successful destination touch
			// completes the move.
			mBoard.touchBoard(mGameId, mPlayers[mCurrentPlayer], sourceX, sourceY);
			
			if(mBoard.touchBoard(mGameId, mPlayers[mCurrentPlayer], destinationX, destinationY))
			{
				endMove();
			}
			else
			{   //Invalid move received, load CPU to finish game
				// A move the board rejects is handled like a disconnect: the opponent becomes a
				// CPU and plays this turn.
				mPlayers[mCurrentPlayer].makeCPU();
				mRandomTime = true;
				mBoard.CPUMove(mPlayers[mCurrentPlayer], mDifficulty);
				mPlayers[mCurrentPlayer].playSound();
				endMove();
			}
		}
	}
	
	//*******************************************************
	//Event result methods
	//*******************************************************
	public void playerJoined(final String otherPlayer, final String board, boolean returnSuccess, String returnError)
	{
		// A null opponent with a failed return is a connection error, and the only way on is back
		// to the menu.
		if(otherPlayer == null && !returnSuccess)
		{
			mEndGamePopup = new Popup(null, "Network error. Connection failed", 60, new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					DominateGame.AdControl.show();
					Network.Close = true;
					mGame.setMainMenuScreen();
				}
			});
			mStage.addActor(mEndGamePopup);
		}
		else
		{
			mP1MoveMessage.setVisible(true);
			mP2MoveMessage.setVisible(false);
			// This relies on mWaitingForPlayerPopup existing, as createResult creates it before
			// calling checkForSecondPlayer.
			mWaitingForPlayerPopup.clear();
			mWaitingForPlayerPopup.remove();
			
			mPlayers[1].dispose();
			
			Sound Player2Sound = Gdx.audio.newSound( Gdx.files.internal("data/Player2.mp3"));
			mPlayers[1] = new Player(2, otherPlayer, Player2Sound);
			
			if(DominateGame.SaveControl.isColorBlindMode())
			{
				mPlayers[1].setTile(DominateGame.TexAtlas.findRegion("C1"));
			}
			else
			{
				mPlayers[1].setTile(DominateGame.TexAtlas.findRegion("C"));
			}
			
			mPlayers[1].makeNetworkPlayer();
			
			// A null opponent with a successful return means no one joined: the network game is
			// closed with scores of -1 and slot 2 plays as a CPU.
			if(otherPlayer == null && returnSuccess)
			{
				Network.logoutGuest(mGameId);
				Network.endGame(this, mGameId, -1, -1);
				mPlayers[1].makeCPU();
				mRandomTime = true;
			}
			mPlayers[1].playSound();
			
			mBoard.loadBoard(board, mPlayers);
		}
	}
	
	/**
	 * Handles the answer to startNewGame; a null opponent means this device created the game and
	 * waits as player 1, otherwise it joined as player 2.
	 */
	public void createResult(final String otherPlayer, boolean returnSuccess, String returnError, final String board, String gameId)
	{
		mGameId = gameId;
		if(mWaitingForPlayerPopup != null)
		{
			mWaitingForPlayerPopup.clear();
			mWaitingForPlayerPopup.remove();
		}

		// Both turn labels stay hidden until playerJoined reports the second player.
		if(otherPlayer == null)
		{
			mP1MoveMessage.setText("Your\nMove");
			mP2MoveMessage.setText("Opponents\nMove");
			
			mP1MoveMessage.setVisible(false);
			mP2MoveMessage.setVisible(false);
			
			mWaitingForPlayerPopup = new Popup("Waiting for other player...", 40);
			mStage.addActor(mWaitingForPlayerPopup);
			Network.checkForSecondPlayer(this, mGameId, board);
		}
		else
		{
			// As player 2, the texts are swapped so "Opponents Move" sits on the player 1 side,
			// which moves first.
			mP1MoveMessage.setText("Opponents\nMove");
			mP2MoveMessage.setText("Your\nMove");
			
			mP1MoveMessage.setVisible(true);
			mP2MoveMessage.setVisible(false);
			
			mPlayers[0].dispose();
			
			Sound Player1Sound = Gdx.audio.newSound(Gdx.files.internal("data/Player1.mp3"));
			mPlayers[0] = new Player(1, otherPlayer, Player1Sound);
			mPlayers[0].playSound();
			
			if(DominateGame.SaveControl.isColorBlindMode())
			{
				mPlayers[0].setTile(DominateGame.TexAtlas.findRegion("B1"));
			}
			else
			{
				mPlayers[0].setTile(DominateGame.TexAtlas.findRegion("B"));
			}
			
			mPlayers[0].makeNetworkPlayer();
			
			mBoard.loadBoard(board, mPlayers);
			mWaitingForPlayerPopup = new Popup("Opponent moves first. Waiting for move...", 40);
			mStage.addActor(mWaitingForPlayerPopup);

			Network.getOpponentMove(this, mGameId);
		}
	}
	
	/**
	 * Handles the result of sending a move: failures are retried, and success removes any retry
	 * popup.
	 */
	public void moveSendResult(boolean result)
	{
		if(!result)
		{
			mRetryCount++;
			// Ten failures in a row are retried; the eleventh shows the error popup and offers
			// only the way back to the menu.
			if(mRetryCount > 10)
			{
				if(mNetworkProblemPopup != null)
				{
					mNetworkProblemPopup.remove();
				}
				mEndGamePopup = new Popup(null, "Network error. Could not send move", 60, new ClickListener()
				{
					@Override
					public void clicked(InputEvent event, float x, float y)
					{
						DominateGame.AdControl.show();
						Network.Close = true;
						mGame.setMainMenuScreen();
					}
				});
				mStage.addActor(mEndGamePopup);
			}
			else
			{
				if(mNetworkProblemPopup == null)
				{
					mNetworkProblemPopup = new Popup("Couldn't send move. Retrying...", 40);
					mStage.addActor(mNetworkProblemPopup);
				}

				// No resend once Network.Close has been set by leaving the game.
				if(!Network.Close)
				{
					Network.sendMove(this, mGameId, mBoard.getLastMove());
				}
			}
		}
		else if (mNetworkProblemPopup != null) 
		{
			mNetworkProblemPopup.clear();
			mNetworkProblemPopup.remove();
			mNetworkProblemPopup = null;
		}
	}
	
	public void endGameResult(boolean result) 
	{
		
	}

	//*******************************************************
	//Overriden methods
	//*******************************************************
	@Override
	public void resize(int width, int height)
	{
		// Scales the virtual screen to fit the window while keeping its aspect ratio and centres
		// it with equal bars.
		float aspectRatio = (float)width/height;
		float scale;
		Vector2 crop = new Vector2(0f, 0f);
		// A window wider than the virtual ratio is scaled by height and the spare width is split
		// into left and right bars; a taller window is scaled by width with top and bottom bars.
		if(aspectRatio > ASPECT_RATIO)
		{
			scale = (float)height / DominateGame.VIRTUAL_HEIGHT;
			crop.x = (width - DominateGame.VIRTUAL_WIDTH * scale)/2f;
		}
		else if(aspectRatio < ASPECT_RATIO)
		{
			scale = (float)width / DominateGame.VIRTUAL_WIDTH;
			crop.y = (height - DominateGame.VIRTUAL_HEIGHT * scale)/2f;
		}
		else
		{
			scale = (float)width / DominateGame.VIRTUAL_WIDTH;
		}
		float w = DominateGame.VIRTUAL_WIDTH * scale;
		float h = DominateGame.VIRTUAL_HEIGHT * scale;
		// The rectangle is used both as the GL viewport and for unprojecting touches, so drawing
		// and hit tests line up.
		mViewport = new Rectangle(crop.x, crop.y, w, h);
	}

	
	@Override
	public void show() 
	{
	}

	@Override
	public void hide() 
	{
	}

	@Override
	public void pause() 
	{
	}

	@Override
	public void resume() 
	{
	}

	/**
	 * Frees both players, the stage and, when doGameOver has created it, the end-game texture.
	 */
	@Override
	public void dispose() 
	{
		mPlayers[0].dispose();
		mPlayers[1].dispose();
		mStage.dispose();
		if(mEndGameTexture != null)
		{
			mEndGameTexture.dispose();
		}
	}
}
