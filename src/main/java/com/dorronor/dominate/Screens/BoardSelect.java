/*
 * Board picker screen that lays out ten board thumbnails in two rows of five on a stage scaled to
 * the virtual resolution, naming each thumbnail with its board number so click handlers can
 * recover it. In local multiplayer a click starts an easy game on that board at once. In single
 * player a click only moves the selector frame, trophies show saved completion, EASY and HARD
 * start the game for mSelected, and PREV/NEXT page through three sets of ten by calling
 * loadBoards. resize computes a letterboxed viewport that render applies before drawing, and BACK
 * returns to the create-game screen.
 */
package com.dorronor.dominate.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Util;

public class BoardSelect implements Screen {
    private DominateGame mGame;
    private Camera mCamera;
    private Rectangle mViewport;
    private Stage mStage;

    /**
     * Ten thumbnail slots reused on every page; paging changes their images and names, not the
     * actors.
     */
    private Image[] mBoards = new Image[10];
    private Image[] mBoardTrophy = new Image[10];
    /**
     * Board number that EASY and HARD start, page offset included; the value 1 matches the
     * selector's starting place on the first thumbnail.
     */
    private int mSelected = 1;
    private Image mSelector;
    /**
     * Page index from 0 to 2, where page p shows boards 10p+1 to 10p+10.
     */
    private int mBoardsShown = 0;
    private TextButton mButtonPrev;
    private TextButton mButtonNext;

    private TextButton mButtonEasy;
    private TextButton mButtonHard;

    private Label mBoardTitle;
    private Label mDifficultyTitle;

    private boolean mSinglePlayer;

    private int mWidth;
    private int mHeight;

    /**
     * Thumbnail side in virtual pixels; cells are 256 apart, which leaves a 16 px horizontal gap.
     */
    private static final int SQUARE_SIZE = 240;
    /**
     * Virtual width divided by virtual height, which resize compares against to pick the letterbox
     * direction.
     */
    private static final float ASPECT_RATIO = (float)DominateGame.VIRTUAL_WIDTH/DominateGame.VIRTUAL_HEIGHT;

    public BoardSelect(DominateGame game, boolean singlePlayer) {
        mGame = game;
        mSinglePlayer = singlePlayer;

        mCamera = new OrthographicCamera(DominateGame.VIRTUAL_WIDTH, DominateGame.VIRTUAL_HEIGHT);

        mWidth = DominateGame.VIRTUAL_WIDTH;
        mHeight = DominateGame.VIRTUAL_HEIGHT;

        mStage = new Stage(mWidth, mHeight, true);

        Gdx.input.setInputProcessor(mStage);
        // BACK is caught so render can handle it instead of the platform's default handling.
        Gdx.input.setCatchBackKey(true);

        mStage.setCamera(mCamera);

        setupLayout();
    }

    /**
     * Positions use virtual coordinates centred on the origin to match the camera, so x runs from
     * -mWidth/2 to mWidth/2 and y from -mHeight/2 to mHeight/2.
     */
    private void setupLayout() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Util.GetFont(32);
        labelStyle.fontColor = new Color(1, 1, 1, 1);

        mBoardTitle = new Label("SELECT BOARD TO START", labelStyle);
        mBoardTitle.setX(-mWidth / 2);
        mBoardTitle.setY(mHeight/2 - mBoardTitle.getHeight());
        mBoardTitle.setWidth(mWidth);
        mBoardTitle.setAlignment(Align.center);

        // The top row sits just below the title, and rows are 245 apart, so the 240 px squares get
        // a 5 px vertical gap; the first column is inset 5 px from the left edge.
        float boardLocationY = mHeight/2 - SQUARE_SIZE - mBoardTitle.getHeight();
        float rowSpacing = 256 - 11;
        float boardLocationX = -mWidth / 2 + 5;
        float squareSpacing = 256;

        // The frame is 14 px larger and shifted 7 px, so it rings a 240 px board with a 7 px
        // border; it ignores touches so clicks reach the board beneath.
        mSelector = new Image(DominateGame.TexAtlas.findRegion("Selector"));
        mSelector.setWidth(SQUARE_SIZE + 14);
        mSelector.setHeight(SQUARE_SIZE + 14);
        mSelector.setX(boardLocationX - 7);
        mSelector.setY(boardLocationY - 7);
        mSelector.setZIndex(100);
        mSelector.setTouchable(Touchable.disabled);

