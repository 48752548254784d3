/*
 * Collects a username, a password typed twice and an optional email in a scene2d table, checks
 * them locally, and passes them to Network.registerUser as a JSON string along with this screen.
 * The reply comes back through registerResult, which either shows the error text or switches the
 * game to the main menu. mWaitingForServer is the state shared by the click handler and that
 * callback: it is raised when a request is sent and lowered when the answer arrives, so repeat
 * submissions are blocked in between. Cancel returns to the login screen.
 */
package com.dorronor.dominate.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Network;
import com.dorronor.dominate.Util;

import org.json.simple.JSONObject;

/**
 * Screen for registering a new user.
 */
public class RegisterMenu implements Screen {
    /**
     * Inside an anonymous ClickListener, this refers to the listener, so the screen keeps its own
     * reference to hand to Network.registerUser for the later registerResult call.
     */
    private final RegisterMenu mScreen = this; // Passed to the network for the result callback
    /**
     * True from a sent request until registerResult runs; while true, Register clicks are ignored.
     */
    private boolean mWaitingForServer = false;

    private DominateGame mGame;     // Base game class
    private Camera mCamera;         // Camera for rendering
    
    // Window size
    private int mWidth; 
    private int mHeight;
   
    
    // UI
    private Stage mStage; 
    private TextField mUsernameTextBox;
    private TextField mPasswordTextBox;
    private TextField mPasswordRepeatTextBox; 
    private TextField mEmailTextBox;
    private Label mUsernameLabel;
    private Label mPasswordLabel;
    private Label mPasswordRepeatLabel;
    private Label mEmailLabel;
    private Label mEmailInfoLabel;
    private Label mFeedbackLabel;
    private TextButton mRegisterButton;
    private TextButton mCancelButton;
     
    /**
     * Constructor.
     * @param game Reference to base game class
     */
    public RegisterMenu(DominateGame game)        
    {
        mGame = game;
        
        mCamera = new OrthographicCamera(DominateGame.VIRTUAL_WIDTH,
                DominateGame.VIRTUAL_HEIGHT);
        
        //Set up scene for Touch and Mouse input
        mWidth = Gdx.graphics.getWidth();
        mHeight = Gdx.graphics.getHeight();
        // The stage is sized to the real window pixels but is drawn through the virtual-size
        // camera set below.
        mStage = new Stage(mWidth, mHeight, true);
        
        // The stage must be the input processor for the fields and buttons to receive touches and
        // keys; catching the back key stops the system from acting on it.
        Gdx.input.setInputProcessor(mStage);
        Gdx.input.setCatchBackKey(true);
        mStage.setCamera(mCamera); 
        
        // setupLayout must run first, since setupListeners attaches handlers to the buttons it
        // creates.
        setupLayout();
        setupListeners();
    }
             
