/*
 * Drives Api over HTTP against the server that ServedTest's serve starts. It checks that all six
 * served weights arrive in their own fields, and that getWeightPo returns null when the connection
 * fails or the weights lack a key.
 */
package riddles.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ApiTest extends ServedTest {

	/**
	 * One line of "id<TAB>question<TAB>answer", the format serve expects for riddles.
	 */
	private static final String RIDDLE = "5\t什么东西有头无脚？\t砖头\n";

	@Test
	public void fetchesTheServedWeights() throws Exception {
		serve(RIDDLE, "admob=2\nyoumi=3\nwooboo=4\nwiyun=5\nback1=6\nback2=7\n");
		WeightPo po = new Api().getWeightPo();
		assertEquals("2 3 4 5 6 7", po.getAdmob() + " " + po.getYoumi() + " " + po.getWooboo() + " "
				+ po.getWiyun() + " " + po.getBack1() + " " + po.getBack2());
	}

	/** getContentPO's unreachable path is MainTest.unreachableServerOpensFavourites. */
	@Test
	public void nullWhenTheServerIsUnreachable() throws Exception {
		serve(RIDDLE, "admob=2\nyoumi=3\nwooboo=4\nwiyun=5\nback1=6\nback2=7\n");
		// The proxy settings still point at this port, which now refuses connections, so Api's
		// request fails.
		server.stop(0);
		assertNull(new Api().getWeightPo());
	}

	@Test
	public void nullWhenTheAnswerLacksAKey() throws Exception {
		// back2 is missing here. getContentPO is null as well, since the riddle carries the same
		// incomplete weights as its wpo.
		serve(RIDDLE, "admob=2\nyoumi=3\nwooboo=4\nwiyun=5\nback1=6\n");
		assertNull(new Api().getContentPO());
		assertNull(new Api().getWeightPo());
	}
}
