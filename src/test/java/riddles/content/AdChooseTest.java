/*
 * Checks that AdChoose.choose maps a four-slot weight array to a network name. When every slot is
 * zero, admob wins, and a lone weight in slot 1 or slot 2 gives youmi or wooboo. Because choose
 * varies between calls, the weighted cases run 100 times and only require that every non-admob
 * pick be that one name.
 */
package riddles.content;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class AdChooseTest {

	@Test
	public void tiesGoToTheLaterSlot() {
		// Every product ties at zero, and slot 3 stands for admob.
		assertEquals("admob", AdChoose.choose(new long[] { 0, 0, 0, 0 }));
		assertEquals("admob", AdChoose.choose(new long[] { 0, 0, 0, 7 }));
	}

	@Test
	public void theWeightedSlotWinsUnlessItsRandomFactorIsZero() {
		assertEquals(Set.of("youmi"), picks(new long[] { 0, 7, 0, 0 }));
		assertEquals(Set.of("wooboo"), picks(new long[] { 0, 0, 7, 0 }));
	}

	/** What choose picks over 100 calls, leaving out the admob of an all-zero draw. */
	private static Set<String> picks(long[] weight) {
		Set<String> picks = new HashSet<String>();
		for (int i = 0; i < 100; i++) {
			picks.add(AdChoose.choose(weight));
		}
		picks.remove("admob");
		return picks;
	}
}
