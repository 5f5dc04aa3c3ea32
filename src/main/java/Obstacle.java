/*
 * Models one scrolling obstacle. The constructor chooses a sprite sheet, starting animation,
 * vertical base and sometimes a fixed x from the kind code, then may queue a pickup in
 * GameScreen.pickups. Each update advances the body animation and moves x by a kind-specific rule
 * driven by GameScreen.speed and the player's action. paint draws the body and, while
 * GameScreen.showHitBoxes is set, its hit boxes; paintOverlay draws the second animation at the
 * same position.
 */
import javax.microedition.lcdui.Graphics;

public final class Obstacle implements GameData {
	public int x;
	public int baseY;
	public byte type;
	public Animation bodyAnim;
	public Animation overlayAnim;
	public boolean smashed;

	/**
	 * baseY becomes 390 for kind 10, 395 for kind 9 and 320 for kind 8, otherwise 380. Kinds 5, 6,
	 * 7 and 11 ignore the given x and use 280, 0, 280 and 345.
	 */
	public Obstacle(int x, byte kind, SpriteSet sprites) {
		this.smashed = false;
		this.x = x;
		this.baseY = 380;
		if (kind == 10) {
			this.baseY = 380 + 10;
		} else if (kind == 9) {
			this.baseY = 380 + 15;
		}

		this.type = kind;
		if (kind == 10) {
			this.bodyAnim = new Animation(GameScreen.hitSheet);
			this.overlayAnim = new Animation(GameScreen.hitSheet);
			this.overlayAnim.setAnim(3);
		} else if (kind == 9) {
			this.bodyAnim = new Animation(GameScreen.smashSheet);
			this.overlayAnim = new Animation(GameScreen.smashSheet);
			this.overlayAnim.setAnim(4);
		} else {
			this.bodyAnim = new Animation(sprites);
			this.overlayAnim = new Animation(sprites);
			this.overlayAnim.setAnim(29);
			if (kind == 20) {
				this.overlayAnim.setAnim(31);
			}
		}

		switch (kind) {
		case 0:
			this.bodyAnim.setAnim(0);
			this.bodyAnim.setFrame(0);
			this.overlayAnim.setAnim(1);
			this.overlayAnim.setFrame(0);
			break;
		case 1:
			this.bodyAnim.setAnim(2);
			this.bodyAnim.setFrame(0);
			break;
		case 2:
			this.bodyAnim.setAnim(3);
			this.bodyAnim.setFrame(0);
			break;
		case 3:
			this.bodyAnim.setAnim(4);
			this.bodyAnim.setFrame(0);
			break;
		case 4:
			this.bodyAnim.setAnim(5);
			this.bodyAnim.setFrame(0);
			break;
		case 5:
			this.bodyAnim.setAnim(6);
			this.bodyAnim.setFrame(0);
			this.x = 280;
			break;
		case 6:
			this.bodyAnim.setAnim(7);
			this.bodyAnim.setFrame(0);
			this.x = 0;
			break;
		case 7:
			this.bodyAnim.setAnim(8);
			this.bodyAnim.setFrame(0);
			this.x = 280;
			break;
		case 8:
			this.bodyAnim.setAnim(11);
			this.bodyAnim.setFrame(0);
			this.baseY -= 60;
			break;
		case 9:
			this.bodyAnim.setAnim(1);
			this.bodyAnim.setFrame(0);
			// Shifts the start right by speed: +0 at 10 or 11, +15, +30 and +45 at 12 to 14, +80
			// at 15, +100 at 16, +110 at 19; other speeds keep x.
			switch (GameScreen.speed) {
			case 10:
				this.x = x;
				break;
			case 11:
				this.x = x;
				break;
			case 12:
				this.x = x + 15;
				break;
			case 13:
				this.x = x + 30;
				break;
			case 14:
				this.x = x + 45;
				break;
			case 15:
				this.x = x + 60 + 20;
				break;
			case 16:
				this.x = x + 75 + 25;
				break;
			case 19:
				this.x = x + 90 + 20;
			}
			break;
		case 10:
			if (this.x < 240) {
				this.bodyAnim.setAnim(4);
			} else {
				this.bodyAnim.setAnim(0);
			}

			this.bodyAnim.setFrame(0);
			break;
		case 11:
			this.bodyAnim.setAnim(19);
			this.bodyAnim.setFrame(0);
			this.x = 345;
			break;
		case 12:
			this.bodyAnim.setAnim(20);
			this.bodyAnim.setFrame(0);
			break;
		case 14:
			this.bodyAnim.setAnim(21);
			this.bodyAnim.setFrame(0);
			this.overlayAnim.setAnim(27);
			this.overlayAnim.setFrame(0);
			break;
		case 15:
			this.bodyAnim.setAnim(24);
			this.bodyAnim.setFrame(0);
			this.overlayAnim.setAnim(22);
			this.overlayAnim.setFrame(0);
			break;
		case 16:
			this.bodyAnim.setAnim(25);
			this.bodyAnim.setFrame(0);
			this.overlayAnim.setAnim(22);
			this.overlayAnim.setFrame(0);
			break;
		case 17:
			this.bodyAnim.setAnim(26);
			this.bodyAnim.setFrame(0);
			this.overlayAnim.setAnim(28);
			this.overlayAnim.setFrame(0);
			break;
		case 18:
			this.bodyAnim.setAnim(30);
			this.bodyAnim.setFrame(0);
			break;
		case 20:
			this.bodyAnim.setAnim(31);
			this.bodyAnim.setFrame(0);
		}

		GameScreen.randomInt(0, 2);
		// Runs after every field is set, since spawnPickups hands this obstacle to Pickup. No
		// pickup is made for kinds 0, 14 or 17, before distance 1000, or while action is 12.
		if (GameScreen.player.action != 12) {
			if (kind != 0) {
				if (kind != 14) {
					if (kind != 17) {
						if (GameScreen.distance >= 1000) {
							this.spawnPickups();
						}
					}
				}
			}
		}

	}

