/*
 * Game-mode menu with three stacked buttons: single player and local multiplayer open the board
 * picker with a flag, and internet multiplayer registers a guest through Network. While
 * registration is pending, mWaitingForServer blocks the buttons and BACK, and a connecting popup
 * is shown. Network reports the outcome through registerGuestResult, which removes the popup and
 * either shows an error popup or stores the user ID and opens the online game screen.
 */
package com.dorronor.dominate.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dorronor.dominate.Controls.Popup;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Network;
import com.dorronor.dominate.Util;

public class CreateGameMenu implements Screen {
    private DominateGame mGame;
    private Camera mCamera;
    private Stage mStage;
    private TextButton mSinglePlayerButton;
    private TextButton mLocalMultiplayerButton;
    private TextButton mRandomOpponentButton;

    private Popup mContactingServerPopup;
    private Popup mMessagePopup;

    /**
     * The outer instance is kept in a field so the anonymous click listener can pass this screen
     * to Network, since this inside the listener refers to the listener.
     */
    private final CreateGameMenu mScreen = this;
    /**
     * True from a registration request until its result arrives; it blocks a second request and
     * leaving the screen.
     */
    private boolean mWaitingForServer = false;

    private enum Orientation {
        Landscape,
        Portrait
    }

    private int mWidth;
    private int mHeight;

    public CreateGameMenu(DominateGame game) {
        mGame = game;

        mCamera = new OrthographicCamera(DominateGame.VIRTUAL_WIDTH, DominateGame.VIRTUAL_HEIGHT);

        mWidth = Gdx.graphics.getWidth();
        mHeight = Gdx.graphics.getHeight();

        mStage = new Stage(mWidth, mHeight, true);

        Gdx.input.setInputProcessor(mStage);
        Gdx.input.setCatchBackKey(true);

        mStage.setCamera(mCamera);

        setupLayout();
        setupListeners();
    }

    private void setupLayout() {
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = Util.GetFont(42);

        mSinglePlayerButton = new TextButton("Single Player", buttonStyle);
        mLocalMultiplayerButton = new TextButton("Local Multiplayer", buttonStyle);
        mRandomOpponentButton = new TextButton("Internet Multiplayer", buttonStyle);

        Table table = new Table();
        table.add(mSinglePlayerButton);
        table.row();
        table.add(mLocalMultiplayerButton);
        table.row();
        table.add(mRandomOpponentButton);

        mStage.addActor(table);
    }

    private void setupListeners() {
        mSinglePlayerButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!mWaitingForServer)
                    mGame.setBoardSelectScreen(true);
            }
        });

        mLocalMultiplayerButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!mWaitingForServer)
                    mGame.setBoardSelectScreen(false);
            }
        });

        mRandomOpponentButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(mWaitingForServer)
                    return;
                Network.Close = false;

                // The popup must exist before registerGuest runs, because registerGuestResult
                // removes it and would fail on null.
                mWaitingForServer = true;
                mContactingServerPopup = new Popup("Connecting...", 60);
                mStage.addActor(mContactingServerPopup);

                Network.registerGuest(mScreen);
            }
        });
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // BACK works only when nothing is pending, so the registration result still reaches this
        // screen.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && !mWaitingForServer) {
            mGame.setMainMenuScreen();
        }

        mStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Outcome callback for the registration started by the internet button, and valid only after
     * that click because it removes that popup. The flag is cleared first so the menu responds
     * again in both outcomes.
     */
    public void registerGuestResult(boolean success, String userID) {
        mWaitingForServer = false;

        if(!success) {
            mContactingServerPopup.clear();
            mContactingServerPopup.remove();

            // The OK handler removes its own popup, leaving the menu usable for a retry.
            mMessagePopup = new Popup("Error contacting server.", "OK", 32, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    mMessagePopup.clear();
                    mMessagePopup.remove();
                }
            });
            mStage.addActor(mMessagePopup);
        }
        else {
            mContactingServerPopup.clear();
            mContactingServerPopup.remove();

            // The ID is stored statically before the switch, so it is already set when the game
            // screen is created.
            DominateGame.userID = userID;

            // An online game passes no board name.
            mGame.setGameScreen(false, false, null, MainGame.Difficulty.EASY);
        }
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
        // Only the stage is released, which also drops the popups added to it.
        mStage.dispose();
    }
}
