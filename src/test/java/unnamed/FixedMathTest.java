/*
 * Checks fixed-point arithmetic. A Trajectory from (10,10) to (0,0) at speed 10 moves -7 on each
 * axis. Parsed fractions multiply whole numbers exactly.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FixedMathTest {

	@Test
	public void aTrajectoryMovesAlongTheDiagonalAtItsSpeed() {
		Trajectory t = new Trajectory();
		t.setStart(10, 10);
		t.setEnd(0, 0);
		t.setSpeed(10, 0);
		t.computeVelocity(t.computeSlope());
		// 10 * sin 45 = 7.07, to the upper left
		assertEquals(-7, t.getVelX());
		assertEquals(-7, t.getVelY());
		// Legs 3 and 4 give the 3-4-5 hypotenuse.
		assertEquals(5, Trajectory.distance(3, 4));
	}

	@Test
	public void aParsedFractionScalesWholeNumbersExactly() {
		// as Fighter adds 20% and 150% to damage
		assertEquals(10, FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(50), FixedMath.parse("0.2"))));
		// 30 × 1.5 = 45. The sign is applied after toInt, so it is not part of the fixed-point
		// product.
		assertEquals(-45, -FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(30), FixedMath.parse("1.5"))));
	}
}