	private void spawnPickups() {
		if (GameScreen.player.action != 13) {
			GameScreen.pickups.addElement(new Pickup(4, this));
		} else {
			GameScreen.pickups.addElement(new Pickup(1));
		}

	}

	/**
	 * For kinds 14 to 17 bodyAnim is not advanced and playing stays false; overlayAnim is never
	 * advanced here.
	 */
	public final void update(int step) {
		boolean playing = false;
		if (this.type < 14 || this.type > 17) {
			playing = this.bodyAnim.update(step);
		}

		switch (this.type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			// Moves left by speed, doubled while action is 11: speed 12 moves 24.
			this.x -= GameScreen.speed * (GameScreen.player.action == 11 ? 2 : 1);
			return;
		case 5:
			// Kinds 5, 7 and 8 move speed + 1 whatever the action; kind 6 moves right 2 per call.
			this.x -= GameScreen.speed + 1;
			return;
		case 6:
			this.x += 2;
			return;
		case 7:
			this.x -= GameScreen.speed + 1;
			return;
		case 8:
			this.x -= GameScreen.speed + 1;
			if (this.bodyAnim.animId == 9) {
				if (!playing) {
					this.bodyAnim.setAnim(10);
				}
			}

			// Anim 11 lowers the obstacle 5 per update until it ends; then anim 12 starts with
			// baseY fixed at 400.
			if (this.bodyAnim.animId == 11) {
				this.baseY += 5;
				if (!playing) {
					this.bodyAnim.setAnim(12);
					this.baseY = 400;
					return;
				}
			}
			break;
		case 9:
			// At speeds 4 to 10 kind 9 moves a fixed 11, e.g. speed 6 still moves 11; otherwise it
			// moves by speed.
			if (GameScreen.speed <= 10) {
				if (GameScreen.speed >= 4) {
					this.x -= 11;
				} else {
					this.x -= GameScreen.speed;
				}
			} else {
				this.x -= GameScreen.speed;
			}

			if (this.bodyAnim.animId == 1) {
				if (this.x <= 200) {
					this.bodyAnim.setAnim(2);
				}
			}
			break;
		case 10:
			// While anim 4 plays, kind 10 holds still. On the update where it ends, the obstacle
			// moves and switches to anim 0, and at x 200 or less anim 0 becomes 1.
			if (this.bodyAnim.animId != 4) {
				this.x -= GameScreen.speed * (GameScreen.player.action == 11 ? 2 : 1);
			} else if (!playing) {
				this.x -= GameScreen.speed * (GameScreen.player.action == 11 ? 2 : 1);
			}

			if (this.bodyAnim.animId == 4) {
				if (!playing) {
					this.bodyAnim.setAnim(0);
				}
			}

			if (this.x <= 200) {
				if (this.bodyAnim.animId == 0) {
					this.bodyAnim.setAnim(1);
					return;
				}
			}
		}

	}

	public final void paint(Graphics g) {
		this.bodyAnim.draw(g, this.x, this.baseY, 0);
		if (this.smashed) {
			if (this.type == 10) {
				GameScreen.hitSheet.getFrame(this.bodyAnim.getFrameId());
			} else if (this.type == 9) {
				GameScreen.smashSheet.getFrame(this.bodyAnim.getFrameId());
			}
		}

		// Debug view: outline the collision boxes of the current frame
		if (GameScreen.showHitBoxes && this.bodyAnim.getHitBoxCount() > 0) {
			g.setColor(16777215);
			if (GameScreen.showHitBoxes && this.bodyAnim.getHitBoxCount() > 0) {
				Particle[] parts = new Particle[this.bodyAnim.getHitBoxCount()];

				for (int i = 0; i < parts.length; ++i) {
					parts[i] = new Particle();
				}

				this.bodyAnim.collectParts(parts);

				for (int i = 0; i < parts.length; ++i) {
					if (this.type == 8) {
						parts[i].translate(this.x, 415);
					} else {
						parts[i].translate(this.x, 380);
					}

					if (this.type == 10 && GameScreen.player.action == 19) {
						parts[i].translate(0, 25);
					}
				}

				g.setColor(16777215);

				for (int i = 0; i < parts.length; ++i) {
					g.drawRect(parts[i].x, parts[i].y, parts[i].width, parts[i].height);
				}
			}

		}
	}

	/**
	 * paint never draws overlayAnim; this method does, at the body's position.
	 */
	public final void paintOverlay(Graphics g) {
		this.overlayAnim.draw(g, this.x, this.baseY, 0);
	}
}
