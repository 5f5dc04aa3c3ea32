/**
 * Holds one formation of balloons, or a single item balloon, as a grid of cells copied from a mask
 * table inherited from StageLayoutTables and chosen by kind. Each constructor picks the origin,
 * sprite and mask index. initCells then flattens the mask into tokens, zeroes the per-cell offsets
 * and lists the filled cells. update scrolls the origin left, tests each listed cell against the
 * knives, awards score or applies an item effect on a hit, and removes the board from Game.boards
 * once it is off screen. draw renders the cells still set and, while the magnet is on, shifts the
 * per-cell offsets that update then uses for hit tests.
 */
public final class Board implements StageLayoutTables {
	/**
	 * One flag per cell, true while the balloon there is unpopped; cell i comes from mask[rnd][i /
	 * rows][i % rows].
	 */
	public boolean [] tokens;
	/**
	 * columns is the mask's outer length and rows its inner length; the inner index sets screen x
	 * and the outer index sets screen y.
	 */
	public byte columns, rows;
	
	/**
	 * Per-cell pixel displacement, zero at creation and changed only by draw's magnet pull; update
	 * adds it to every hit position.
	 */
	public int[] offsetX;
	public int[] offsetY;
	
	public int originX = 0; 
	public int originY = 0;
	
	/**
	 * Indices of the cells filled at construction, stored as decimal strings; a hit clears tokens
	 * rather than removing the entry here.
	 */
	public java.util.Vector activeCells;
	/**
	 * Selects the mask table in initCells: 0 mapMasks, 1 gridMasks, 2 checkerMasks, 3 fullRowMask,
	 * 4 pairMask, 5 singleMask, 6 toggleMasks; any other value leaves columns and rows at 0.
	 */
	public int kind = -1; 
	
	
	public Animation sprite, altSprite;
	/**
	 * When set, a balloon hit scores 10 instead of 1, and 20 instead of 2 under Game.scoreBoost.
	 */
	public boolean doubled = false;
	
	/**
	 * Used for kind 5 only: the folded item type that picks the sprite, the origin and the effect
	 * of a hit.
	 */
	public int variant;
	/**
	 * Places mask 0 of the given kind at the enemy's x and a fixed y of 220.
	 */
	public Board(int kind, Enemy e){
		this.kind = kind;
		activeCells = new java.util.Vector(0, 0);
		int pattern = 0;
		
		
		sprite = Game.balloonSprite;
		
		altSprite = Game.altBalloonSprite;
		
		originX = e.x; 
		originY = 220;
		
		initCells(pattern);
	}
	
	/**
	 * Only kind 6 gets a sprite, an origin and a random toggle mask here; any other kind keeps
	 * origin 0,0 and mask 0.
	 */
	public Board(int kind, int startX) {
		this.kind = kind;
		activeCells = new java.util.Vector(0, 0);
		int rnd = 0;
		altSprite = Game.altBalloonSprite;
		
		 if(kind == 6) {
			sprite = Game.balloonSprite;
			originX = startX;
			originY = 220;
			rnd = Game.random(0, toggleMasks.length-1);
			
		}
		
		
		
		initCells(rnd);
	}
	
