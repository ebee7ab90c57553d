/*
 * Exercises the static Shake detector directly: each check multiplies a reading by the one it
 * stored last and passes once the product drops below its threshold, and clear() resets both flags
 * and stored readings.
 */
package jp.or.evnedor.NHK_Clock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShakeTest {
	@Test
	public void firstAndEndChecksNeedOppositeReadingsPastTheirThresholdsUntilCleared() {
		Shake.clear();
		// The stored reading starts at 0, so this first reading only gets stored.
		Shake.checkFirstAndSetTrue(new float[] {16, 0, 0});
		Shake.checkFirstAndSetTrue(new float[] {16, 0, 0});   // same sign: stored, not passed
		assertFalse(Shake.isFirstCheckOk());
		Shake.checkFirstAndSetTrue(new float[] {-15, 0, 0});  // 16 * -15 = -240, above -246.2
		assertFalse(Shake.isFirstCheckOk());
		Shake.checkFirstAndSetTrue(new float[] {17, 0, 0});   // -15 * 17 = -255
		assertTrue(Shake.isFirstCheckOk());
		assertFalse(Shake.isEndCheckOk());

		// The end check stores readings apart from the first check, starting again from 0.
		Shake.checkEndAndSetTrue(new float[] {0, 14, 0});
		Shake.checkEndAndSetTrue(new float[] {0, -14, 0});   // -196 passes the end check's -188.5
		assertTrue(Shake.isEndCheckOk());

		Shake.clear();
		assertFalse(Shake.isFirstCheckOk());
		assertFalse(Shake.isEndCheckOk());
		Shake.checkFirstAndSetTrue(new float[] {17, 0, 0});   // the stored -15 was reset to 0
		assertFalse(Shake.isFirstCheckOk());
	}
}
