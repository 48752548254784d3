/*
 * Shows sound and colour blind toggles, whose state is read from and written straight to
 * DominateGame.SaveControl, plus a Back button; Back or the device back key returns to the main
 * menu. resize fits the virtual area into the window as large as possible at its own aspect ratio
 * and stores the result in mViewport. render applies that rectangle with glViewport before
 * drawing, so it relies on resize having run at least once, since mViewport is assigned only
 * there.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Util;

/**
 * Class for setting the game settings
 */
public class Settings implements Screen {
 
    
    /**
     * Cast before dividing so integer division does not truncate; e.g. a virtual size of 800x480
     * gives 1.667 rather than 1.
     */
    private static final float ASPECT_RATIO = (float) DominateGame.VIRTUAL_WIDTH/ 
            DominateGame.VIRTUAL_HEIGHT; 
    
    private DominateGame mGame;     // Base game class
    private Camera mCamera;         // Camera for rendering
    
    // Window size
    private int mWidth; 
    private int mHeight;
    
    // Viewport for rendering across platforms
    private Rectangle mViewport;

    // UI
    private Stage mStage; 
    private Label mTitle;
    private TextButton mSoundButton;
    private TextButton mColourBlindButton;
    private TextButton mBackButton;
    
    /**
     * Constructor.
     * @param game Reference to base
     */
    public Settings(DominateGame game)        
    {
        mGame = game;
        
        mCamera = new OrthographicCamera(DominateGame.VIRTUAL_WIDTH,
            DominateGame.VIRTUAL_HEIGHT);
        
        //Set up scene for Touch and Mouse input
        mWidth = DominateGame.VIRTUAL_WIDTH;
        // Here the stage uses the virtual resolution, matching the camera and the viewport math in
        // resize.
        mHeight = DominateGame.VIRTUAL_HEIGHT;
        mStage = new Stage(mWidth, mHeight, true);
        
        Gdx.input.setInputProcessor(mStage);
        // Catching the back key keeps the system from handling it, so render can poll it instead.
        Gdx.input.setCatchBackKey(true);
        mStage.setCamera(mCamera); 
        
        setupLayout();
        setupListeners();
    }
    
    /**
     * Setup the stage elements.
     */
    private void setupLayout() {
        
        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = Util.GetFont(60);
        ls.fontColor = new Color(1.f, 1.f, 1.f, 1.f);
   
        // Title
        mTitle = new Label("Settings", ls);
        mTitle.setWidth(DominateGame.VIRTUAL_WIDTH);
        // With the camera at its default origin-centred position, x runs from -VIRTUAL_WIDTH/2 to
        // VIRTUAL_WIDTH/2, so a label that wide starting at the left edge and centre-aligned puts
        // the title mid-screen with its top on the top edge.
        mTitle.setX(-DominateGame.VIRTUAL_WIDTH/2);
        mTitle.setY(DominateGame.VIRTUAL_HEIGHT/2 - mTitle.getHeight());
        mTitle.setAlignment(Align.center);
        mStage.addActor(mTitle);
        
        // Buttons
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = Util.GetFont(42);
        
        // Sound
        if (DominateGame.SaveControl.isSoundOn()) {
            // Each button's first label reflects the saved setting when the screen is built.
            mSoundButton = new TextButton("Sound: ON", buttonStyle);
        }
        else {
            mSoundButton = new TextButton("Sound: OFF", buttonStyle);
        }
        
        // Colour blind mode
        if (DominateGame.SaveControl.isColorBlindMode()) {
            mColourBlindButton = new TextButton("Colour Blind Mode: ON", buttonStyle);
        }
        else {
            mColourBlindButton = new TextButton("Colour Blind Mode: OFF", buttonStyle);
        }
        
        // Back
        mBackButton = new TextButton("Back", buttonStyle);
        
        // Create the table and define the layout
        Table table = new Table();
        table.add(mSoundButton);
        table.row();
        table.add(mColourBlindButton);
        table.row();
        table.add(mBackButton); 
        mStage.addActor(table);        
    }
    
    /**
     * Setup listeners for the buttons
     */
    private void setupListeners() {
        // Sound
        mSoundButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
               // Reads the stored value, saves its inverse, then labels the button from the old
               // value: if sound was on, it is now off and the text reads OFF.
               boolean mode = DominateGame.SaveControl.isSoundOn();
                DominateGame.SaveControl.setSound(!mode);
                if (mode) {
                    mSoundButton.setText("Sound: OFF");
                }
                else {
                    mSoundButton.setText("Sound: ON");
                }
            }
        });  
        
        // Colour blind mode
        mColourBlindButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Same toggle pattern, on the colour blind setting.
                boolean mode = DominateGame.SaveControl.isColorBlindMode();
                DominateGame.SaveControl.setColorBlindMode(!mode);
                if (mode) {
                    mColourBlindButton.setText("Colour Blind Mode: OFF");
                }
                else {
                    mColourBlindButton.setText("Colour Blind Mode: ON");
                }
            }
        });  
        
        // Back button
        mBackButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y)
            {
                mGame.setMainMenuScreen();
            }
        });  
        
    }

    /**
     * Render the UI.
     */
    @Override
    public void render(float delta) {
        
        // Set the viewport
        Gdx.gl.glViewport((int) mViewport.x, (int) mViewport.y, (int) mViewport.width,
                (int) mViewport.height);
        
        // Set the clear colour to a custom colour for the 'filler'
        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        // glClear is not limited by glViewport, so the whole window, borders included, is filled
        // with the grey.
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        // Go back if back key is pressed
        if (Gdx.input.isKeyPressed(Keys.BACK))
        {
            // Polled once per frame rather than received as an input event.
            mGame.setMainMenuScreen();
        }
        
        // Update and draw the scene
        mStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Float division of the window size; comparing it with ASPECT_RATIO picks which side
        // limits the scale.
        float aspectRatio= (float) width / height;
        Vector2 crop = new Vector2(0f, 0f);
        float scale;
        
        // A window wider than the virtual ratio is limited by height and gets side bars: e.g.
        // 1280x600 with a virtual 800x480 gives scale 600/480 = 1.25, width 1000 and crop.x
        // (1280-1000)/2 = 140.
        if (aspectRatio > ASPECT_RATIO) {
            scale = (float) height/ DominateGame.VIRTUAL_HEIGHT;
            crop.x = (width - DominateGame.VIRTUAL_WIDTH * scale) / 2f;
        }
        else if (aspectRatio < ASPECT_RATIO) { 
            // A taller window is limited by width and gets bars above and below: e.g. 800x800
            // gives scale 1 and crop.y (800-480)/2 = 160.
            scale = (float) width/ DominateGame.VIRTUAL_WIDTH;
            crop.y = (height - DominateGame.VIRTUAL_HEIGHT * scale) / 2f;
        }
        else { 
            // Equal ratios fill the window exactly, with no crop.
            scale = (float) width/ DominateGame.VIRTUAL_WIDTH;
        }
        
        float w = DominateGame.VIRTUAL_WIDTH * scale;
        float h = DominateGame.VIRTUAL_HEIGHT * scale;
        // Window pixels with the origin at the bottom-left, as glViewport expects; the stage and
        // camera themselves are not resized.
        mViewport= new Rectangle(crop.x, crop.y, w, h);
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