	/**
	 * Every handled kind starts at x 240 with its own y; kinds 0, 1 and 6 pick a random mask, and
	 * the rest use mask 0.
	 */
	public Board(int kind) {
		this.kind = kind;
		activeCells = new java.util.Vector(0, 0);
		int rnd = 0;
		altSprite = Game.altBalloonSprite;
		
		if(kind == 0) {
			originX = 240; 
			originY = 200;
			rnd = Game.random(0, mapMasks.length-1);
			sprite = Game.balloonSprite;
		}
		else if(kind == 1) {
			originX = 240; 
			rnd = Game.random(0, gridMasks.length-1);
			// Grid mask 1 starts higher on screen (y 70) than the other grid masks (y 130).
			if(rnd==1) {
				originY = 70;
			} else {
				originY = 130;	
			}
			
			sprite = Game.balloonSprite;
		}
		else if(kind == 2) {
			originX = 240; 
			originY = 200; 
			rnd = 0;
			sprite = Game.balloonSprite;
		}
		else if(kind == 3) {
			originX = 240; 
			originY = 260;
			rnd = 0;
			sprite = Game.balloonSprite;
		}
		else if(kind == 6) {
			originX = 240;
			originY = 230;
			rnd = Game.random(0, toggleMasks.length-1);
			sprite = Game.balloonSprite;
		}
		else if(kind == 5) { //items
			
			// Roll a variant different from the previous item, then fold the roll into an item type
			do {
				variant = Game.random(1, 10);
			} while (variant == Game.lastItemVariant);
			// If each roll from 1 to 10 is equally likely, types 1, 2 and 4 each get three rolls
			// and type 3 gets one.
			if (variant == 5 || variant == 6) {
				variant = 1;
			} else if (variant == 7 || variant == 8) {
				variant = 2;
			} else if (variant == 9 || variant == 10 || variant == 11) {
				variant = 4;
			}
			// Stored after folding, so the next draw is compared against the folded type.
			Game.lastItemVariant = variant;
			if(variant == 0) {
				originX = 240; 
				originY = 200; 
				rnd = 0;
				sprite = Game.swordBalloonSprite;
				
			} else if(variant == 1) {
				originX = 240;   
				originY = 200;
				rnd = 0;
				sprite = Game.burstBalloonSprite;
			} else if(variant == 3) {
				originX = 240; 
				originY = 175;
				rnd = 0;
				sprite = Game.heartBalloonSprite;
			} else if(variant == 2) {
				originX = 240; 
				originY = 210; 
				rnd = 0;
				sprite = Game.starBalloonSprite;
			} else if(variant == 4) {
				originX = 240; 
				originY = 200; 
				rnd = 0;
				sprite = Game.blockBalloonSprite;
			}
		}
		
		initCells(rnd);
	}
	
