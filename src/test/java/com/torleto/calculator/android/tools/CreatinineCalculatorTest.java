/*
 * Checks CreatinineCalculator's eGFR against hand-worked CKD-EPI values, one case for each race
 * and sex constant and for each side of the creatinine threshold. The second argument false marks
 * µmol/L, which is converted by dividing by 88.4, as in the last case.
 */
package com.torleto.calculator.android.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreatinineCalculatorTest {

	@Test
	public void eachBranchGivesTheCkdEpiValue() {
		CreatinineCalculator calculator = new CreatinineCalculator();
		// Non-black male above 0.9 mg/dL: 141 * (1.2 / 0.9)^-1.209 * 0.993^45
		assertEquals(72.591f, calculator.calculate(1.2f, true, true, 45, false), 0.002f);
		// Non-black female at or below 0.7 mg/dL: 144 * (0.6 / 0.7)^-0.329 * 0.993^60
		assertEquals(99.390f, calculator.calculate(0.6f, true, false, 60, false), 0.002f);
		// Black male at or below 0.9 mg/dL: 163 * (0.8 / 0.9)^-0.411 * 0.993^30
		assertEquals(138.576f, calculator.calculate(0.8f, true, true, 30, true), 0.002f);
		// Black female, 106.1 µmol/L = 1.2002 mg/dL, above 0.7: 166 * (1.2002 / 0.7)^-1.209 * 0.993^60
		assertEquals(56.749f, calculator.calculate(106.1f, false, false, 60, true), 0.002f);
	}
}
