/*
 * Builds a grid of collectible cells from one of the boolean layout tables in GameData, scrolls it
 * left with the game speed, collects the cells that the player's hitboxes touch, and draws the
 * rest. Each constructor picks a type, a start position, a layout index and a sprite, then calls
 * setVariant, which sizes the per-cell arrays and lists the active cells; update and paint both
 * depend on those arrays. Cells are indexed row-major, i = row * colCount + col, and placed 18 px
 * apart horizontally and 17 px apart vertically from originX, originY. A hit changes shared
 * GameScreen state such as coins, speed and power-up flags, and update removes the grid from
 * GameScreen.pickups once it has scrolled past the left edge.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Pickup implements GameData
{
    /**
     * Grid size, read by setVariant from the chosen layout: rowCount is the number of rows and
     * colCount is the length of the first row.
     */
    public byte rowCount;
    public byte colCount;
    /**
     * One flag per cell, true while the cell can still be collected and drawn; update clears it on
     * the first hit.
     */
    public boolean[] active;
    /**
     * Pixel displacement of each cell from its grid position, starting at 0 and changed only by
     * the magnet pull in paint.
     */
    public int[] offsetX;
    public int[] offsetY;
    /**
     * Indices of the cells that were true in the layout, stored as strings. Collected cells stay
     * in this list, so update relies on active[] to tell whether a listed cell still pays.
     */
    public Vector activeCells;
    /**
     * Top-left position of cell 0; update decreases originX each frame to scroll the grid.
     */
    public int originX = 0;
    public int originY = 0;
    /**
     * Selects the layout table and start position. Type 5 marks a power-up grid: its hits apply a
     * subtype effect instead of paying coins, it uses a different hit box, and the magnet in paint
     * ignores it.
     */
    public int type = -1;
    public int variant = -1;
    /**
     * Set only by the constructor that takes an obstacle, where it supplies the starting x.
     */
    public Obstacle obstacle;
    /**
     * sprite and secondarySprite hold references to shared GameScreen animations, not copies, so
     * every pickup's update advances the same Animation objects.
     */
    public Animation sprite;

    public Animation secondarySprite;

    /**
     * A random column for type 0 layouts and -1 for every other type; a hit on a bonus grid resets
     * it to -1.
     */
    public int selectedCell = -1;

    /**
     * Chooses the power-up effect, the sprite and the start height of a type 5 grid.
     */
    public int subtype;
    /**
     * When true, each cell pays 10 coins instead of 1. No constructor sets it, so it is false
     * until set from outside.
     */
    public boolean bonus = false;

    /**
     * Places layout 0 of the type's table at the obstacle's x, with a fixed y of 300.
     */
    public Pickup(final int type, final Obstacle obstacle) {
        this.obstacle = obstacle;
        this.type = type;
        this.activeCells = new Vector(0, 0);
        this.sprite = GameScreen.sparkAnim;
        this.secondarySprite = GameScreen.glowAnim;
        this.originX = obstacle.x;
        this.originY = 300;
        this.setVariant(0);
    }

    // tile 유형의 따라서 변수를 생성하면서 초기화
    public Pickup(final int type, final int originX) {
        super();
        this.type = type;
        this.activeCells = new Vector(0, 0);
        int layout = 0;
        this.secondarySprite = GameScreen.glowAnim;
        switch (type) {
            case 6: {
                this.originX = originX;
                this.originY = 320;
                layout = GameScreen.randomInt(0, GameData.layouts6.length - 1);
                this.sprite = GameScreen.sparkAnim;
                break;
            }
        }
        this.setVariant(layout);
    }

    // tile 유형의 따라서 변수를 생성하면서 초기화
    public Pickup(final int type) {
        super();
        this.type = type;
        this.activeCells = new Vector(0, 0);
        int layout = 0;
        this.secondarySprite = GameScreen.glowAnim;
        if (type == 0) {
            this.originX = 240;
            this.originY = 280;
            layout = GameScreen.randomInt(0, GameData.layouts0.length - 1);
            this.sprite = GameScreen.sparkAnim;
        }
        else if (type == 1) {
            this.originX = 240;
            final int picked = GameScreen.randomInt(0, GameData.layouts1.length - 1);
            layout = picked;
            if (picked == 1) {
                this.originY = 140;
            }
            else {
                this.originY = 150;
            }
            this.sprite = GameScreen.sparkAnim;
        }
        else if (type == 2) {
            this.originX = 240;
            this.originY = 270;
            layout = 0;
            this.sprite = GameScreen.sparkAnim;
        }
        else if (type == 3) {
            this.originX = 240;
            this.originY = 330;
            layout = 0;
            this.sprite = GameScreen.sparkAnim;
        }
        else if (type == 6) {
            this.originX = 240;
            this.originY = 300;
            layout = GameScreen.randomInt(0, GameData.layouts6.length - 1);
            this.sprite = GameScreen.sparkAnim;
        }
        else if (type == 5) {
            // Maps a raw draw onto a subtype: 5 or 6 become 1, 7 or 8 become 2, 9 to 11 become 4,
            // and smaller values stay as drawn. Example: a draw of 7 gives subtype 2, which starts
            // at y 290 with trailAnim.
            this.subtype = GameScreen.randomInt(1, 10);
            // The redraw compares the raw draw with lastBonusSubtype, and that field stores the
            // mapped value. Example: after subtype 2, a raw 2 is redrawn, but a raw 7 still maps
            // to 2.
            while (this.subtype == GameScreen.lastBonusSubtype) {
                this.subtype = GameScreen.randomInt(1, 10);
            }
            if (this.subtype == 5 || this.subtype == 6) {
                this.subtype = 1;
            }
            else if (this.subtype == 7 || this.subtype == 8) {
                this.subtype = 2;
            }
            else if (this.subtype == 9 || this.subtype == 10 || this.subtype == 11) {
                this.subtype = 4;
            }
            GameScreen.lastBonusSubtype = this.subtype;
            // Each subtype gets its own start height and sprite. All of them use layout 0 of
            // layouts5 and start at x 240.
            if (this.subtype == 0) {
                this.originX = 240;
                this.originY = 240;
                layout = 0;
                this.sprite = GameScreen.obstacleFxAnim;
            }
            else if (this.subtype == 1) {
                this.originX = 240;
                this.originY = 280;
                layout = 0;
                this.sprite = GameScreen.burstAnim;
            }
            else if (this.subtype == 3) {
                this.originX = 240;
                this.originY = 260;
                layout = 0;
                this.sprite = GameScreen.flashAnim;
            }
            else if (this.subtype == 2) {
                this.originX = 240;
                this.originY = 290;
                layout = 0;
                this.sprite = GameScreen.trailAnim;
            }
            else if (this.subtype == 4) {
                this.originX = 240;
                this.originY = 260;
                layout = 0;
                this.sprite = GameScreen.dustAnim;
            }
        }
        this.setVariant(layout);
    }
    
    //각 layout (row, col, tile 좌표, 비활성화) 초기화 
    public void setVariant(final int variant) {
        this.variant = variant;
        this.selectedCell = -1;
        switch (this.type) {
            case 0: {
                this.rowCount = (byte)GameData.layouts0[variant].length;
                this.colCount = (byte)GameData.layouts0[variant][0].length;
                // Only type 0 picks a random column; the assignment above leaves selectedCell at
                // -1 for every other type.
                this.selectedCell = GameScreen.randomInt(0, this.colCount - 1);
                break;
            }
            case 1: {
                this.rowCount = (byte)GameData.layouts1[variant].length;
                this.colCount = (byte)GameData.layouts1[variant][0].length;
                break;
            }
            case 2: {
                this.rowCount = (byte)GameData.layouts2[variant].length;
                this.colCount = (byte)GameData.layouts2[variant][0].length;
                break;
            }
            case 3: {
                this.rowCount = (byte)GameData.layouts3[variant].length;
                this.colCount = (byte)GameData.layouts3[variant][0].length;
                break;
            }
            case 4: {
                this.rowCount = (byte)GameData.layouts4[variant].length;
                this.colCount = (byte)GameData.layouts4[variant][0].length;
                break;
            }
            case 5: {
                this.rowCount = (byte)GameData.layouts5[variant].length;
                this.colCount = (byte)GameData.layouts5[variant][0].length;
                break;
            }
            case 6: {
                this.rowCount = (byte)GameData.layouts6[variant].length;
                this.colCount = (byte)GameData.layouts6[variant][0].length;
                break;
            }
        }
        // Allocating new arrays also resets any magnet offsets left from an earlier layout.
        this.active = new boolean[this.rowCount * this.colCount];
        this.offsetX = new int[this.rowCount * this.colCount];
        this.offsetY = new int[this.rowCount * this.colCount];
        // Example: with colCount 4, index 9 reads row 2, column 1 of the layout.
        for (int i = 0; i < this.rowCount * this.colCount; ++i) {
            switch (this.type) {
                case 0: {
                    this.active[i] = GameData.layouts0[variant][i / this.colCount][i % this.colCount];
                    this.offsetX[i] = 0;
                    this.offsetY[i] = 0;
                    break;
                }
                case 1: {
                    this.active[i] = GameData.layouts1[variant][i / this.colCount][i % this.colCount];
                    this.offsetX[i] = 0;
                    this.offsetY[i] = 0;
                    break;
                }
                case 2: {
                    this.active[i] = GameData.layouts2[variant][i / this.colCount][i % this.colCount];
                    this.offsetX[i] = 0;
                    this.offsetY[i] = 0;
                    break;
                }
                case 3: {
                    this.active[i] = GameData.layouts3[variant][i / this.colCount][i % this.colCount];
                    this.offsetX[i] = 0;
                    this.offsetY[i] = 0;
                    break;
                }
                case 4: {
                    this.active[i] = GameData.layouts4[variant][i / this.colCount][i % this.colCount];
                    this.offsetX[i] = 0;
                    this.offsetY[i] = 0;
                    break;
                }
                case 5: {
                    this.active[i] = GameData.layouts5[variant][i / this.colCount][i % this.colCount];
                    this.offsetX[i] = 0;
                    this.offsetY[i] = 0;
                    break;
                }
                case 6: {
                    this.active[i] = GameData.layouts6[variant][i / this.colCount][i % this.colCount];
                    this.offsetX[i] = 0;
                    this.offsetY[i] = 0;
                    break;
                }
            }
            if (this.active[i]) {
                // The index is stored as a decimal string and read back with Integer.parseInt in
                // update. The list is only appended to here, so calling this again on the same
                // grid keeps the earlier indices.
                this.activeCells.addElement(new StringBuffer().append(i).toString());
            }
        }
    }
    
    /**
     * Runs every frame. It advances both sprites, scrolls the grid left, tests each listed cell
     * against every hitbox, and removes the grid from GameScreen.pickups once it is off screen.
     */
    public void update(final int delta, final Particle[] hitBoxes) {
        this.sprite.update(delta);

        this.secondarySprite.update(delta);
        // Actions 18, 19 and 20 always scroll at single speed. Other actions scroll at speed, or
        // at twice speed in action 11; for example, speed 12 in action 11 moves the grid 24 px per
        // call.
        if (GameScreen.player.action != 18 && GameScreen.player.action != 19 && GameScreen.player.action != 20) {
        	// runner state 11에서는 두 배로 이동한다.
            this.originX -= GameScreen.speed * ((GameScreen.player.action == 11) ? 2 : 1);
        }
        else {
            this.originX -= GameScreen.speed * 1;
        }
        for (int i = 0; i < this.activeCells.size(); ++i) {
            // Turns the string index stored by setVariant back into an int.
            int cell = Integer.parseInt(activeCells.elementAt(i).toString());

            // Example: with colCount 5, cell 7 is at row 1, column 2, so x is originX + 36 plus
            // its offset and y is originY + 17 plus its offset. The offsets come from paint,
            // so hits follow the drawn position.
            int x = this.originX + cell % this.colCount * 18 + this.offsetX[cell];
            int y = this.originY + cell / this.colCount * 17 + this.offsetY[cell];
          	// A listed cell sets pendingTip once it is left of x 200, even if it was already
          	// collected, because this test comes before the active check.
          	if (x < 200) {
                    GameScreen.pendingTip = true;
            }
            // Every hitbox is tested against the cell, but only the first hit pays, because that
            // hit clears active[cell] and later hits find it false.
            for (int j = 0; j < hitBoxes.length; ++j) {
            	
                int ix = x;
                int iy = y;
                int offX;
                int offY;
                int boxWidth; 
                int boxHeight;
                // Grids other than type 5 move the test box by the drawing offset of the current
                // effect frame and enlarge it by 5 px in width and 10 px in height. Type 5 keeps
                // the plain cell position, and subtype 0 makes the box 10 px shorter than the
                // sprite instead.
                if (this.type != 5) {
                	offX = GameScreen.effectSheet.getFrame(this.sprite.getFrameId()).getOffsetX(0);
                	offY = GameScreen.effectSheet.getFrame(this.sprite.getFrameId()).getOffsetY(0);
                	boxWidth = this.sprite.getWidth(0) + 5;
        			boxHeight = this.sprite.getHeight(0) + 10;
                	ix += offX;
                	iy += offY;
                } else {
                	boxWidth = this.sprite.getWidth(0) + 5;
        			boxHeight = this.sprite.getHeight(0) + 10;
                    if (this.subtype == 0) {
                        boxHeight = this.sprite.getHeight(0) - 10;
                    }
                }
                if (hitBoxes[j].intersects(ix, iy, boxWidth, boxHeight)) {
                    if (this.active[cell] && this.type != 5) {
                        // A bonus grid pays 10 per cell, or 20 with double value. Other grids pay 1,
                        // or 2 with double value.
                        if (this.bonus) {
                            if (GameScreen.doubleValueActive) {
                                GameScreen.coins += 20;
                            }
                            else {
                                GameScreen.coins += 10;
                            }
                            this.selectedCell = -1;
                        }
                        else if (GameScreen.doubleValueActive) {
                            GameScreen.coins += 2;
                        }
                        else {
                            ++GameScreen.coins;
                        }
                        // No effect while pickupFxPlaying is set.
                        if (!GameScreen.pickupFxPlaying) {
                            GameScreen.playPickupFx(8);
                        }
                    }
                    if (this.active[cell] && this.type == 5) {
                        // Subtype 0 stores the current speed in savedSpeed and raises it one step:
                        // 10 becomes 12, 14 becomes 16, and 15, 16 or 19 become 19. A speed not
                        // listed stays as it is. It then starts a 200-tick boost in player action
                        // 10, showing animation 14 from frame 5.
                        if (this.subtype == 0) {
                            GameScreen.powerTime = 0;
                            GameScreen.savedSpeed = GameScreen.speed;
                            ++GameScreen.bikeUses;
                            switch (GameScreen.speed) {
                                case 10: {
                                    GameScreen.speed = 12;
                                    break;
                                }
                                case 11: {
                                    GameScreen.speed = 13;
                                    break;
                                }
                                case 12: {
                                    GameScreen.speed = 14;
                                    break;
                                }
                                case 13: {
                                    GameScreen.speed = 15;
                                    break;
                                }
                                case 14: {
                                    GameScreen.speed = 16;
                                    break;
                                }
                                case 15: {
                                    GameScreen.speed = 19;
                                    break;
                                }
                                case 16: {
                                    GameScreen.speed = 19;
                                    break;
                                }
                                case 19: {
                                    GameScreen.speed = 19;
                                    break;
                                }
                            }
                            GameScreen.boostTimer = 200;
                            GameScreen.player.action = 10;
                            PlayerCharacter.animator.setAnim(14);
                            PlayerCharacter.animator.setFrame(5);
                        }
                        else if (this.subtype == 1) {
                            GameScreen.powerTime = 0;
                            GameScreen.activateMagnet();
                            GameScreen.playPickupFx(5);
                        }
                        else if (this.subtype == 3) {
                            GameScreen.powerTime = 0;
                            GameScreen.playPickupFx(10);
                            ++GameScreen.continues;
                            ++GameScreen.bonusCount;
                        }
                        else if (this.subtype == 2) {
                            GameScreen.powerTime = 0;
                            GameScreen.activateDoubleValue();
                            GameScreen.playPickupFx(6);
                        }
                        else if (this.subtype == 4) {
                            GameScreen.powerTime = 0;
                            GameScreen.coins += 50;
                            GameScreen.playPickupFx(11);
                            GameScreen.pickupFxX = x;
                            GameScreen.pickupFxY = y;
                        }
                    }
                    // Cleared on any hit, including type 5 and cells that were already inactive,
                    // so each cell pays or fires its effect at most once.
                    this.active[cell] = false;
                }
            }
        }
        
        // Removal waits until the right edge of the grid is one more cell width past 0. Example:
        // with colCount 5 the sum is originX + 108, so the grid is removed once originX drops
        // below -108.
        if (this.originX + 18 * this.colCount + 18 < 0) {
            GameScreen.pickups.removeElement(this);
        }
    }

    /**
     * Painting also moves cells. While magnetActive is set, on grids other than type 5, cells left
     * of x 190 move 25 px further left each paint. They also step vertically toward a target just
     * above the player and are clamped at it. Cells further right move 25 px right until their
     * base x reaches the player x. The offsets build up on every paint call, so this movement
     * speed depends on the paint rate.
     */
    public void paint(final Graphics graphics) {
        // Visits every cell, but only cells whose active flag is still set are moved and drawn.
        for (int i = 0; i < this.rowCount * this.colCount; ++i) {
        	if (active.length < i || active.length != this.rowCount * this.colCount) {
        		System.out.println("tokens.length  === " + active.length + "\t\tcol: " + this.rowCount + "\t\trows: " + colCount + " \ti :====" + i);
        		continue;
        	}
            if (this.active[i]) {
                final int row = i / this.colCount;
                final int col = i % this.colCount;
                int x = this.originX + col * 18 ;
                int y = this.originY + row * 17;
                // Bottom edge of the player's current frame: the screen y plus that frame's height
                // and vertical offset.
                final int playerBottom = PlayerCharacter.screenY + PlayerCharacter.spriteSet.getFrame(PlayerCharacter.animator.getFrameId()).getHeight(0) + PlayerCharacter.spriteSet.getFrame(PlayerCharacter.animator.getFrameId()).getOffsetY(0);
                // Player's raised y: the screen y, less offsetY and a jump lift of height *
                // sin(jumpAngle) / 10000.
                final int playerY = PlayerCharacter.screenY - PlayerCharacter.offsetY - PlayerCharacter.height * GameScreen.sin(PlayerCharacter.jumpAngle) / 10000;
                if (GameScreen.magnetActive && this.type != 5) {
                	if (x + this.offsetX[i] < 190) {
                		this.offsetX[i] -= 25;
                        // Outside actions 12 and 13, the target is 50 px above playerBottom and a
                        // cell steps 20 px per paint, clamped at the target. Example: from 300
                        // toward 250 a cell moves to 280, then 260, then 240, which is clamped
                        // back to 250.
                        if (GameScreen.player.action != 12 && GameScreen.player.action != 13) {
                            final int margin = 50;
                            if (y + this.offsetY[i] < playerBottom - margin) {
                                this.offsetY[i] += 20;
                                if (y + this.offsetY[i] > playerBottom - margin) {
                                    this.offsetY[i] = playerBottom - margin - y;
                                }
                            }
                            else if (y + this.offsetY[i] > playerBottom - margin) {
                                this.offsetY[i] -= 20;
                                if (y + this.offsetY[i] < playerBottom - margin) {
                                    this.offsetY[i] = playerBottom - margin - y;
                                }
                            }
                        }
                        else {
                            final int margin = 55;
                            if (y + this.offsetY[i] < playerY - margin) {
                                this.offsetY[i] += 10;
                                if (y + this.offsetY[i] > playerY - margin) {
                                    this.offsetY[i] = playerY - margin - y;
                                }
                            }
                            else if (y + this.offsetY[i] > playerY - margin || y > playerBottom - margin) {
                                this.offsetY[i] -= 20;
                                if (y + this.offsetY[i] < playerY - margin) {
                                    this.offsetY[i] = playerY - margin - y;
                                }
                            }
                        }
                    }
                	else if (x < PlayerCharacter.screenX) {
                		this.offsetX[i] += 25;
                    }
                }
                // The one shared sprite is moved to each cell's drawn position just before that
                // cell is painted.
                this.sprite.setX(x + this.offsetX[i]);
                this.sprite.setY(y + this.offsetY[i]);
                this.sprite.paint(graphics);
            }
        }
    }
}
