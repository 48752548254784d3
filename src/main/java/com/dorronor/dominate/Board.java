/*
 * Holds a square grid of GridSquare actors in one scene2d Group and applies the game's move rules
 * to it. Picking an own piece marks empty squares in its 3x3 block as Grow moves and the four
 * squares two steps away along its row and column as Jump moves. Picking a marked square then
 * places a piece there and calls convertPiece on the surrounding 3x3 block; a jump also empties
 * the source square. The marks and mSourceSquare are state shared by touchBoard and both CPU
 * players: checkMovesSuggest sets them and clearPossibleMoves resets them. The grid starts as a
 * 10x10 placeholder that loadBoard replaces from a layout text file.
 */
package com.dorronor.dominate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Scaling;
import com.dorronor.dominate.Screens.MainGame;

import java.util.ArrayList;
import java.util.Random;

public class Board
{
    public final static int BOARDCOUNT = 10;
    /**
     * Indexed [x][y]; row y 0 is drawn at the top because loadBoard and displayLoadingBoard place
     * each row below the previous one.
     */
    private GridSquare[][] mGridSquares;
	private Group mGroup;
    /**
     * Side length of the grid in squares; every bounds check here compares against it, so it must
     * match the dimensions of mGridSquares.
     */
    private int mGridSize = 2;
    private int mBoardSize = 100;
	private int mXPos = 0;
	private int mYPos = 0;
    /**
     * Column and row of the square whose moves are currently marked, or -1,-1 after
     * clearPossibleMoves; touchBoard reads it to know which square a jump leaves.
     */
    private int[] mSourceSquare = new int[2];
    /**
     * Empty-square count, refreshed only as a side effect of countTiles.
     */
    private int mUnusedSquares = 0;
    /**
     * Set only by touchBoard, so CPU moves leave it unchanged; null until the first successful
     * human move.
     */
    private Move mLastMove;
    private String mBoardName = "Board1";

    public Board(int gridSize, int boardSize, int x, int y)
    {
		mXPos = x;
		mYPos = y;
		mGroup = new Group();
        mBoardSize = boardSize;

        // Builds the placeholder grid so mGridSquares is never null before loadBoard runs.
        displayLoadingBoard();
    }

	public Group getGroup()
	{
		return mGroup;
	}

    /**
     * Handles a tap on (x, y) and returns true only when a piece was placed. A tap on a square
     * marked by the last suggestion makes the move; any other tap, or a placement placePiece
     * refuses, re-marks moves from the tapped square instead, so a move takes two taps: one on an
     * own piece, then one on a marked square.
     */
    public boolean touchBoard(String gameID, Player currentPlayer, int x, int y)
    {
        if (mGridSquares[x][y].moveAvailable() != GridSquare.MoveType.Unavailable)
        {
            boolean isJump = false;
            if (mGridSquares[x][y].moveAvailable() == GridSquare.MoveType.Jump)
            {
                isJump = true;
            }
            // If placePiece refuses, the tap is treated as choosing a new source square.
            if (mGridSquares[x][y].placePiece(currentPlayer.getId(), currentPlayer.getTile()))
            {
                //Save the last move.
                mLastMove = new Move(x, y, mSourceSquare[0], mSourceSquare[1], isJump);
                if (isJump)
                {
                    // A jump moves the piece rather than copying it, so the source square is
                    // emptied.
                    mGridSquares[mSourceSquare[0]][mSourceSquare[1]].clearPiece();
                }
                convertAdjacent(x, y, currentPlayer.getId(), currentPlayer.getTile());
                // Runs last because it resets mSourceSquare to -1, and the Move record and jump
                // clearing above still need the real source.
                clearPossibleMoves();
                return true;
            }
            else    //If user clicked on an owned square then display the moves for that square.
            {
                checkMovesSuggest(x, y, currentPlayer.getId());
            }
        }
        else
        {
            checkMovesSuggest(x, y, currentPlayer.getId());
        }

        return false;
    }