        for(int i = 0; i < 10; i++) {
            mBoards[i] = new Image(DominateGame.TexAtlas.findRegion("Board" + (i + 1)));
            mBoards[i].setWidth(SQUARE_SIZE);
            mBoards[i].setHeight(SQUARE_SIZE);

            mBoards[i].setX(boardLocationX);
            mBoards[i].setY(boardLocationY);

            // The name carries the board number for the click handler; for example, i = 2 gives
            // "3", and the handler then acts on Board3.
            mBoards[i].setName("" + (i + 1));
            mBoards[i].addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    mSelected = Integer.parseInt(event.getTarget().getName());
                    // Multiplayer offers no difficulty choice, so a click starts an EASY game
                    // straight away.
                    if(!mSinglePlayer) {
                        mGame.setGameScreen(true, mSinglePlayer, "Board" + mSelected, MainGame.Difficulty.EASY);
                    }
                    else {
                        mSelector.setX(event.getTarget().getX() - 7);
                        mSelector.setY(event.getTarget().getY() - 7);
                    }
                }
            });

            mStage.addActor(mBoards[i]);

            // Null means no saved completion, and trophies appear only in single player.
            MainGame.Difficulty diff = DominateGame.SaveControl.getBoardComplete("Board" + (i + 1));
            // The trophy starts hidden and is 200 px square, offset 20 px so it sits centred on
            // the 240 px board.
            mBoardTrophy[i] = new Image(DominateGame.TexAtlas.findRegion("Gold"));
            mBoardTrophy[i].setWidth(200);
            mBoardTrophy[i].setHeight(200);
            mBoardTrophy[i].setX(20 + boardLocationX);
            mBoardTrophy[i].setY(20 + boardLocationY);
            mBoardTrophy[i].setTouchable(Touchable.disabled);
            mBoardTrophy[i].setVisible(false);
            mStage.addActor(mBoardTrophy[i]);

            if(mSinglePlayer && diff != null) {
                if(diff == MainGame.Difficulty.HARD) {
                    mBoardTrophy[i].setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Gold")));
                    mBoardTrophy[i].setVisible(true);
                }
                else if(diff == MainGame.Difficulty.EASY) {
                    mBoardTrophy[i].setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Silver")));
                    mBoardTrophy[i].setVisible(true);
                }
            }

            // Each step moves one cell right; after every fifth board x resets and y drops a row,
            // so board i lands at column i % 5 and row i / 5.
            boardLocationX += squareSpacing;

            if((i + 1) % 5 == 0) {
                boardLocationX = -mWidth / 2 + 5;
                boardLocationY -= rowSpacing;
            }
        }

        if(mSinglePlayer) {
            mBoardTitle.setText("SELECT BOARD");

            TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
            buttonStyle.font = Util.GetFont(40);
            buttonStyle.fontColor = new Color(1, 1, 1, 1);

            // HARD fills the right half and EASY the left half along the bottom edge, each inset
            // 10 px from its edges.
            mButtonHard = new TextButton("HARD", buttonStyle);
            mButtonHard.setX(10);
            mButtonHard.setWidth(mWidth/2 - 20);
            mButtonHard.setY(-mHeight/2);
            mButtonHard.align(Align.center);
            mButtonHard.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    mGame.setGameScreen(true, mSinglePlayer, "Board" + mSelected, MainGame.Difficulty.HARD);
                }
            });

            mButtonEasy = new TextButton("EASY", buttonStyle);
            mButtonEasy.setX(-mWidth/2 + 10);
            mButtonEasy.setWidth(mWidth/2 - 20);
            mButtonEasy.setY(-mHeight/2);
            mButtonEasy.align(Align.center);
            mButtonEasy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    mGame.setGameScreen(true, mSinglePlayer, "Board" + mSelected, MainGame.Difficulty.EASY);
                }
            });

            mDifficultyTitle = new Label("SELECT DIFFICULTY TO START", labelStyle);
            mDifficultyTitle.setX(-mWidth / 2);
            // The difficulty caption sits just above the buttons, and PREV/NEXT sit two caption
            // heights above the buttons.
            mDifficultyTitle.setY(-mHeight/2 + mButtonHard.getHeight());
            mDifficultyTitle.setWidth(mWidth);
            mDifficultyTitle.setAlignment(Align.center);

            mButtonPrev = new TextButton("< PREV", buttonStyle);
            mButtonPrev.setX(-mWidth/2 + 10);
            mButtonPrev.setWidth(mWidth/2 - 20);
            mButtonPrev.setY(-mHeight/2 + mButtonHard.getHeight() + mDifficultyTitle.getHeight() * 2);
            mButtonPrev.align(Align.center);
            mButtonPrev.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // PREV is hidden on page 0 and NEXT on page 2, so these buttons keep the
                    // counter within 0 to 2.
                    mBoardsShown--;
                    if(mBoardsShown == 0) {
                        mButtonPrev.setVisible(false);
                        mButtonNext.setVisible(true);
                    }
                    if(mBoardsShown == 1) {
                        mButtonNext.setVisible(true);
                        mButtonPrev.setVisible(true);
                    }
                    if(mBoardsShown == 2) {
                        mButtonNext.setVisible(false);
                        mButtonPrev.setVisible(true);
                    }

                    // Shifting by 10 keeps the selector on the same slot, whose board number
                    // changes by 10; for example, 13 on page 1 becomes 3 on page 0.
                    mSelected = mSelected - 10;
                    loadBoards();
                }
            });

            mButtonPrev.setVisible(false);

            mButtonNext = new TextButton("NEXT >", buttonStyle);
            mButtonNext.setX(10);
            mButtonNext.setWidth(mWidth/2 - 20);
            mButtonNext.setY(-mHeight/2 + mButtonHard.getHeight() + mDifficultyTitle.getHeight() * 2);
            mButtonNext.align(Align.center);
            mButtonNext.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    mBoardsShown++;
                    if(mBoardsShown == 2) {
                        mButtonNext.setVisible(false);
                        mButtonPrev.setVisible(true);
                    }
                    if(mBoardsShown == 1) {
                        mButtonNext.setVisible(true);
                        mButtonPrev.setVisible(true);
                    }
                    if(mBoardsShown == 0) {
                        mButtonPrev.setVisible(false);
                        mButtonNext.setVisible(true);
                    }

                    // For example, board 3 on page 0 becomes 13 on page 1, which is still the slot
                    // under the selector.
                    mSelected = mSelected + 10;
                    loadBoards();
                }
            });

            mStage.addActor(mButtonPrev);
            mStage.addActor(mButtonNext);
            mStage.addActor(mButtonHard);
            mStage.addActor(mButtonEasy);
            // The selector is added after the boards and trophies so it draws above them.
            mStage.addActor(mSelector);
            mStage.addActor(mDifficultyTitle);
        }
        mStage.addActor(mBoardTitle);
    }

    /**
     * Reskins the ten slots for page mBoardsShown with num = i + 1 + 10 × page, so slot 0 on page
     * 2 shows Board21. clear() drops the old handler before an identical one is added, so each
     * board keeps exactly one click handler.
     */
    public void loadBoards() {
        for(int i = 0; i < 10; i++) {
            int num = i + 1 + (10 * mBoardsShown);
            mBoards[i].setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Board" + num)));

            mBoards[i].setName("" + (num));
            mBoards[i].clear();
            mBoards[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    mSelected = Integer.parseInt(event.getTarget().getName());
                    if(!mSinglePlayer) {
                        mGame.setGameScreen(true, mSinglePlayer, "Board" + mSelected, MainGame.Difficulty.EASY);
                    }
                    else {
                        mSelector.setX(event.getTarget().getX() - 7);
                        mSelector.setY(event.getTarget().getY() - 7);
                    }
                }
            });

            // libGDX's addActor re-parents the board to the end of the child list, above its
            // trophy, so the trophy is raised to z-index 50 and the selector to 100 afterwards.
            mStage.addActor(mBoards[i]);

            MainGame.Difficulty diff = DominateGame.SaveControl.getBoardComplete("Board" + num);
            if(mSinglePlayer && diff != null) {
                if(diff == MainGame.Difficulty.HARD) {
                    mBoardTrophy[i].setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Gold")));
                    mBoardTrophy[i].setVisible(true);
                    mBoardTrophy[i].setZIndex(50);
                }
                else if(diff == MainGame.Difficulty.EASY) {
                    mBoardTrophy[i].setDrawable(new TextureRegionDrawable(DominateGame.TexAtlas.findRegion("Silver")));
                    mBoardTrophy[i].setVisible(true);
                    mBoardTrophy[i].setZIndex(50);
                }
                else {
                    mBoardTrophy[i].setVisible(false);
                }
            }
            else {
                // Hiding in every other case stops a trophy from a board on another page from
                // staying visible.
                mBoardTrophy[i].setVisible(false);
            }
        }

        mSelector.setZIndex(100);
    }

    @Override
    public void render(float delta) {
        // mViewport is set only by resize, so resize must run before the first render.
        Gdx.gl.glViewport((int) mViewport.x, (int) mViewport.y,
                (int) mViewport.width, (int) mViewport.height);

        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        if(Gdx.input.isKeyPressed(Input.Keys.BACK))
            mGame.setCreateGameScreen();

        // Frame time is capped at 1/30 s so a long stall cannot advance stage actions in one large
        // step.
        mStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Fits the virtual size into the window at the largest uniform scale and centres it. A
        // window wider than the virtual ratio scales by height and splits the spare width into two
        // equal side bars; for example, at 1.5 times the virtual height, scale is 1.5 and crop.x =
        // (width − 1.5 × VIRTUAL_WIDTH) / 2. A taller window does the same vertically.
        float aspectRatio = (float) width / height;
        float scale;
        Vector2 crop = new Vector2(0f, 0f);
        if(aspectRatio > ASPECT_RATIO) {
            scale = (float)height/DominateGame.VIRTUAL_HEIGHT;
            crop.x = (width - DominateGame.VIRTUAL_WIDTH*scale)/2f;
        }
        else if(aspectRatio < ASPECT_RATIO) {
            scale = (float)width/DominateGame.VIRTUAL_WIDTH;
            crop.y = (height - DominateGame.VIRTUAL_HEIGHT*scale)/2f;
        }
        else {
            scale = (float)width/DominateGame.VIRTUAL_WIDTH;
        }
        float w = DominateGame.VIRTUAL_WIDTH * scale;
        float h = DominateGame.VIRTUAL_HEIGHT * scale;
        mViewport = new Rectangle(crop.x, crop.y, w, h);
    }

    /**
     * These lifecycle hooks do no work because all setup happens in the constructor.
     */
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

    /**
     * Only the stage is released here; atlas regions and fonts come from DominateGame and Util.
     */
    @Override
    public void dispose() {
        mStage.dispose();
    }
}
