/*
 * Plays one of three bundled MIDI tracks through one shared Player, closing the current player
 * first, and does nothing while GameScreen.soundOn is false; failures are printed rather than
 * thrown.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
	public static Player player;
	public static final String[] trackPaths = { "/titleTrack1.mid", "/inGame1.mid", "/ButtonSelection1.mid" };
	public final void play(int nTrackIndex, int nLoopCount) {
		try {
			if(!GameScreen.soundOn) return;
			stop();

			player = Manager.createPlayer(getClass().getResourceAsStream(trackPaths[nTrackIndex]), "audio/midi");
			
			player.realize();
			player.prefetch();
			// Under MMAPI, -1 loops without end.
			player.setLoopCount(nLoopCount);
			player.start();
			java.lang.System.out.println(" xxxxsssssssssssssss ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stop() {
		if(player != null) {
			try {
				player.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
