import javax.microedition.lcdui.Graphics;

public final class PlayerCharacter implements StageLayoutTables {

	public short turboRunDistance = 10;
	public short rollerSkatesDistance = 10;
	public short ballonRideDistance = 10;
	public short runDistance = 10;

	public static int screenX;
	public static int screenHeight;
	public boolean flipped = true;
	public byte state = 0;

	public static SpriteSet spriteSet;

	public static Animation animator;
	public static Animation shadowAnimator;

	public static short stateTimer;
	public static short offsetY;

	public static short height;
	public static short jumpHeight = 160;

	public static byte animFrameCounter = 0; 

	public static int drawY = 0;

	public PlayerCharacter() {
		screenX = 60;
		screenHeight = 320;
		spriteSet = Resources.loadSpriteSet(10240);
		spriteSet.frames = Resources.loadFrames(10241);
		animator = new Animation(spriteSet);
		animator.setAnim(0);

		shadowAnimator = new Animation(spriteSet);
		shadowAnimator.setAnim(0);

		animFrameCounter = 0;
	}

	public final void update(final int dt) {
		try {
			if (Game.speed >= 7
					&& Game.speed < 10) {
			}

			boolean needsUpdate = animator.advanceFrame(dt);
			offsetY = 0;
			height = 0;

			if (state == 12) {
				jumpHeight = 150;
				stateTimer += 3;
				height = jumpHeight;

				if (stateTimer > 90) {
					state = 13;
					height = 20;
					offsetY = (short) (jumpHeight * Game.sin(90) / 10000 - (20 * Game.sin(90) / 10000));
				}
			} else if (state == 13) {
				height = 20;
				offsetY = (short) (jumpHeight * Game.sin(90) / 10000 - (20 * Game.sin(90) / 10000));
				if (stateTimer > 360) {
					stateTimer -= 360;
				}
				if ((Game.rideDistance >= ballonRideDistance)
						&& (stateTimer >= 90 && stateTimer <= 95)) {
					System.out
							.println(" xxxx ballonRideCurrentDistance "+ballonRideDistance);
					state = 14;
					offsetY = 0;
					height = jumpHeight;
				}
			} else if (state == 14) {
				stateTimer += 3;
				height = jumpHeight;

				if (stateTimer > 180) {
					stateTimer = 0;
					state = 2;
					needsUpdate = true;
					Game.speed = Game.normalSpeed;
					Game.speedRestored = true;
					Game.speedRestoreTicks = 0;
				}
			} else if (state == 9) {
				if (Game.rideDistance >= runDistance) {
					state = 0;
					needsUpdate = true;
					Game.rideDistance = 0;
					Game.speed = Game.normalSpeed;
					Game.speedRestored = true;
					Game.speedRestoreTicks = 0;
				}
			} else if (state == 11) {
				if (Game.rideDistance >= turboRunDistance) {
					System.out
							.println(" xxxx turboRunCurrentDistance "+turboRunDistance);
					state = 0;
					needsUpdate = true;
					Game.rideDistance = 0;
					Game.speed = Game.normalSpeed;
					Game.speedRestored = true;
					Game.speedRestoreTicks = 0;
				}
			} else if (state == 18) {
				if (Game.rideDistance >= rollerSkatesDistance) {
					System.out
							.println(" xxxx rollerSkatesCurrentDistance "+rollerSkatesDistance);
					state = 0;
					needsUpdate = true;
					Game.rideDistance = 0;
					Game.speed = Game.normalSpeed;
					Game.speedRestored = true;
					Game.speedRestoreTicks = 0;
				}
			} else {
				stateTimer = 0;
			}

			if (animator.animId == 1) {

				if (animFrameCounter == 15) {
					animFrameCounter = 0;
				} else {

					animFrameCounter++;
					if (animFrameCounter == 15) {
						state = 0;
						int prevDuration = animator.getDuration();
						animator.setAnim(0);
						animator.advanceFrame(prevDuration);
					}
				}
			}

			/* check animation */
			if (state == 0 && animator.animId != 0) {
				animator.setAnim(0);
			}

			if (state == 1 && animator.animId != 3) 
			{
				animator.setAnim(3);
			}
			if (state == 23 && animator.animId != 4) 
			{
				animator.setAnim(4);
			}
			if (state == 22 && animator.animId != 5) {
				short frame =  animator.frame;
				animator.setAnim(5);
				animator.setFrame(frame);
			}
			if (state == 2 && animator.animId != 6) {
				animator.setAnim(6);
			}
			if (state == 3 && animator.animId != 11) {
				animator.setAnim(11);
			}
			if (state == 6 && animator.animId != 13) {
				animator.setAnim(13);
				needsUpdate = true;
			}
			if (state == 4 && animator.animId != 10) {
				animator.setAnim(10);
			}
			if (state == 7 && animator.animId != 22) {
				animator.setAnim(22);
			}
			if (state == 8 && animator.animId != 7) {
				animator.setAnim(7);
			}
			if (state == 5 && animator.animId != 21) 
			{
				animator.setAnim(21);
			}
			if (state == 17 && animator.animId != 1) 
			{
				int prevFrame = animator.getDuration();
				animator.setAnim(1);
				animator.advanceFrame(prevFrame);
			}

			if (state == 9 && animator.animId != 8) {
				animator.setAnim(8);
			}
			if (state == 10
					&& animator.animId != 14) {
				animator.setAnim(14);
			}
			if (state == 11
					&& animator.animId != 9) {
				animator.setAnim(9);
			}
			if (state == 18
					&& animator.animId != 16) {
				animator.setAnim(16);
			}
			if (state == 19
					&& animator.animId != 17) {
				animator.setAnim(17);
			}
			if (state == 20
					&& animator.animId != 18) {
				animator.setAnim(18);
			}
			if ((state == 13 || state == 12)
					&& animator.animId != 15) {
				animator.setAnim(15);
				stateTimer = 0;
			}
			if (state == 14
					&& animator.animId != 20) {
				animator.setAnim(20);
			}

			if ((animator.animId == 3
					|| animator.animId == 4
					|| animator.animId == 5
					|| animator.animId == 11
					|| animator.animId == 10
					|| animator.animId == 19
					|| animator.animId == 21 || animator.animId == 6)
					&& !needsUpdate
					&& state != 19
					&& state != 20) {
				animator.setAnim(0);
				state = 0;
			}
			else if (animator.animId == 21
					&& animator.frame <= 4 
					&& Game.hitPending) 
			{
				animator.setAnim(19);
				state = 15;
				Game.hitPending = false;
			}
			else if ((animator.animId == 17 || animator.animId == 18)
					&& !needsUpdate) {
				animator.setAnim(16);
				state = 18;
			}
			else if ((animator.animId == 14)
					&& !needsUpdate) {
				animator.setAnim(8);
				state = 9;
			}
			else if ((animator.animId == 13 || animator.animId == 22)
					&& !needsUpdate && Game.speed > 0) {
				Game.speed = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void drawShadow(Graphics g) {
		if (animator.animId == 3
				|| animator.animId == 5) {
			final short frame = animator.frame;
			shadowAnimator.setAnim(24);
			shadowAnimator.setFrame(frame);
			shadowAnimator.drawAt(g, screenX, drawY, flipped ? 0
					: 2);
		} else if (animator.animId == 4) {
			final short frame = animator.frame;
			shadowAnimator.setAnim(25);
			shadowAnimator.setFrame(frame);
			shadowAnimator.drawAt(g, screenX, drawY, flipped ? 0
					: 2);
		} else if (animator.animId == 0) {
			final short frame = animator.frame;
			shadowAnimator.setAnim(26);
			shadowAnimator.setFrame(frame);
			shadowAnimator.drawAt(g, screenX, drawY, flipped ? 0
					: 2);
		} else if (animator.animId == 1) {
			final short frame = animator.frame;
			shadowAnimator.setAnim(27);
			shadowAnimator.setFrame(frame);
			shadowAnimator.drawAt(g, screenX, drawY, flipped ? 0
					: 2);
		}
	}

	public final void drawPlayer(Graphics g) {
		drawY = screenHeight - offsetY - ((height
				* Game.sin(stateTimer) / 10000));

		animator.drawAt(g, screenX, drawY, flipped ? 0
				: 2);

		if (Game.showCollisionBoxes && animator.getFrameCount() > 0) {

			Particle[] boxes = new Particle[animator
					.getFrameCount()];
			for (int i = 0; i < boxes.length; i++) {
				boxes[i] = new Particle();
			}
			animator.collectParts(boxes);


			for (int i = 0; i < boxes.length; i++) {
				boxes[i].translate(screenX,
						screenHeight);
			}

			g.setColor(0x00FFFFFF);

			for (int i = 0; i < boxes.length; i++) {
				g.drawRect(boxes[i].x,
						boxes[i].y,
						boxes[i].width,
						boxes[i].height);
			}

		}
	}
}