    /**
     * Setup the stage elements.
     */
    private void setupLayout() {
        // Username
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.fontColor = Color.GRAY;
        style.font = Util.GetFont(30);
        mUsernameTextBox = new TextField("", style);
        mUsernameTextBox.setMessageText("------");
        
        // Password
        mPasswordTextBox = new TextField("", style);
        mPasswordTextBox.setMessageText("------");
        // Shows asterisks in place of the typed text; getText still returns the real characters
        // used for the checks below.
        mPasswordTextBox.setPasswordCharacter('*');
        mPasswordTextBox.setPasswordMode(true);
        
        // Re-type password
        mPasswordRepeatTextBox = new TextField("", style);
        mPasswordRepeatTextBox.setMessageText("------");
        mPasswordRepeatTextBox.setPasswordCharacter('*');
        mPasswordRepeatTextBox.setPasswordMode(true);
        
        // Email
        mEmailTextBox = new TextField("", style);
        mEmailTextBox.setMessageText("------");
        
        // Username
        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = Util.GetFont(30);
        ls.fontColor = new Color(1.f, 1.f, 1.f, 1.f);
        mUsernameLabel = new Label("Username:", ls);
        
        // Password
        mPasswordLabel = new Label("Password:", ls);
        
        // Re-type password
        mPasswordRepeatLabel = new Label("Re-enter Password:", ls);
        
        // Email
        mEmailLabel = new Label("Email:", ls);
        
        // Email info
        mEmailInfoLabel = new Label("(Email is not required. It's only used for password reset.)", ls);
        
        // Feedback
        mFeedbackLabel = new Label("", ls); 
        
        // Buttons
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = Util.GetFont(30);
        mRegisterButton = new TextButton("Register", buttonStyle);
        mCancelButton = new TextButton("Cancel", buttonStyle);
        
        // Create the table and define the layout
        Table table = new Table();
        table.add(mUsernameLabel);
        // Two columns: labels on the left, 150-wide fields on the right.
        table.add(mUsernameTextBox).width(150);
        table.row();
        table.add(mPasswordLabel);
        table.add(mPasswordTextBox).width(150);
        table.row();
        table.add(mPasswordRepeatLabel);
        table.add(mPasswordRepeatTextBox).width(150);
        table.row();
        table.add(mEmailLabel);
        table.add(mEmailTextBox).width(150);
        table.row();
        // colspan(2) lets the long info line span both columns instead of widening the label
        // column.
        table.add(mEmailInfoLabel).colspan(2);
        table.row();
        table.add(mRegisterButton);
        table.add(mCancelButton);
        table.row();
        // Starts empty; validation errors, progress and server errors are all written here.
        table.add(mFeedbackLabel).colspan(2);
        mStage.addActor(table);
    }
    
    /**
     * Setup listeners for the buttons
     */
    private void setupListeners() {
        // Listener for registering user
        mRegisterButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // A click while a request is pending does nothing, not even a message.
                if (!mWaitingForServer) {
                    
                    String password = mPasswordTextBox.getText();
                    String passwordRepeat = mPasswordRepeatTextBox.getText();
                    String username = mUsernameTextBox.getText();
                    String email = mEmailTextBox.getText();

                    // Check input is valid
                    if (username.equals("")) {
                        // Checks run in order and only the first failure is shown; e.g. username
                        // "a", password "x" and repeat "y" pass the first two checks and report
                        // that the passwords don't match. Email is never checked, so an empty one
                        // is sent as "".
                        mFeedbackLabel.setText("Check info: No username entered");
                    }
                    else if (password.equals("")) {
                        mFeedbackLabel.setText("Check info: No password entered"); 
                    }
                    else if (!password.equals(passwordRepeat)) { 
                       mFeedbackLabel.setText("Check info: Passwords don't match");
                    }
                    else {
                        // Everything looks good
                        mFeedbackLabel.setText("Registering user...");
                        // Raised before the network call, so a callback arriving during or after
                        // that call clears it instead of being overwritten afterwards.
                        mWaitingForServer = true;
                        
                        // json-simple's JSONObject is a map; toJSONString turns the keys user,
                        // email and pass into the string sent to the network.
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("user", username);
                        jsonObj.put("email", email);
                        jsonObj.put("pass", password);
                        Network.registerUser(jsonObj.toJSONString(), mScreen);
                    }
                }
            }
        });
        
        // Listener for canceling registration
        mCancelButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Leaves at once, whether or not a registration request is pending.
                mGame.setLoginScreen();
            }
        });    
    }
    
    // Called from network when they finish registering
    public void registerResult(boolean success, String error) {
        // Lowered on both outcomes, so after a failure the user can correct the input and submit
        // again.
        mWaitingForServer = false;
        if (!success) {
            mFeedbackLabel.setText(error);
        }
        else {
            // Success. Return to main menu
            mFeedbackLabel.setText("User registered");
            mGame.setMainMenuScreen();
        }
    }
    
    /**
     * Render the UI.
     */
    @Override
    public void render(float delta) {

        // Set the clear colour to a custom colour for the 'filler'
        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        // Update and draw the scene
        mStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        // The stage was advanced just above with the delta from Gdx.graphics rather than the
        // parameter, capped at 1/30 s: a 0.5 s stall moves actions on by only about 0.033 s.
        mStage.draw();
    }

    /**
     * Resizes are not handled; the stage keeps the size taken in the constructor.
     */
    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
   
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        mStage.dispose();
    }
}
