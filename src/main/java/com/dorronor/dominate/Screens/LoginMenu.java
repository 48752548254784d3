/*
 * Collects a username and password, sends them as JSON through Network.login, and waits for
 * loginResult to report the outcome. The constructor builds a table of fields and buttons on a
 * stage sized to the real screen rather than the virtual resolution, so no letterboxing is done
 * and resize is empty. mWaitingForServer is set when a request goes out and cleared only in
 * loginResult, which blocks duplicate logins in between. A successful result stores the user id in
 * DominateGame.userID and switches to the main menu; Register switches to the register screen.
 */
package com.dorronor.dominate.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Network;

import org.json.simple.JSONObject;

/**
 * The login screen
 */
public class LoginMenu implements Screen {
	
	private enum Orientation
	{
		Landscape,
		Portrait
	}
	
	private DominateGame mGame;
	private Camera mCamera;
	private Stage mStage;
	
	private int mWidth;
	private int mHeight;
	
	private TextField mUsernameTextBox;
	private Label mUsernameLabel;
	private TextField mPasswordTextBox;
	private Label mPasswordLabel;
	
	private Label mFeedbackLabel;
	
	private TextButton mLoginButton;
	private TextButton mRegisterButton;
	
	/**
	 * True from sending a request until loginResult runs; while set, Login clicks are ignored.
	 */
	private boolean mWaitingForServer = false;
	/**
	 * Holds this screen for the anonymous click listener, where 'this' would be the listener
	 * itself, so it can be handed to Network.login.
	 */
	private final LoginMenu mScreen;
	
	public LoginMenu(DominateGame game)
	{
		mScreen = this;
		mGame = game;
		
		mCamera = new OrthographicCamera(DominateGame.VIRTUAL_WIDTH, DominateGame.VIRTUAL_HEIGHT);
		
		//Use the actual screen resolution here so the UI isn't ridiculous
		mWidth = Gdx.graphics.getWidth();
		mHeight = Gdx.graphics.getHeight();
		mStage = new Stage(mWidth, mHeight, true);
		
		Gdx.input.setInputProcessor(mStage);
		Gdx.input.setCatchBackKey(true);
		mStage.setCamera(mCamera);
		
		setupLayout();
		setupListeners();
	}
	
	
	//Setup the widgets
	private void setupLayout()
	{
		// Three BitmapFonts are created in this method, one each for the text-field, label and
		// button styles; each style is shared by every widget of its kind, and dispose frees each
		// font once through one widget per style.
		TextField.TextFieldStyle tStyle = new TextField.TextFieldStyle();
		tStyle.fontColor = Color.GRAY;
		tStyle.font = new BitmapFont();
		
		//Username fields
		mUsernameTextBox = new TextField("", tStyle);
		mUsernameTextBox.setMessageText("------");
		Label.LabelStyle ls = new Label.LabelStyle();
		ls.font = new BitmapFont();
        ls.fontColor = new Color(1,1,1,1); //Pure white
		mUsernameLabel = new Label("Username:", ls);
		
		//Password fields
		mPasswordTextBox = new TextField("", tStyle);
		mPasswordTextBox.setMessageText("------");
		// Password mode shows '*' for each character while getText still returns the typed text
		// that goes into the request.
		mPasswordTextBox.setPasswordCharacter('*');
		mPasswordTextBox.setPasswordMode(true);
		mPasswordLabel = new Label("Password:", ls);
		
		//Feedback label
		mFeedbackLabel = new Label("", ls);
		
		//Buttons
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.font = new BitmapFont();
		mLoginButton = new TextButton("Login", textButtonStyle);
		mRegisterButton = new TextButton("Register", textButtonStyle);
		
		//Put everything onto a table
		Table table = new Table();

		// Two columns: label then field on the first two rows, the two buttons side by side, and
		// the feedback label spanning both columns on the last row.
		table.add(mUsernameLabel);
		table.add(mUsernameTextBox).width(150);
		table.row();
		table.add(mPasswordLabel);
		table.add(mPasswordTextBox).width(150);
		table.row();
		table.add(mLoginButton);
		table.add(mRegisterButton);
        table.row();
		table.add(mFeedbackLabel).colspan(2);
		
		mStage.addActor(table);
	}
	
	//Setup the listeners
	private void setupListeners()
	{
		
		//Login button clicked
		mLoginButton.addListener(new ClickListener()
		{
            @Override
            public void clicked(InputEvent event, float x, float y) 
            {
            	if(mWaitingForServer)
            	{
                //We are still waiting for a response from the server. Don't do anything
                return;
            	}
            	else//Do the login request
            	{
                	String password = mPasswordTextBox.getText();
                	String username = mUsernameTextBox.getText();
                	
                	boolean canSend = true;
                	
                	// Only the first missing field is reported, so an empty username hides an
                	// empty password; either one stops the request and leaves mWaitingForServer
                	// false.
                	if(username.equals(""))
                	{
                    	mFeedbackLabel.setText("No username entered");
                    	canSend = false;
                	}
                	else if(password.equals(""))
                	{
                    	mFeedbackLabel.setText("No password entered");
                    	canSend = false;
                	}
                	
                	if(canSend == true)
                	{	
                    	// The request body carries the keys user and pass.
                    	JSONObject jsonObj = new JSONObject();
                    	jsonObj.put("user", username);
                    	jsonObj.put("pass", password);
                    	
                    	mFeedbackLabel.setText("Logging in...");
                    	// Set before calling Network.login so any click that arrives before the
                    	// reply is dropped.
                    	mWaitingForServer = true;
                    	
                    	Network.login(jsonObj.toString(), mScreen);
                	}
            	}
			}
		});
		
		//register button clicked
		mRegisterButton.addListener(new ClickListener()
		{
            @Override
            public void clicked(InputEvent event, float x, float y) 
            {            
            	//Go to register screen
            	mGame.setRegisterScreen();
			}
		});
	}
	
	//The server has replied to our login request
	public void loginResult(String userId, boolean success, String error)
	{
		// Cleared for both outcomes so a failed login can be retried.
		mWaitingForServer = false;
		
		if(success == true)
		{
	      // The id is stored in the static field before the screen changes, so it is already set
	      // when the main menu is created.
	      DominateGame.userID = userId;
        mFeedbackLabel.setText("Login success. Loading menu...");
  			mGame.setMainMenuScreen();
		}
		else//Failed login. Display error message from server
		{
			// The server's error text is shown as it arrives.
			mFeedbackLabel.setText(error);
		}
	}

	
	@Override
	public void render(float delta) 
	{
		Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		mStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1f / 30f));
		mStage.draw();
	}

	/**
	 * The stage was built at the real screen size, so nothing is recomputed here.
	 */
	@Override
	public void resize(int width, int height) 
	{
		//If we re-size, don't do anything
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
		mStage.dispose();
		mUsernameTextBox.getStyle().font.dispose();
		mUsernameLabel.getStyle().font.dispose();
		mLoginButton.getStyle().font.dispose();
	}
}
