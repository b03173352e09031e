package com.solvalor.CodeMeter.cmd;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalor.CodeMeter.CodeMeter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/**
 * Parsing the box content that the runtime would send for a box contents query; no runtime needed.
 */
class ReadBoxContentTest {

	/** Seconds since 01.01.2000 of 01.01.2024, 01.01.2025 and 01.01.2030. */
	private static final int Y2024 = 757382400, Y2025 = 789004800, Y2030 = 946771200;

	@Test
	void firmItemWithTwoProductItems() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0); // skipped
		// firm item: reference, type, firm code, update counter, precise time, access counter, text
		b.putShort((short) 1).putShort((short) 0x8001).putInt(10).putInt(7).putInt(0).putShort((short) 3);
		b.putShort((short) 4).put("Firm".getBytes(UTF_16LE));
		b.putShort((short) 0).putShort((short) 0); // no enable blocks, no enable lookup entries
		// product item 1: reference, no lookup entries, product code, text, expiration, maintenance
		b.putShort((short) 1).putShort((short) 0).put((byte) 0x0F).putInt(201);
		b.put((byte) 0x02).putShort((short) 2).put("PI".getBytes(UTF_16LE));
		b.put((byte) 0x0A).putInt(Y2030);
		// type 0x80, size 4 + 7; the start is read from +3, over the length's high byte, so it
		// must end in a zero byte, as Y2024 does
		b.put((byte) 0x0D).put((byte) 0x80).put((byte) 7).putInt(Y2024).putInt(Y2025).put((byte) 0);
		// product item 2: only a product code
		b.putShort((short) 2).putShort((short) 0).put((byte) 0x0F).putInt(202).put((byte) 0);
		b.putShort((short) 0).putShort((short) 0); // end of the product items, end of the firm items
		byte[] content = Arrays.copyOf(b.array(), b.position());

		CodeMeter.CMBOXENTRY2[] entries = new CodeMeter.CMBOXENTRY2[3];
		assertEquals(2, ReadBoxContent.QueryFirmItemList(content, 0, entries, true));
		CodeMeter.CMBOXENTRY2 first = entries[0];
		assertEquals(10, first.firmCode);
		assertEquals(0x8001, first.fiCtrl);
		assertEquals("Firm", first.firmItemText);
		assertEquals(201, first.productCode);
		assertEquals(Y2030, first.expirationTime.secondsSince01_01_2000);
		assertEquals(Y2024, first.maintenancePeriodStart.secondsSince01_01_2000);
		assertEquals(Y2025, first.maintenancePeriodEnd.secondsSince01_01_2000);
		// product code, expiration time, text, maintenance period
		assertEquals(0x1 | 0x4 | 0x400 | 0x10000, first.setPios);

		// each product item starts again from the firm item alone
		CodeMeter.CMBOXENTRY2 second = entries[1];
		assertEquals("Firm", second.firmItemText);
		assertEquals(202, second.productCode);
		assertEquals(2, second.productItemRef);
		assertNull(second.expirationTime);
		assertNull(second.maintenancePeriodStart);
		assertEquals(0x1, second.setPios);
		assertNull(entries[2]);
	}

	/** A network counter with the triple-mode signature keeps the quantity read from it. */
	@Test
	void networkCounterWithTripleModeSignature() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN);
		// skipped, firm item without text, no enable blocks, no enable lookup entries
		b.putShort((short) 0).putShort((short) 1).putShort((short) 0).putInt(10).putInt(0).putInt(0).putInt(0);
		b.putShort((short) 0).putShort((short) 0);
		// product item: reference, no lookup entries, product code, extended protected data of
		// type 0x80 with 6 bytes: signature and quantity 5
		b.putShort((short) 1).putShort((short) 0).put((byte) 0x0F).putInt(201);
		b.put((byte) 0x04).put((byte) 0x80).putShort((short) 6).put(new byte[] { 'c', 'm', 'l', 1 }).putShort((short) 5);
		b.put((byte) 0).putShort((short) 0).putShort((short) 0);

		CodeMeter.CMBOXENTRY2[] entries = new CodeMeter.CMBOXENTRY2[1];
		assertEquals(1, ReadBoxContent.QueryFirmItemList(Arrays.copyOf(b.array(), b.position()), 0, entries, true));
		assertEquals(5, entries[0].licenseQuantity);
	}

	/** The text of a time pin enable block is UTF-16LE and follows the enable access code. */
	@Test
	void timePinTextIsUtf16() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
		// option, index, type, mcb, disable time, code length, text length, code, text
		b.putShort((short) 0x8000).put((byte) 0).put((byte) 0x10).putShort((short) 15).putInt(Y2030);
		b.put((byte) 2).putShort((short) 2).put((byte) 7).put((byte) 8).put("AB".getBytes(UTF_16LE));
		ReadBoxContent.EnableBlockItem block = new ReadBoxContent.EnableBlockItem();
		block.Set(b.array());
		assertEquals("AB", block.getMebl().getMebltp().Text);
	}
}
