import org.junit.After;
import org.junit.Before;

/** A GameHarness whose tests each put the saved progress and the debug code back as they were. */
public abstract class KeptProgressHarness extends GameHarness {
	byte[] savedRecord;
	int debugCode;

	@Before
	public void keep() {
		savedRecord = Engine.loadRecordStore(0);
		debugCode = game.debugCode;
	}

	@After
	public void restore() {
		toMenu();
		game.debugCode = debugCode;
		Engine.saveRecordStore(0, savedRecord);
		game.accessSaveBlock(0);
	}
}
