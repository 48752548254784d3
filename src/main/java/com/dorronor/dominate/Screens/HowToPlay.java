/*
 * Shows a sequence of instruction pages on a fixed virtual resolution, letterboxed into the real
 * window. The constructor builds three image slots, a wrapped text label and a NEXT button on a
 * stage whose camera is centred on the origin, then hooks the button. Each click raises
 * mCurrentInstructions, and loadNext swaps the text and, on some pages, the three images; after
 * the last page it returns to the main menu. resize computes the viewport rectangle that render
 * applies each frame before drawing the stage, and the Android back key also leads back to the
 * main menu.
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
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Util;

/**
 * The How To Play screen which explains how to play the game
 */
public class HowToPlay implements Screen {
	

    /**
     * Width over height of the virtual resolution; resize compares the window's ratio against it
     * to decide which axis gets bars.
     */
    private float ASPECT_RATIO;
    
    private DominateGame mGame;
    private Camera mCamera;
    private Stage mStage;
    
    private int mWidth;
    private int mHeight;
    /**
     * Letterboxed area of the window in pixels, set by resize and passed to glViewport by render.
     */
    private Rectangle mViewport;
    
    private Image mImage1;
    private Image mImage2;
    private Image mImage3;
    private Label mInstructions;
    private TextButton mNextButton;
    
    /**
     * Page index: 0 is the GOAL text built in setupLayout, 1 to 3 are set by loadNext, and any
     * higher value leaves the screen.
     */
    private int mCurrentInstructions = 0;
    
    public HowToPlay(DominateGame game)
    {
    	ASPECT_RATIO = (float) DominateGame.VIRTUAL_WIDTH / DominateGame.VIRTUAL_HEIGHT;
		
    	mGame = game;
		
		mCamera = new OrthographicCamera(DominateGame.VIRTUAL_WIDTH, DominateGame.VIRTUAL_HEIGHT);

		mWidth = DominateGame.VIRTUAL_WIDTH;
		mHeight = DominateGame.VIRTUAL_HEIGHT;
		mStage = new Stage(mWidth, mHeight, true);
		
		// The stage takes all input so its button receives touches; catching the back key keeps
		// Android from closing the app, so render can handle it instead.
		Gdx.input.setInputProcessor(mStage);
		Gdx.input.setCatchBackKey(true);
		// The camera was created without being moved, so the origin sits at the centre of the view
		// and the layout below uses coordinates from -width/2 to width/2.
		mStage.setCamera(mCamera);
		
		setupLayout();
		setupListeners();
    }
    
    //Setup the widgets
  	private void setupLayout()
  	{
  		//Add the graphic
  		mImage1 = new Image();
  		// The three 244-square slots are stacked down the left edge, 5 units in; each is one image
  		// height plus 10 units lower than the one above, so the first top edge is 10 below the top
  		// and there is a 10-unit gap between slots. They start with no drawable, so they are empty
  		// on the GOAL page.
  		mImage1.setWidth(244);
  		mImage1.setHeight(244);
  		mImage1.setX(-mWidth/2 + 5);
  		mImage1.setY(mHeight/2 - mImage1.getHeight() - 10);
  		
  		mImage2 = new Image();
  		mImage2.setWidth(244);
  		mImage2.setHeight(244);
  		mImage2.setX(-mWidth/2 + 5);
  		mImage2.setY(mHeight/2 - 20 - 2*mImage1.getHeight());
  		
  		mImage3 = new Image();
  		mImage3.setWidth(244);
  		mImage3.setHeight(244);
  		mImage3.setX(-mWidth/2 + 5);
  		mImage3.setY(mHeight/2 - 30 - 3*mImage1.getHeight());

        //Next button
  		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.font = Util.GetFont(60);
  		textButtonStyle.fontColor = new Color(1,1,1,1); //Pure white
  		mNextButton = new TextButton("NEXT >", textButtonStyle);

  		mNextButton.setX(0);
  		mNextButton.setY(-mHeight/2);
  		
  		mNextButton.align(Align.center);
  		
  		//Text for the instructions
  		Label.LabelStyle labelStyle = new Label.LabelStyle();
  		labelStyle.font = Util.GetFont(32);
  		labelStyle.fontColor = new Color(1,1,1,1);
  		mInstructions = new Label("GOAL\n" +
  				"The aim of the game is to have the most pieces on the board when the game ends. "+
  				"The game ends when one of the players lose all their pieces or one of the players can't make any more moves.", labelStyle);

  		// The label starts 20 units past the image width from the left edge, and its width is what
  		// remains, so its right side lands exactly on the right edge: x + width = -w/2 + 264 + w -
  		// 264 = w/2.
  		mInstructions.setWidth(mWidth - mImage1.getWidth() - 20);
  		mInstructions.setX(-mWidth/2 + mImage1.getWidth() + 20);
  		mInstructions.setY(0);
  		mInstructions.setWrap(true);
  		
  		
  		//Add the items
  		mStage.addActor(mImage1);
  		mStage.addActor(mImage2);
  		mStage.addActor(mImage3);
  		mStage.addActor(mInstructions);

  		mStage.addActor(mNextButton);
  	}
  	