    /**
     * Read-only test of whether the piece at (x, y) belongs to playerID and has a move: an empty
     * square in its 3x3 block, or one exactly two steps away along its row or column. For (3,3)
     * the jump targets are (1,3), (5,3), (3,1) and (3,5); diagonal squares two away are not
     * checked. It leaves all marks untouched, so playerMovesAvailable can scan without changing
     * what is shown.
     */
    private boolean checkMoves(int x, int y, int playerID)
    {
        //FIRST - check to make sure that the I clicked on an square that I own
        if (mGridSquares[x][y].ownedByPlayer() == playerID)
        {
            for (int ix = x-1; ix <= x+1; ix++)
            {
                for (int iy = y-1; iy <= y+1; iy++)
                {
                    if (ix >= 0 && ix < mGridSize && iy >= 0 && iy < mGridSize)
                    {
                        if (mGridSquares[ix][iy].isEmpty())
                        {
                            return true;
                        }
                    }
                }
            }
            // Each bounds test precedes its array access in the same && chain, so an off-grid
            // target is skipped rather than indexed.
            if (x-2 >= 0 && x-2 < mGridSize && mGridSquares[x-2][y].isEmpty() ||
                    x+2 >= 0 && x+2 < mGridSize && mGridSquares[x+2][y].isEmpty() ||
                    y-2 >= 0 && y-2 < mGridSize && mGridSquares[x][y-2].isEmpty() ||
                    y+2 >= 0 && y+2 < mGridSize && mGridSquares[x][y+2].isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every mark, makes (x, y) the source even when it is not the player's, then marks Grow
     * on the 3x3 block and Jump on the four straight two-step squares. Returns true if any
     * setPossibleMove call reported true; for a square not owned by playerID nothing is marked and
     * the result is false.
     */
    private boolean checkMovesSuggest(int x, int y, int playerID)
    {
        boolean movesAvailable = false;
        //REFRESH - Refresh any moves currently being suggested
        clearPossibleMoves();
        mSourceSquare[0] = x;
        mSourceSquare[1] = y;
        //FIRST - check to make sure that the I clicked on an square that I own
        if (mGridSquares[x][y].ownedByPlayer() == playerID)
        {
            for (int ix = x-1; ix <= x+1; ix++)
            {
                for (int iy = y-1; iy <= y+1; iy++)
                {
                    if (ix >= 0 && ix < mGridSize && iy >= 0 && iy < mGridSize)
                    {
                        if (mGridSquares[ix][iy].setPossibleMove(GridSquare.MoveType.Grow))
                        {
                            movesAvailable = true;
                        }
                    }
                }
            }
            // Four separate ifs rather than one || chain, so every jump target is marked instead
            // of stopping at the first success.
            if (x-2 >= 0 && x-2 < mGridSize && mGridSquares[x-2][y].setPossibleMove(GridSquare.MoveType.Jump))
            {
                movesAvailable = true;
            }
            if (x+2 >= 0 && x+2 < mGridSize && mGridSquares[x+2][y].setPossibleMove(GridSquare.MoveType.Jump))
            {
                movesAvailable = true;
            }
            if (y-2 >= 0 && y-2 < mGridSize && mGridSquares[x][y-2].setPossibleMove(GridSquare.MoveType.Jump))
            {
                movesAvailable = true;
            }
            if (y+2 >= 0 && y+2 < mGridSize && mGridSquares[x][y+2].setPossibleMove(GridSquare.MoveType.Jump))
            {
                movesAvailable = true;
            }

        }
        return movesAvailable;
    }

    /**
     * Calls convertPiece on each in-bounds square of the 3x3 block around (x, y), centre included,
     * and does nothing unless the centre now belongs to playerID; at corner (0,0) only four
     * squares are visited.
     */
    private void convertAdjacent(int x, int y, int playerID, TextureRegion playerTexture)
    {
        if (mGridSquares[x][y].ownedByPlayer() == playerID)
        {
            for (int ix = x - 1; ix <= x + 1; ix++)
            {
                for (int iy = y - 1; iy <= y + 1; iy++)
                {
                    if (ix >= 0 && ix < mGridSize && iy >= 0 && iy < mGridSize)
                    {
                        mGridSquares[ix][iy].convertPiece(playerID, playerTexture);
                    }
                }
            }
        }
    }

    /**
     * Resets mSourceSquare to -1,-1 and marks every square Unavailable, so no marks from a
     * finished move stay tappable.
     */
    private void clearPossibleMoves()
    {
        mSourceSquare[0] = -1;
        mSourceSquare[1] = -1;
        for (int x = 0; x < mGridSize; x++)
        {
            for (int y = 0; y < mGridSize; y++)
            {
                mGridSquares[x][y].setPossibleMove(GridSquare.MoveType.Unavailable);
            }
        }
    }

    /**
     * Stops at the first square owned by playerID that checkMoves reports as having a move.
     */
    public boolean playerMovesAvailable(int playerID)
    {
        for (int x = 0; x < mGridSize; x++)
        {
            for (int y = 0; y < mGridSize; y++)
            {
                if (checkMoves(x, y, playerID))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts squares owned by playerID and, as a side effect, recounts mUnusedSquares, so
     * remainingSquares is only current after a countTiles call on the present board.
     */
    public int countTiles(int playerID)
    {
        int tileCount = 0;
        mUnusedSquares = 0;
        for (int x = 0; x < mGridSize; x++)
        {
            for (int y = 0; y < mGridSize; y++)
            {
                if (mGridSquares[x][y].isEmpty())
                {
                    mUnusedSquares++;
                }
                if (playerID == mGridSquares[x][y].ownedByPlayer())
                {
                    tileCount++;
                }
            }
        }
        return tileCount;
    }

    public int remainingSquares()
    {
        return mUnusedSquares;
    }

    /**
     * Only EASY and HARD are handled here; any other Difficulty value leaves the board unchanged.
     */
    public void CPUMove(Player playerCPU, MainGame.Difficulty difficulty)
    {
        switch (difficulty)
        {
            case EASY:
                CPUMoveEasy(playerCPU);
                break;
            case HARD:
                CPUHardMove(playerCPU);
                break;
        }
    }

    /**
     * Plays one CPU move in two passes. The first pass scans x outer, y inner and stops at the
     * first own piece whose Grow marks allow a placement, choosing a random one of its marked
     * neighbours. Only if no grow succeeds does the second pass search for jumps the same way.
     * Randomness is limited to the moves of one source square, and if neither pass places a piece
     * the method returns without moving.
     */
    public void CPUMoveEasy(Player playerCPU)
    {
        int playerID = playerCPU.getId();
        Random rand = new Random();
        //Create an ArrayList of GridSquares
        ArrayList<GridSquare> possibleMoves = new ArrayList<GridSquare>();
        //Find the "Grow" moves first - this round only
        for (int x = 0; x < mGridSize; x++)
        {
            for (int y = 0; y < mGridSize; y++)
            {
                // Each call wipes the previous square's marks, so only this square's moves are
                // marked while its neighbourhood is read.
                if (checkMovesSuggest(x, y, playerID))
                {
                    for (int ix = x - 1; ix <= x + 1; ix++)
                    {
                        for (int iy = y - 1; iy <= y + 1; iy++)
                        {
                            if (ix >= 0 && ix < mGridSize && iy >= 0 && iy < mGridSize && mGridSquares[ix][iy].moveAvailable() == GridSquare.MoveType.Grow)
                            {
                                possibleMoves.add(mGridSquares[ix][iy]);
                            }
                        }
                    }
                    //Choose the "Grow" moves only
                    if (possibleMoves.size() > 0)
                    {
                        int move = rand.nextInt(possibleMoves.size());
                        if (possibleMoves.get(move).placePiece(playerID, playerCPU.getTile()))
                        {
                            // The chosen square's own coordinates, read back through xPos and
                            // yPos, centre the conversion.
                            convertAdjacent(possibleMoves.get(move).xPos(), possibleMoves.get(move).yPos(), playerCPU.getId(), playerCPU.getTile());
                            clearPossibleMoves();
                            return;
                        }
                    }
                    // Emptied so candidates from a source whose placement failed do not carry over
                    // to the next source.
                    possibleMoves.clear();
                }
            }
        }

        for (int x = 0; x < mGridSize; x++)
        {
            for (int y = 0; y < mGridSize; y++)
            {
                if (checkMovesSuggest(x, y, playerID))
                {
                    // A 5x5 window is needed to reach the four straight two-step Jump marks; no
                    // other square in it is marked Jump by this source.
                    for (int ix = x - 2; ix <= x + 2; ix++)
                    {
                        for (int iy = y - 2; iy <= y + 2; iy++)
                        {
                            if (ix >= 0 && ix < mGridSize && iy >= 0 && iy < mGridSize && mGridSquares[ix][iy].moveAvailable() == GridSquare.MoveType.Jump)
                            {
                                possibleMoves.add(mGridSquares[ix][iy]);
                            }
                        }
                    }
                    //Choose from the "Jump" moves
                    if (possibleMoves.size() > 0)
                    {
                        int move = rand.nextInt(possibleMoves.size());
                        if (possibleMoves.get(move).placePiece(playerID, playerCPU.getTile()))
                        {
                            convertAdjacent(possibleMoves.get(move).xPos(), possibleMoves.get(move).yPos(), playerCPU.getId(), playerCPU.getTile());
                            //A jump vacates the source square
                            mGridSquares[x][y].clearPiece();
                            clearPossibleMoves();
                            return;
                        }
                    }
                    possibleMoves.clear();
                }
            }
        }

    }

    /**
     * Scores every marked move of every own piece and plays a random move among the best. A move
     * scores one point for each played square not owned by the CPU in the 3x3 block around its
     * destination, minus one for a jump, which also empties its source. For example, a grow beside
     * two enemy pieces scores 2 and a jump beside three scores 3 - 1 = 2, so both share the tie
     * list. A destination reachable from several sources is added once per source, which raises
     * its chance of being picked.
     */
    private void CPUHardMove(Player playerCPU)
    {
        int playerID = playerCPU.getId();
        Random rand = new Random();
        ArrayList<Move> possibleMoves = new ArrayList<Move>();
        // Starts at -1, so even a jump that converts nothing (score -1) enters the list through
        // the equality branch.
        int bestScore = -1;
        int moveScore = 0;
        for (int x = 0; x < mGridSize; x++)
        {
            for (int y = 0; y < mGridSize; y++)
            {
                //Check to see which moves are available for this space
                if (checkMovesSuggest(x, y, playerID))
                {
                    //scan for which moves have the highest value
                    for (int ix = x - 2; ix <= x + 2; ix++)
                    {
                        for (int iy = y - 2; iy <= y + 2; iy++)
                        {
                            // The marks come from this source's checkMovesSuggest call, so only
                            // moves starting at (x, y) are scored here.
                            if (ix >= 0 && ix < mGridSize && iy >= 0 && iy < mGridSize && (mGridSquares[ix][iy].moveAvailable() == GridSquare.MoveType.Grow || mGridSquares[ix][iy].moveAvailable() == GridSquare.MoveType.Jump))
                            {
                                moveScore = 0;
                                //Search for the total number of enemy squares that would be converted by this move
                                for (int iix = ix - 1; iix <= ix + 1; iix++)
                                {
                                    for (int iiy = iy - 1; iiy <= iy + 1; iiy++)
                                    {
                                        if (iix >= 0 && iix < mGridSize && iiy >= 0 && iiy < mGridSize && mGridSquares[iix][iiy].isPlayed() && mGridSquares[iix][iiy].ownedByPlayer() != playerID)
                                        {
                                            moveScore++;
                                        }
                                    }
                                }
                                boolean isJump = false;
                                if (mGridSquares[ix][iy].moveAvailable() == GridSquare.MoveType.Jump)
                                {
                                    isJump = true;
                                    moveScore--;
                                }
                                // Ties accumulate; a higher score discards the list and starts a
                                // new one.
                                if (moveScore == bestScore)
                                {
                                    possibleMoves.add(new Move(ix, iy, x, y, isJump));
                                }
                                else if (moveScore > bestScore)
                                {
                                    bestScore = moveScore;
                                    //Clear the list.
                                    possibleMoves.clear();
                                    //Add this suggested move
                                    possibleMoves.add(new Move(ix, iy, x, y, isJump));
                                }
                            }
                        }
                    }
                }
            }
        }
        if (possibleMoves.size() > 0)
        {
            int move = rand.nextInt(possibleMoves.size());
            // The scan left only the last scanned square's marks, so the chosen source is
            // suggested again. This puts marks back around it before placePiece runs on its
            // destination, and sets mSourceSquare to it.
            checkMovesSuggest(possibleMoves.get(move).SourceX, possibleMoves.get(move).SourceY, playerID);
            if (mGridSquares[possibleMoves.get(move).DestinationX][possibleMoves.get(move).DestinationY].placePiece(playerID, playerCPU.getTile()))
            {
                convertAdjacent(possibleMoves.get(move).DestinationX, possibleMoves.get(move).DestinationY, playerCPU.getId(), playerCPU.getTile());
                if (possibleMoves.get(move).Jump)
                {
                    mGridSquares[possibleMoves.get(move).SourceX][possibleMoves.get(move).SourceY].clearPiece();
                }
                clearPossibleMoves();
            }
        }
    }

    public String getBoardName()
    {
        return mBoardName;
    }

    /**
     * Rebuilds the grid from the text asset data/<boardName>. The first two characters give the
     * grid size in decimal, so "08" yields an 8x8 board. Each square then takes the next
     * non-whitespace character, rows from the top and left to right within a row. A layout with
     * too few square characters or a non-numeric header throws instead of returning false; a
     * completed load always returns true.
     */
    public boolean loadBoard(String boardName, Player[] players)
    {
        mBoardName = boardName;
        // Removes the previous grid's actors so only the new squares are drawn.
        mGroup.clear();
        FileHandle fh = Gdx.files.internal("data/" + boardName);
        String boardLayout = fh.readString();
        mGridSize = Integer.parseInt(boardLayout.substring(0,2), 10);
        int boardText_position = 2;

        mGridSquares = new GridSquare[mGridSize][mGridSize];
        TextureRegion texture = DominateGame.TexAtlas.findRegion("grid_square");
        char cThisChar = 0;
        // Integer division: a 700-unit board with 8 squares gives 87-unit squares, leaving 4 units
        // uncovered at the right and bottom.
        int square_Size = mBoardSize / mGridSize;
        int tempxPos = this.mXPos;
        // libGDX y grows upward, so the first row starts one square below the top edge and each
        // later row moves down by square_Size.
        int tempyPos = this.mYPos + mBoardSize - square_Size;
        for (int y = 0; y < mGridSize; y++)
        {
            for (int x = 0; x < mGridSize; x++)
            {
                mGridSquares[x][y] = new GridSquare(texture, Scaling.stretch, x, y);
                mGridSquares[x][y].setX(tempxPos);
                mGridSquares[x][y].setY(tempyPos);
                mGridSquares[x][y].setWidth(square_Size);
                mGridSquares[x][y].setHeight(square_Size);
                mGridSquares[x][y].setTouchable(Touchable.enabled);
                // Skipping whitespace lets the layout file put line breaks and spaces between
                // squares.
                do
                {
                    cThisChar = boardLayout.charAt(boardText_position);
                    boardText_position++;
                } while (Character.isWhitespace(cThisChar));
                switch(cThisChar)
                {
                    // '1' to '4' place a starting piece for players[0] to players[3], 'B' blocks
                    // the square and any other character leaves it empty. A digit beyond the
                    // length of players throws ArrayIndexOutOfBoundsException.
                    case '1' :
                        // The square is marked Grow before placePiece, the same sequence
                        // fillNextEmptySquare uses.
                        mGridSquares[x][y].setPossibleMove(GridSquare.MoveType.Grow);
                        mGridSquares[x][y].placePiece(players[0].getId(), players[0].getTile());
                        break;
                    case '2' :
                        mGridSquares[x][y].setPossibleMove(GridSquare.MoveType.Grow);
                        mGridSquares[x][y].placePiece(players[1].getId(), players[1].getTile());
                        break;
                    case '3' :
                        mGridSquares[x][y].setPossibleMove(GridSquare.MoveType.Grow);
                        mGridSquares[x][y].placePiece(players[2].getId(), players[2].getTile());
                        break;
                    case '4' :
                        mGridSquares[x][y].setPossibleMove(GridSquare.MoveType.Grow);
                        mGridSquares[x][y].placePiece(players[3].getId(), players[3].getTile());
                        break;
                    case 'B' :
                        mGridSquares[x][y].blockSquare();
                        break;
                    default :
                        break;
                }
                mGroup.addActor(mGridSquares[x][y]);
                tempxPos = tempxPos + square_Size;
            }
            tempyPos = tempyPos - square_Size;
            tempxPos = this.mXPos;
        }
        return true;
    }

    /**
     * Fills the Group with an empty 10x10 placeholder grid; with a 700-unit board each square is
     * 70 units. loadBoard later clears and replaces it. Always returns true.
     */
    private boolean displayLoadingBoard()
    {
        mGroup.clear();
        mGridSize = 10;

        mGridSquares = new GridSquare[mGridSize][mGridSize];
        TextureRegion texture = DominateGame.TexAtlas.findRegion("grid_square");
        int square_Size = mBoardSize / mGridSize;
        int tempxPos = this.mXPos;
        int tempyPos = this.mYPos + mBoardSize - square_Size;
        for (int y = 0; y < mGridSize; y++)
        {
            for (int x = 0; x < mGridSize; x++)
            {
                mGridSquares[x][y] = new GridSquare(texture, Scaling.stretch, x, y);
                mGridSquares[x][y].setX(tempxPos);
                mGridSquares[x][y].setY(tempyPos);
                mGridSquares[x][y].setWidth(square_Size);
                mGridSquares[x][y].setHeight(square_Size);
                // Disabled, unlike the squares loadBoard creates, so the placeholder receives no
                // touch input.
                mGridSquares[x][y].setTouchable(Touchable.disabled);
                mGroup.addActor(mGridSquares[x][y]);
                tempxPos = tempxPos + square_Size;
            }
            tempyPos = tempyPos - square_Size;
            tempxPos = this.mXPos;
        }
        return true;
    }

    /**
     * Places a piece for player on the first empty square, scanning rows from the top and left to
     * right, without converting neighbours. Each call fills one square, and it returns false once
     * no empty square remains.
     */
    public boolean fillNextEmptySquare(Player player)
    {
        for (int y = 0; y < mGridSize; y++)
        {
            for (int x = 0; x < mGridSize; x++)
            {
                if (mGridSquares[x][y].isEmpty())
                {
                    mGridSquares[x][y].setPossibleMove(GridSquare.MoveType.Grow);
                    mGridSquares[x][y].placePiece(player.getId(), player.getTile());
                    return true;
                }
            }
        }
        return false;
    }

    public Move getLastMove()
    {
        return mLastMove;
    }

	public int getX()
	{
		return mXPos;
	}

	public int getY()
	{
		return mYPos;
	}
}
