package com.solvalor.CodeMeter.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.RuntimeStandIn;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The borrower against the stand-in runtime: each job starts with an info query on the client,
 * which is refused, and hands back that error.
 */
class BorrowerTest {

	@RegisterExtension
	static final RuntimeStandIn runtime = new RuntimeStandIn();

	@Test
	void borrowReturnAndValidateAreRefused() {
		Borrower borrower = new Borrower(0, "server");
		assertEquals(231, borrower.borrow(60));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());

		CodeMeter.cmSetLastErrorCode(0);
		assertEquals(231, borrower.returnLicense());
		assertEquals(231, CodeMeter.cmGetLastErrorCode());

		CodeMeter.cmSetLastErrorCode(0);
		assertEquals(231, borrower.validate());
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
	}

	/** Anything sent would leave the refusal instead of 105. */
	@Test
	void lifetimeOver24BitsGives105() {
		CodeMeter.cmSetLastErrorCode(0);
		assertEquals(105, new Borrower(0, "server").borrow(0x1000000));
		assertEquals(105, CodeMeter.cmGetLastErrorCode());
	}
}
