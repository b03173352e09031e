/*
 * Round-trips CodeMeter structures through SerializationManager.serialize and deserialize and
 * checks the sizes and byte offsets of the results. It covers an embedded structure with a time
 * field, fixed UTF-16 text, a union chosen by the member's class, a text length written after
 * another field, a divided count, and a target that lacks an embedded object.
 */
package com.solvalor.CodeMeter.util.Serialization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.SR_Base;
import org.junit.jupiter.api.Test;

class SerializationManagerTest {

	@Test
	void embeddedStructureTimeAndArraysRoundTrip() throws CmException {
		CodeMeter.CMCRYPTSIM2 sim = new CodeMeter.CMCRYPTSIM2();
		sim.firmCode = 0x12345678L;
		sim.cmBaseCrypt.encryptionCode = 0xCAFEL;
		sim.cmBaseCrypt.releaseDate.setEpochTimeInSeconds(1700000000L);
		sim.initKey[15] = 7;
		sim.extFirmKey = new byte[] { 1, 2, 3 };

		byte[] data = SerializationManager.serialize(sim, "CMCRYPTSIM2");
		// The layout puts firmCode at 4, the release year at 32 (12 + 20) and the extFirmKey
		// length 3 at 108.
		assertEquals(176, data.length);
		assertEquals(0x12345678L, SR_Base.getUint32Value(data, 4));
		// 1700000000 seconds after 1970 falls in November 2023 UTC, so the year field holds 2023
		// and the month 11.
		assertEquals(2023, SR_Base.getUint16Value(data, 12 + 20));
		assertEquals(3, SR_Base.getUint32Value(data, 108));

		CodeMeter.CMCRYPTSIM2 back = new CodeMeter.CMCRYPTSIM2();
		SerializationManager.deserialize(data, back);
		assertEquals(0xCAFEL, back.cmBaseCrypt.encryptionCode);
		// 946684800 is the number of seconds from 1970 to 2000-01-01 UTC, so the stored count
		// starts at 2000.
		assertEquals(1700000000L - 946684800L, back.cmBaseCrypt.releaseDate.secondsSince01_01_2000);
		assertEquals(11, back.cmBaseCrypt.releaseDate.month);
		assertEquals(7, back.initKey[15]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.extFirmKey);
	}

	@Test
	void utf16FixedStringRoundTrip() throws CmException {
		CodeMeter.CMBOXENTRY entry = new CodeMeter.CMBOXENTRY();
		entry.firmItemText = "Größe";
		entry.productItemRef = 0xBEEF;

		byte[] data = SerializationManager.serialize(entry, "CMBOXENTRY");
		assertEquals(588, data.length);
		// The text begins at offset 20 with two bytes per character, so 'r', the second character,
		// is at 22.
		assertEquals('r', SR_Base.getUint16Value(data, 22));

		CodeMeter.CMBOXENTRY back = new CodeMeter.CMBOXENTRY();
		SerializationManager.deserialize(data, back);
		// Non-ASCII characters survive the round trip.
		assertEquals("Größe", back.firmItemText);
		assertEquals(0xBEEF, back.productItemRef);
	}

	@Test
	void unionPicksTheMemberByType() throws CmException {
		CodeMeter.CMENABLING_TIMEPIN_LIST pin = new CodeMeter.CMENABLING_TIMEPIN_LIST();
		pin.disableTime = new CodeMeter.CMTIME();
		pin.disableTime.setTimeInSeconds(86400);
		pin.mausText = "Hi";
		CodeMeter.CMENABLING_ENABLEBLOCKITEM_LIST item = new CodeMeter.CMENABLING_ENABLEBLOCKITEM_LIST();
		item.enablingListType = pin;

		byte[] data = SerializationManager.serialize(item, "CMENABLING_ENABLEBLOCKITEM_LIST");
		// Byte 3 holds 0x10, the tag written for a CMENABLING_TIMEPIN_LIST member.
		assertEquals(0x10, data[3]);
		// the end marker takes the write position past the unused text
		assertEquals(523, data.length);

		CodeMeter.CMENABLING_ENABLEBLOCKITEM_LIST back = new CodeMeter.CMENABLING_ENABLEBLOCKITEM_LIST();
		SerializationManager.deserialize(data, back);
		// deserialize creates the member class from the tag, so this cast holds.
		CodeMeter.CMENABLING_TIMEPIN_LIST backPin = (CodeMeter.CMENABLING_TIMEPIN_LIST) back.enablingListType;
		assertEquals("Hi", backPin.mausText);
		// 86400 seconds is one full day past the base, and days count from 1, so the day is 2.
		assertEquals(2, backPin.disableTime.day);
	}

	@Test
	void updateFirmItemTextCountFollowsTheTime() {
		CodeMeter.CMPROGRAM_UPDATE_FIRMITEM update = new CodeMeter.CMPROGRAM_UPDATE_FIRMITEM();
		update.firmPreciseTime = 0x12345678L;
		update.text = "Hi";

		byte[] data = SerializationManager.serialize(update);
		// firmPreciseTime is at 10, the text length 2 at 14 and the first character at 16.
		assertEquals(0x12345678L, SR_Base.getUint32Value(data, 10));
		assertEquals(2, SR_Base.getUint16Value(data, 14));
		assertEquals('H', SR_Base.getUint16Value(data, 16));
	}

	@Test
	void dividedCountReadsBackWhatWasWritten() throws CmException {
		SerCMULONGToIntDiv halves = new SerCMULONGToIntDiv(1L, 0L, 2L);
		byte[] data = new byte[4];
		// However SerCMULONGToIntDiv stores the count with these arguments, deserialize must give
		// back 6.
		halves.serialize(6L, data, 0);
		assertEquals(6, halves.deserialize(data, 0));
	}

	@Test
	void missingEmbeddedStructureGives112() {
		CodeMeter.CMCRYPT crypt = new CodeMeter.CMCRYPT();
		byte[] data = SerializationManager.serialize(crypt, "CMCRYPT");
		// The bytes come from a complete CMCRYPT; only the target loses cmBaseCrypt, so
		// deserialize has nowhere to put it and throws 112.
		crypt.cmBaseCrypt = null;

		CmException ex = assertThrows(CmException.class, () -> SerializationManager.deserialize(data, crypt));
		assertEquals(112, ex.getError());
	}
}
