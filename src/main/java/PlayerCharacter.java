/*
 * Holds the player's screen position, an action state machine and two animators, one for the body
 * and one for its shadow. update advances the body animation by dt and moves timed states on when
 * GameScreen.powerTime reaches the matching duration. It then picks the animation for the current
 * action and returns finished one-shot animations to action 0. paint derives drawY from screenY,
 * offsetY, height and the sine of jumpAngle, and paintShadow reuses the drawY from the latest
 * paint call. Most fields are static, so every instance shares them, and the code reads and writes
 * GameScreen's speed, savedSpeed, invincible and blinkTimer.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerCharacter implements GameData {

	/**
	 * Power durations compared with GameScreen.powerTime: maskTime ends action 11, skatesTime ends
	 * 18, gliderTime moves 13 to 14, and bikeTime ends 9.
	 */
	public short maskTime = 10;
	public short skatesTime = 10;
	public short gliderTime = 10;
	public short bikeTime = 10;

	public static int screenX;
	public static int screenY;
	public boolean facingRight = true;
	public byte action = 0;

	public static SpriteSet spriteSet;

	public static Animation animator;
	public static Animation shadowAnimator;

	/**
	 * Angle in degrees passed to GameScreen.sin; every product with its result is divided by
	 * 10000.
	 */
	public static short jumpAngle;
	public static short offsetY;

	public static short height;
	public static short jumpHeight = 160;

	/**
	 * Counts update calls while animation 1 is showing; reaching 15 forces action 0.
	 */
	public static byte animFrameCounter = 0; 

	public static int drawY = 0;

	/**
	 * Each construction overwrites the shared statics, resetting position and animations.
	 */
	public PlayerCharacter() {
		screenX = 60;
		screenY = 400;
		spriteSet = Resources.loadSheet(10240);
		spriteSet.load(Resources.loadBytes(10241));
		animator = new Animation(spriteSet);
		animator.setAnim(0);

		shadowAnimator = new Animation(spriteSet);
		shadowAnimator.setAnim(0);

		animFrameCounter = 0;
	}

	public final void update(final int dt) {
		try {
			boolean playing = animator.update(dt);
			// Reset on every call, so only the jump states below produce a nonzero lift.
			offsetY = 0;
			height = 0;

			// Rises 3 degrees per update; starting from 0, the 31st update reaches 93, which
			// exceeds 90 and switches to action 13.
			if (action == 12) {
				jumpHeight = 150;
				jumpAngle += 3;
				height = jumpHeight;

				if (jumpAngle > 90) {
					action = 13;
					height = 20;
					// Lowers the bounce height to 20 and lifts the baseline by the difference, so
					// at 90 degrees the total lift in paint matches the lift of the full
					// jumpHeight.
					offsetY = (short) (jumpHeight * GameScreen.sin(90) / 10000 - (20 * GameScreen.sin(90) / 10000));
				}
			} else if (action == 13) {
				height = 20;
				offsetY = (short) (jumpHeight * GameScreen.sin(90) / 10000 - (20 * GameScreen.sin(90) / 10000));
				if (jumpAngle > 360) {
					jumpAngle -= 360;
				}
				// Leaves only inside the 90..95 window; from 93, action 14 needs 30 updates to
				// pass 180 (183).
				if ((GameScreen.powerTime >= gliderTime)
						&& (jumpAngle >= 90 && jumpAngle <= 95)) {
					System.out
							.println(" xxxx ballonRideCurrentDistance "+gliderTime);
					action = 14;
					offsetY = 0;
					height = jumpHeight;
				}
			} else if (action == 14) {
				jumpAngle += 3;
				height = jumpHeight;

				if (jumpAngle > 180) {
					jumpAngle = 0;
					action = 2;
					playing = true;
					// Unlike the endings of actions 9, 11 and 18, this ending does not reset
					// powerTime.
					GameScreen.speed = GameScreen.savedSpeed;
					GameScreen.invincible = true;
					GameScreen.blinkTimer = 0;
				}
			} else if (action == 9) {
				if (GameScreen.powerTime >= bikeTime) {
					action = 0;
					playing = true;
					GameScreen.powerTime = 0;
					GameScreen.speed = GameScreen.savedSpeed;
					GameScreen.invincible = true;
					GameScreen.blinkTimer = 0;
				}
			} else if (action == 11) {
				if (GameScreen.powerTime >= maskTime) {
					System.out
							.println(" xxxx turboRunCurrentDistance "+maskTime);
					action = 0;
					playing = true;
					GameScreen.powerTime = 0;
					GameScreen.speed = GameScreen.savedSpeed;
					GameScreen.invincible = true;
					GameScreen.blinkTimer = 0;
				}
			} else if (action == 18) {
				if (GameScreen.powerTime >= skatesTime) {
					System.out
							.println(" xxxx rollerSkatesCurrentDistance "+skatesTime);
					action = 0;
					playing = true;
					GameScreen.powerTime = 0;
					GameScreen.speed = GameScreen.savedSpeed;
					GameScreen.invincible = true;
					GameScreen.blinkTimer = 0;
				}
			} else {
				jumpAngle = 0;
			}

			// At 15 the animation becomes 0 and is advanced by the old getDuration value, so
			// timing continues without a restart.
			if (animator.animId == 1) {

				if (animFrameCounter == 15) {
					animFrameCounter = 0;
				} else {

					animFrameCounter++;
					if (animFrameCounter == 15) {
						action = 0;
						int prevDuration = animator.getDuration();
						animator.setAnim(0);
						animator.update(prevDuration);
					}
				}
			}

			/* check animation */
			if (action == 0 && animator.animId != 0) {
				animator.setAnim(0);
			}

			if (action == 1 && animator.animId != 3) 
			{
				animator.setAnim(3);
			}
			if (action == 23 && animator.animId != 4) 
			{
				animator.setAnim(4);
			}
			if (action == 22 && animator.animId != 5) {
				// Carries the current frame index over to animation 5.
				short frame =  animator.frame;
				animator.setAnim(5);
				animator.setFrame(frame);
			}
			if (action == 2 && animator.animId != 6) {
				animator.setAnim(6);
			}
			if (action == 3 && animator.animId != 11) {
				animator.setAnim(11);
			}
			if (action == 6 && animator.animId != 13) {
				animator.setAnim(13);
				// Forced true so the end-of-animation checks below skip this update.
				playing = true;
			}
			if (action == 4 && animator.animId != 10) {
				animator.setAnim(10);
			}
			if (action == 7 && animator.animId != 22) {
				animator.setAnim(22);
			}
			if (action == 8 && animator.animId != 7) {
				animator.setAnim(7);
			}
			if (action == 5 && animator.animId != 21) 
			{
				animator.setAnim(21);
			}
			if (action == 17 && animator.animId != 1) 
			{
				int prevDuration = animator.getDuration();
				animator.setAnim(1);
				animator.update(prevDuration);
			}

			if (action == 9 && animator.animId != 8) {
				animator.setAnim(8);
			}
			if (action == 10
					&& animator.animId != 14) {
				animator.setAnim(14);
			}
			if (action == 11
					&& animator.animId != 9) {
				animator.setAnim(9);
			}
			if (action == 18
					&& animator.animId != 16) {
				animator.setAnim(16);
			}
			if (action == 19
					&& animator.animId != 17) {
				animator.setAnim(17);
			}
			if (action == 20
					&& animator.animId != 18) {
				animator.setAnim(18);
			}
			// This runs after the action 12 branch, so on the first update the 3 degrees just
			// added are reset to 0.
			if ((action == 13 || action == 12)
					&& animator.animId != 15) {
				animator.setAnim(15);
				jumpAngle = 0;
			}
			if (action == 14
					&& animator.animId != 20) {
				animator.setAnim(20);
			}

			// The else-if chain applies at most one transition per update, and only once
			// animator.update has reported that playback stopped.
			if ((animator.animId == 3
					|| animator.animId == 4
					|| animator.animId == 5
					|| animator.animId == 11
					|| animator.animId == 10
					|| animator.animId == 19
					|| animator.animId == 21 || animator.animId == 6)
					&& !playing
					&& action != 19
					&& action != 20) {
				animator.setAnim(0);
				action = 0;
			}
			else if (animator.animId == 21
					&& animator.frame <= 4 
					&& GameScreen.fightStarted) 
			{
				animator.setAnim(19);
				action = 15;
				GameScreen.fightStarted = false;
			}
			else if ((animator.animId == 17 || animator.animId == 18)
					&& !playing) {
				animator.setAnim(16);
				action = 18;
			}
			else if ((animator.animId == 14)
					&& !playing) {
				animator.setAnim(8);
				action = 9;
			}
			else if ((animator.animId == 13 || animator.animId == 22)
					&& !playing && GameScreen.speed > 0) {
				GameScreen.speed = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only body animations 3, 5, 4, 0 and 1 get a shadow (24, 25, 26, 27), with the body's frame
	 * copied over.
	 */
	public final void paintShadow(Graphics g) {
		if (animator.animId == 3
				|| animator.animId == 5) {
			final short frame = animator.frame;
			shadowAnimator.setAnim(24);
			shadowAnimator.setFrame(frame);
			shadowAnimator.paintAt(g, screenX, drawY, facingRight ? 0
					: 2);
		} else if (animator.animId == 4) {
			final short frame = animator.frame;
			shadowAnimator.setAnim(25);
			shadowAnimator.setFrame(frame);
			shadowAnimator.paintAt(g, screenX, drawY, facingRight ? 0
					: 2);
		} else if (animator.animId == 0) {
			final short frame = animator.frame;
			shadowAnimator.setAnim(26);
			shadowAnimator.setFrame(frame);
			shadowAnimator.paintAt(g, screenX, drawY, facingRight ? 0
					: 2);
		} else if (animator.animId == 1) {
			final short frame = animator.frame;
			shadowAnimator.setAnim(27);
			shadowAnimator.setFrame(frame);
			shadowAnimator.paintAt(g, screenX, drawY, facingRight ? 0
					: 2);
		}
	}

	public final void paint(Graphics g) {
		// Lift is subtracted because screen y grows downward.
		drawY = screenY - offsetY - ((height
				* GameScreen.sin(jumpAngle) / 10000));

		animator.paintAt(g, screenX, drawY, facingRight ? 0
				: 2);

		// Debug outlines: boxes are translated by screenX and screenY rather than drawY.
		if (GameScreen.showHitBoxes && animator.getHitBoxCount() > 0) {

			Particle[] boxes = new Particle[animator
					.getHitBoxCount()];
			for (int i = 0; i < boxes.length; i++) {
				boxes[i] = new Particle();
			}
			animator.collectParts(boxes);


			for (int i = 0; i < boxes.length; i++) {
				boxes[i].translate(screenX,
						screenY);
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