  	//Setup the listeners
  	private void setupListeners()
  	{
  		//Next button clicked
  mNextButton.addListener(new ClickListener() {
  @Override
  public void clicked(InputEvent event, float x, float y) {
    // Incrementing before loadNext means the first click shows page 1; the counter keeps rising
    // past 3, and every such value falls to the default branch.
    mCurrentInstructions++;
    loadNext();
  }
  });
  	}
    
	//Loads the next screen
	private void loadNext()
	{
		switch(mCurrentInstructions)
		{
		case 1:
			// Page 1 fills all three slots; page 2 changes only the text and so keeps these
			// images.
			mImage1.setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Instructions1")));
			mImage2.setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Instructions2")));
			mImage3.setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Instructions3")));
			mInstructions.setText("MOVING:\nThe player makes a move by clicking one of their blocks, which will show available moves. "+
		"Then clicking one of those moves to complete the turn.\n"+
				"\nThe player can move by either GROWING, shown as GREEN, or JUMPING shown as PURPLE."+
		"\n\nMoving next to an opponents piece will cause the player to STEAL those pieces.");
			
			break;
		case 2:
			mInstructions.setText("GROW:\nWith a grow move the player selects a source square and then selects one of the green GROW destination options. "
					+ "A new piece is created for the player at the selected "
					+ "destination. All opponent pieces next to the destination piece are converted.");
			
			break;
		case 3:
			mImage1.setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Instructions4")));
			mImage2.setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Instructions5")));
			mImage3.setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Instructions6")));
			mInstructions.setText("JUMP:\nWith a jump move the player selects a source square and then selects one of the purple JUMP destination options. "
					+ "The piece is moved from the source to the destination. A new piece isn't created but adjacent opponent pieces are still converted.");
			// Relabels the button because the next click reaches the default case and leaves the
			// screen.
			mNextButton.setText("DONE >");
			
			break;
		default:
			mGame.setMainMenuScreen();
			break;
		}
	}

	@Override
	public void render(float delta) 
	{
		// Drawing is limited to the letterboxed rectangle from resize; glClear is not limited by
		// the viewport, so the bars are filled with the same grey.
		Gdx.gl.glViewport((int) mViewport.x, (int) mViewport.y, (int) mViewport.width, (int) mViewport.height);
		
		Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		//Back pressed on Android
		if (Gdx.input.isKeyPressed(Keys.BACK))
			mGame.setMainMenuScreen();

		// Actions advance by the real frame time but never more than 1/30 s, so a long stall does
		// not make them jump.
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
	 	
	        // Example: a 2000x1000 window with a 1000x800 virtual size has ratio 2 against 1.25,
	        // so scale = 1000/800 = 1.25, the content is 1250x1000 and crop.x = (2000 - 1250)/2 =
	        // 375 pixels of bar on each side.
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
