import static org.junit.Assert.*;

import org.junit.Test;

public class MenuJobsTest extends GameHarness {

	@Test
	public void j1StartShowsLogosSoundPromptTitleThenMenu() {
		// the harness's launch answered No to sound and pressed FIRE on the title
		assertFalse(GameScreen.soundOn);
		assertEquals("0, 1, 2, 3, 4", states.toString().substring(1, 14));
	}
}