	// Copies the chosen mask of this formation kind into the flat cell arrays
	private void initCells(int rnd) {
		// The outer mask length becomes columns and the inner length becomes rows; a kind outside
		// 0 to 6 leaves both at 0, so the arrays below are empty.
		switch(kind) {
			case 0:
				
				columns = (byte) mapMasks[rnd].length;
				rows = (byte) mapMasks[rnd][0].length;
				Game.random(0, rows-1);
				break;
			case 1:
				columns = (byte) gridMasks[rnd].length;
				rows = (byte) gridMasks[rnd][0].length;
				break;
			case 2:
				columns = (byte) checkerMasks[rnd].length;
				rows = (byte) checkerMasks[rnd][0].length;
				break;
			case 3:
				columns = (byte) fullRowMask[rnd].length;
				rows = (byte) fullRowMask[rnd][0].length;
				break;
			case 4:
				columns = (byte) pairMask[rnd].length;
				rows = (byte) pairMask[rnd][0].length;
				break;
			case 5:
				columns = (byte) singleMask[rnd].length;
				rows = (byte) singleMask[rnd][0].length;
				break;
			case 6:
				columns = (byte) toggleMasks[rnd].length;
				rows = (byte) toggleMasks[rnd][0].length;
				break;
		}
		
		tokens = new boolean[columns*rows];
		offsetX = new int[columns*rows];
		offsetY = new int[columns*rows];
		
		// Flattening example: with rows = 4, i = 6 reads mask[rnd][1][2].
		for(int i=0; i< columns*rows; ++i) {
			switch(kind) {
				case 0:
					tokens[i] = mapMasks[rnd][i/rows][i%rows];
					offsetX[i] =0;
					offsetY[i] =0;
					break;
				case 1:
					tokens[i] = gridMasks[rnd][i/rows][i%rows];
					offsetX[i] =0;
					offsetY[i] =0;
					break;
				case 2:
					tokens[i] = checkerMasks[rnd][i/rows][i%rows];
					offsetX[i] =0;
					offsetY[i] =0;
					break;
				case 3:
					tokens[i] = fullRowMask[rnd][i/rows][i%rows];
					offsetX[i] =0;
					offsetY[i] =0;
					break;
				case 4:
					tokens[i] = pairMask[rnd][i/rows][i%rows];
					offsetX[i] =0;
					offsetY[i] =0;
					break;
				case 5:
					tokens[i] = singleMask[rnd][i/rows][i%rows];
					offsetX[i] =0;
					offsetY[i] =0;
					break;
				case 6:
					tokens[i] = toggleMasks[rnd][i/rows][i%rows];
					offsetX[i] =0;
					offsetY[i] =0;
					break;
			}
			
			
			
			
			//add to active balloon list
			if(tokens[i] == true) {
				activeCells.addElement( i +"");
				
			}
		} //end create activeCell
	}
	
	
	
	
	/**
	 * Advances both sprites by dt, scrolls, then hit-tests every listed cell against every knife.
	 * A cell pays out once, because the payout checks tokens before the hit clears it.
	 */
	public final void update(int dt, Particle[] knives) {
		final int cellSize =18; 
		final int cellSize2 =17;
		sprite.advance(dt);
		altSprite.advance(dt);
		// The scroll step is scrollSpeed, doubled only when the player's state is 11; every other
		// state, including 18 to 20, uses a factor of 1.
		originX -= Game.scrollSpeed * (Game.player.state == 18 || Game.player.state == 19 || Game.player.state == 20 ? 1 :( Game.player.state == 11 ?2:1) );
		

		for(int z=0; z<activeCells.size(); ++z) {
			final int cell = Integer.parseInt(activeCells.elementAt(z).toString());
			// The inner index steps 18 px across and the outer index 17 px down, plus the magnet
			// offsets; e.g. with rows = 4, cell 6 sits 36 px right of and 17 px below the origin.
			final int pointX = originX + (cell%rows) * cellSize + offsetX [cell];
			final int pointY = originY + (cell/rows) * cellSize2 + offsetY [cell];
			
			// Any listed cell left of x 200 sets Game.balloonsInView; nothing in this method
			// clears it.
			if(pointX < 200) {
				Game.balloonsInView = true;
			}

			for(int x = 0; x < knives.length; ++x) {
				
				int tx;
				if(kind != 5) {
					
					Game.balloonSpriteSet.getSequence(sprite.getFrameIndex());
					Game.balloonSpriteSet.getSequence(sprite.getFrameIndex());
					tx = (sprite.getLeft(0)) + 5;
					sprite.getTop(0);
				} else {
					
					tx = (sprite.getLeft(0)) + 5;
					sprite.getTop(0);
					if (variant == 0)
						sprite.getTop(0);
				} 
				
				boolean col = knives[x].collides(
						pointX, 
						pointY, 
						(tx), 
						(tx));
				
				if(col) {//collision begun
					
					// A balloon hit gives 1 point, or 2 with scoreBoost; a doubled balloon gives
					// 10, or 20.
					if(tokens[cell] && kind !=5) {

						if(doubled) {
							//extra points for  double balloon 
							if (Game.scoreBoost) {
								
								Game.score += 20;
							}
							else {
								Game.score += 10;
							}
						} else {
							//normal balloon
							if (Game.scoreBoost) {
								
								Game.score += 2;
							}
							else {
								Game.score += 1;
							}
						}
						if(!Game.burstSoundMuted) {
							Game.playSfx(8);
						}
						
						
						
					}
					// Each item type resets Game.itemSpawnTimer and then applies its own effect.
					if(tokens[cell] && kind ==5) {// dead item
						
						if (variant == 0) {
							Game.itemSpawnTimer = 0;
							
							Game.previousSpeed = Game.scrollSpeed;
							Game.swordRideCount++;
							// Speeds 10 to 14 rise by 2, 15 and 16 jump to 19, and 19 stays; any
							// other speed is left unchanged, and previousSpeed keeps the old
							// value.
							switch (Game.scrollSpeed) {
								case 10:
									Game.scrollSpeed = 12;
									break;
								case 11:
									Game.scrollSpeed = 13;
									break;
								case 12:
									Game.scrollSpeed = 14;
									break;	
								case 13:
									Game.scrollSpeed = 15;
									break;	
								case 14:
									Game.scrollSpeed = 16;
									break;
								case 15:
									Game.scrollSpeed = 19;
									break;
								case 16:
									Game.scrollSpeed = 19;
									break;	
								case 19:
									Game.scrollSpeed = 19;
									break;	
							}
							
							Game.swordRideTimer = 200;
							Game.player.state = 10;
							PlayerCharacter.animator.setAnim(14);
							PlayerCharacter.animator.setFrame(5);
						} 
						else if( variant == 1) { 
							Game.itemSpawnTimer = 0;
							Game.activateBurst();
							Game.playSfx(5);
						} else if( variant == 3 ) { 
							Game.itemSpawnTimer = 0;
							Game.playSfx(9);
							Game.lives++;Game.heartsCollected++;
						} else if( variant == 2 ) { 
							Game.itemSpawnTimer = 0; 
							Game.activateStar();
							Game.playSfx(6);
						} else if( variant == 4 ) {  
							Game.itemSpawnTimer = 0;
							Game.score += 50;
							Game.playSfx(10);
							Game.blockPopX = pointX; 
							Game.blockPopY = pointY; 
						} 
						
					}
					
					// Cleared on every collision, even for a cell already popped, so draw skips
					// the cell and no later hit pays again.
					tokens[cell] = false;
				}
			}
		}
		
		// The board is dropped once its right edge plus one cell is left of 0; with rows = 4 that
		// is originX < -90.
		if(originX + cellSize*rows + cellSize < 0) {
			Game.boards.removeElement(this);
		}
		
	}
	
