import javax.microedition.lcdui.Graphics;

public final class Enemy implements StageLayoutTables {
	public int x;
	public int baseY;
	public byte kind;
	public Animation bodyAnim;
	public Animation overlayAnim;
	public boolean selected;

	public Enemy(int x, byte kind, SpriteSet sprites) {
		this.selected = false;
		this.x = x;
		this.baseY = 300;
		if (kind == 10) {
			this.baseY = 300 + 10;
		} else if (kind == 9) {
			this.baseY = 300 + 15;
		}

		this.kind = kind;
		if (kind == 10) {
			this.bodyAnim = new Animation(Game.kind10Sprites);
			this.overlayAnim = new Animation(Game.kind10Sprites);
			this.overlayAnim.setAnim(3);
		} else if (kind == 9) {
			this.bodyAnim = new Animation(Game.kind9Sprites);
			this.overlayAnim = new Animation(Game.kind9Sprites);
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
			switch (Game.speed) {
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

		Game.updateState(0, 2);
		if (Game.stage.number != 12) {
			if (kind != 0) {
				if (kind != 14) {
					if (kind != 17) {
						if (Game.progress >= 1000) {
							this.queueEvent();
						}
					}
				}
			}
		}

	}

	private void queueEvent() {
		if (Game.stage.number != 13) {
			Game.eventQueue.addElement(new Board(4, this));
		} else {
			Game.eventQueue.addElement(new Board(1));
		}

	}

	public final void update(int step) {
		boolean finished = false;
		if (this.kind < 14 || this.kind > 17) {
			finished = this.bodyAnim.advance(step);
		}

		switch (this.kind) {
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
			this.x -= Game.speed * (Game.stage.number == 11 ? 2 : 1);
			return;
		case 5:
			this.x -= Game.speed + 1;
			return;
		case 6:
			this.x += 2;
			return;
		case 7:
			this.x -= Game.speed + 1;
			return;
		case 8:
			this.x -= Game.speed + 1;
			if (this.bodyAnim.animId == 9) {
				if (!finished) {
					this.bodyAnim.setAnim(10);
				}
			}

			if (this.bodyAnim.animId == 11) {
				this.baseY += 5;
				if (!finished) {
					this.bodyAnim.setAnim(12);
					this.baseY = 320;
					return;
				}
			}
			break;
		case 9:
			if (Game.speed <= 10) {
				if (Game.speed >= 4) {
					this.x -= 11;
				} else {
					this.x -= Game.speed;
				}
			} else {
				this.x -= Game.speed;
			}

			if (this.bodyAnim.animId == 1) {
				if (this.x <= 200) {
					this.bodyAnim.setAnim(2);
				}
			}
			break;
		case 10:
			if (this.bodyAnim.animId != 4) {
				this.x -= Game.speed * (Game.stage.number == 11 ? 2 : 1);
			} else if (!finished) {
				this.x -= Game.speed * (Game.stage.number == 11 ? 2 : 1);
			}

			if (this.bodyAnim.animId == 4) {
				if (!finished) {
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

	public final void render(Graphics g) {
		this.bodyAnim.draw(g, this.x, this.baseY, 0);
		if (this.selected) {
			if (this.kind == 10) {
				Game.kind10Sprites.getSequence(this.bodyAnim.getFrameIndex());
			} else if (this.kind == 9) {
				Game.kind9Sprites.getSequence(this.bodyAnim.getFrameIndex());
			}
		}

		// Debug view: outline the collision boxes of the current frame
		if (Game.debugBoxes && this.bodyAnim.getFrameCount() > 0) {
			g.setColor(16777215);
			if (Game.debugBoxes && this.bodyAnim.getFrameCount() > 0) {
				Particle[] parts = new Particle[this.bodyAnim.getFrameCount()];

				for (int i = 0; i < parts.length; ++i) {
					parts[i] = new Particle();
				}

				this.bodyAnim.collectParts(parts);

				for (int i = 0; i < parts.length; ++i) {
					if (this.kind == 8) {
						parts[i].translate(this.x, 335);
					} else {
						parts[i].translate(this.x, 300);
					}

					if (this.kind == 10 && Game.stage.number == 19) {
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

	public final void renderOverlay(Graphics g) {
		this.overlayAnim.draw(g, this.x, this.baseY, 0);
	}
}
