/*
 * Main menu: a title, a column of navigation buttons and a sign-in image, drawn on a virtual
 * resolution that resize letterboxes into the window. Each button's listener either asks
 * DominateGame to switch screens or calls PlayServiceControl or Tools for leaderboards,
 * achievements, sign in or out, and the store page. mSignedin caches which sign-in image is
 * showing; render compares it with PlayServiceControl each frame and swaps the image when the
 * sign-in state changes, since a click only starts logon or logoff. The Android back key exits the
 * app from here.
 */
package com.dorronor.dominate.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Util;

/**
 * The Main Menu
 */
public class MainMenu implements Screen {
	
    private float ASPECT_RATIO;

    /**
     * Which image the sign-in button shows: true means signout. Kept apart from PlayServiceControl
     * so render can detect a change.
     */
    private boolean mSignedin = false;
    
    private DominateGame mGame;
    private Camera mCamera;
    private Stage mStage;
    
    private int mWidth;
    private int mHeight;
    /**
     * Letterboxed viewport in window pixels, set in resize and applied at the start of every
     * render.
     */
    private Rectangle mViewport;
    
    private Label mTitle;
    private Image mSigninButton;
    private TextButton mCreateGameButton;
    private TextButton mInstructionsButton;
    private TextButton mLeaderboardsButton;
    private TextButton mAchievementsButton;
    private TextButton mSettingsButton;
    private TextButton mRateButton;
    private TextButton mLoginButton;
    
    public MainMenu(DominateGame game)
    {
    	ASPECT_RATIO = (float) DominateGame.VIRTUAL_WIDTH / DominateGame.VIRTUAL_HEIGHT;
		
    	mGame = game;
		
		mCamera = new OrthographicCamera(DominateGame.VIRTUAL_WIDTH, DominateGame.VIRTUAL_HEIGHT);

		mWidth = DominateGame.VIRTUAL_WIDTH;
		mHeight = DominateGame.VIRTUAL_HEIGHT;
		mStage = new Stage(mWidth, mHeight, true);
		
		Gdx.input.setInputProcessor(mStage);
		Gdx.input.setCatchBackKey(true);
		// Replacing the stage camera with one that was never moved puts the origin at the centre
		// of the view, which the -width/2 and height/2 positions below rely on.
		mStage.setCamera(mCamera);
		
		setupLayout();
		setupListeners();
    }
    
    //Setup the widgets
  	private void setupLayout()
  	{
  		Label.LabelStyle ls = new Label.LabelStyle();
  		ls.font = Util.GetFont(60);
		ls.fontColor = new Color(1,1,1,1); //Pure white
  		mTitle = new Label("DOMINATE", ls);
  		// Spanning the full virtual width from the left edge with centred alignment puts the title
  		// text in the middle; its top touches the top edge because y is the top minus its own
  		// height.
  		mTitle.setWidth(DominateGame.VIRTUAL_WIDTH);
        mTitle.setX(-DominateGame.VIRTUAL_WIDTH/2);
        mTitle.setY(DominateGame.VIRTUAL_HEIGHT/2 - mTitle.getHeight());
        mTitle.setAlignment(Align.center);

        mStage.addActor(mTitle);

    //Create the buttons
    TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
    buttonStyle.font = Util.GetFont(42);
    
    mCreateGameButton = new TextButton("Play", buttonStyle);
    mInstructionsButton = new TextButton("How To Play", buttonStyle);
    mLeaderboardsButton = new TextButton("Leaderboards", buttonStyle);
    mAchievementsButton = new TextButton("Achievements", buttonStyle);
    mSettingsButton = new TextButton("Settings", buttonStyle);
    mRateButton = new TextButton("Rate This App", buttonStyle);
    mLoginButton = new TextButton("Login", buttonStyle);

		//Put everything onto a table
		Table table = new Table();

		table.add(mCreateGameButton);
		table.row();
		table.add(mInstructionsButton);
		table.row();
		table.add(mLeaderboardsButton);
		table.row();
    table.add(mAchievementsButton);
    table.row();
    table.add(mSettingsButton);
    table.row();
    table.add(mRateButton);
    table.row();
    table.add(mLoginButton);
    mStage.addActor(table);

    //If we are logged in, show the logout button
		if(DominateGame.PlayServiceControl.isSignedIn())
		{
			mSigninButton = new Image(DominateGame.TexAtlas.findRegion("signout"));
			mSignedin = true;
		}
		else //Show the login button instead
		{
			mSigninButton = new Image(DominateGame.TexAtlas.findRegion("signin"));
			mSignedin = false;
		}
		
		mSigninButton.setHeight(54);
		mSigninButton.setWidth(160);
		// Bottom-right corner with a 10-unit margin: x = width/2 - 160 - 10 keeps the right edge
		// 10 in, and y = -height/2 + 10 lifts the bottom edge 10 up.
		mSigninButton.setX(DominateGame.VIRTUAL_WIDTH/2 - mSigninButton.getWidth() - 10);
		mSigninButton.setY(-DominateGame.VIRTUAL_HEIGHT/2 + 10);
  		mStage.addActor(mSigninButton);
  	}
  	