	/**
	 * Draws every cell still set, walking all columns*rows cells rather than activeCells.
	 */
	public final void draw(javax.microedition.lcdui.Graphics g) {
		int ptr =0, nSpriteNum = 0;
		for(int z=0; z< columns*rows; ++z) { 
			// If tokens no longer matches columns*rows, prints the sizes and draws nothing for
			// this cell.
			if(tokens.length < z || tokens.length != columns*rows) {
				java.lang.System.out.println("tokens.length  === " + tokens.length +"\t\tcol: "+ columns + "\t\trows: "+ rows+" \ti :===="+z);
			} else {
				if(tokens[z] == true) {
					ptr = z;
					final int cellSize =18;
					final int cellSize2 =17;
					int x = originX + (ptr%rows) * cellSize;
					int y = originY + (ptr/rows) * cellSize2;
					
					// Screen y of the bottom of the player's current frame: screenY plus that
					// frame's top and height.
					nSpriteNum = PlayerCharacter.screenY
					+ PlayerCharacter.spriteSet.getSequence(PlayerCharacter.animator.getFrameIndex()).getFrameTop(0)
					+ PlayerCharacter.spriteSet.getSequence(PlayerCharacter.animator.getFrameIndex()).getFrameHeight(0);
					
					// The player's raised y: screenY minus offsetY minus height times
					// Game.sin(jumpAngle), divided by 10000.
					int nSpritePlayerHeight = PlayerCharacter.screenY - PlayerCharacter.offsetY
							- (PlayerCharacter.height * Game.sin(PlayerCharacter.jumpAngle) / 10000);
					
					// Pull balloons toward the player while the magnet is active
					if(Game.magnetActive && kind != 5) {
						// Cells left of x 190 slide a further 25 px left each draw and home in
						// vertically; cells right of that but left of the player slide 25 px
						// right.
						if(x + offsetX[z]< 190) {
							offsetX[z] -= 25;
							
							// In states 12 and 13 the target line is 55 above the raised player y,
							// reached by moving down 10 or up 20 per draw; otherwise it is 50
							// above the frame bottom, reached in steps of 20 either way.
							if (Game.player.state == 12
									|| Game.player.state == 13) {
								
								if(y + offsetY[z] < nSpritePlayerHeight - 55) {
									offsetY[z] += 10;
									// The clamp stops overshoot: with the target at 100, a cell at
									// 95 stepped by 10 lands at 105, so its offset is reset to
									// place it at 100.
									if(y + offsetY[z] > nSpritePlayerHeight - 55)
										offsetY[z] = (nSpritePlayerHeight - 55) - y;
								}
								else if(y + offsetY[z] > nSpritePlayerHeight - 55
										|| y > nSpriteNum - 55) {
										offsetY[z] -= 20;
										if(y + offsetY[z] < nSpritePlayerHeight - 55)
											offsetY[z] = (nSpritePlayerHeight - 55) - y;
								}
							} else {
								if(y+offsetY[z] < nSpriteNum - 50) {
									offsetY[z] += 20;
									if(y + offsetY[z] > nSpriteNum - 50)
										offsetY[z] = (nSpriteNum - 50) - y;
								} else if(y+offsetY[z] > nSpriteNum - 50) {
									offsetY[z] -= 20;
									if(y + offsetY[z] < nSpriteNum - 50)
										offsetY[z] = nSpriteNum - 50 - y;
								}
							}
						}
						else if(x < PlayerCharacter.screenX) {
							offsetX[z] += 25;
						}
					}
					// All cells share one sprite, so its position is set just before each cell is
					// drawn.
					sprite.setX(x + offsetX[z]);
					sprite.setY(y + offsetY[z]);
					sprite.draw(g);
				}
			}
		}
	}

} // Board
