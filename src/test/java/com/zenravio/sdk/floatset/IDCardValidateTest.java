/*
 * Checks IDCardValidate.validate_effective. An accepted 18-character number comes back unchanged,
 * with a final X in either case. A wrong check character, a missing character or an impossible
 * date comes back as other text.
 */
package com.zenravio.sdk.floatset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class IDCardValidateTest {

	@Test
	public void validNumberComesBackAsGiven() {
		assertEquals("11010519491231002X", IDCardValidate.validate_effective("11010519491231002X"));
		assertEquals("11010519491231002x", IDCardValidate.validate_effective("11010519491231002x"));
	}

	@Test
	public void invalidNumbersGetAnErrorText() {
		// wrong check digit, wrong length, impossible birth date (check digit recomputed)
		assertNotEquals("110105194912310021", IDCardValidate.validate_effective("110105194912310021"));
		assertNotEquals("11010519491231002", IDCardValidate.validate_effective("11010519491231002"));
		assertNotEquals("110105194902300012", IDCardValidate.validate_effective("110105194902300012"));
	}
}
