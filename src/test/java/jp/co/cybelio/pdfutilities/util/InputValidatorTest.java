/*
 * Checks the plugin's input checks: file names, twelve-digit dates, blank input and inclusive
 * ranges.
 */
package jp.co.cybelio.pdfutilities.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** プラグインが使う入力チェックのテスト */
class InputValidatorTest {

	@Test
	void fileNameRulesLookAtTheLastPathPart() {
		// A full Windows path with a drive colon and backslashes is accepted, while '?' in the
		// name is rejected.
		assertFalse(InputValidator.isInvalidFileName("C:\\work\\out.pdf"));
		assertTrue(InputValidator.isInvalidFileName("dir/out?.pdf"));
	}

	@Test
	void dateMustBeTwelveValidDigits() {
		assertTrue(InputValidator.isValidDate("202512312359"));
		assertFalse(InputValidator.isValidDate("202513010000"));
		assertFalse(InputValidator.isValidDate("2025123123"));
	}

	@Test
	void blankIsNotInput() {
		assertFalse(InputValidator.isInput("  "));
		assertTrue(InputValidator.inRange(100, 0, 100));
	}
}