  	//Setup the listeners
  	private void setupListeners()
  	{
  		//Create button clicked. Load the create game screen
      mCreateGameButton.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              // Screen changes are requested from DominateGame rather than made here.
              mGame.setCreateGameScreen();
          }
      });

      //Instructions button clicked
      mInstructionsButton.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              mGame.setHowToPlayScreen();
          }
      });

      //Leaderboards button clicked
      mLeaderboardsButton.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              // Leaderboards and achievements are handed to PlayServiceControl.
              DominateGame.PlayServiceControl.showLeaderboards();
          }
      });

      //Achievements button
      mAchievementsButton.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              DominateGame.PlayServiceControl.showAchievements();
          }
      });

      //Settings button clicked
      mSettingsButton.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              mGame.setSettingsScreen();
          }
      });

      //Rate button clicked
      mRateButton.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              DominateGame.Tools.OpenPlayStore();
          }
      });

      //Login button clicked
      mLoginButton.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              mGame.setLoginScreen();
          }
      });

      //Sign in/out button clicked
      mSigninButton.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              //If we are logged in, logout. Otherwise, login
              if (DominateGame.PlayServiceControl.isSignedIn()) {
                  DominateGame.PlayServiceControl.logoff();
              } else {
                  DominateGame.PlayServiceControl.logon();
              }
          }
      });
  	}
    
	@Override
	public void render(float delta) 
	{
		Gdx.gl.glViewport((int) mViewport.x, (int) mViewport.y, (int) mViewport.width, (int) mViewport.height);
		
		Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		//Back pressed on Android
		if (Gdx.input.isKeyPressed(Keys.BACK))
		    Gdx.app.exit();

		//Update the signin image
		if(DominateGame.PlayServiceControl.isSignedIn() != mSignedin)
		{
			if(DominateGame.PlayServiceControl.isSignedIn())
			{
				mSigninButton.setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("signout")));
				mSignedin = true;
			}
			else
			{
				mSigninButton.setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("signin")));
				mSignedin = false;
			}
		}

		// Actions advance by the real frame time, capped at 1/30 s per frame.
		mStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1f / 30f));
		mStage.draw();
	}
	
	 @Override
	    public void resize(int width, int height) 
	    {
		 //Letterbox the virtual resolution into the real screen
	        float aspectRatio = (float)width/height;
	        float scale;
	        Vector2 crop = new Vector2(0f, 0f);
	 	
	        // Example: a 1000x2000 window with a 1000x800 virtual size has ratio 0.5 against 1.25,
	        // so the else-if branch runs: scale = 1000/1000 = 1, the content is 1000x800 and
	        // crop.y = (2000 - 800)/2 = 600 pixels of bar above and below.
	        if(aspectRatio > ASPECT_RATIO)
	        {
	            scale = (float)height/DominateGame.VIRTUAL_HEIGHT;
	            crop.x = (width - DominateGame.VIRTUAL_WIDTH*scale)/2f;
	            
	        }
	        else if(aspectRatio < ASPECT_RATIO)
	        {
	        	scale = (float)width/DominateGame.VIRTUAL_WIDTH;
	            crop.y = (height - DominateGame.VIRTUAL_HEIGHT*scale)/2f;
	        }
	        else
	        {
	            // Equal ratios need no bars, since the width and height scales agree.
	            scale = (float)width/DominateGame.VIRTUAL_WIDTH;
	        }
	 
	        float w = DominateGame.VIRTUAL_WIDTH*scale;
	        float h = DominateGame.VIRTUAL_HEIGHT*scale;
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

	@Override
	public void dispose() 
	{
		// The fonts and atlas regions used by this screen are not disposed here.
		mStage.dispose();
	}
}
