/*
 * Checks that HandleStore files each handle under its low 16 bits, the ticket, and gives
 * CmException 114 for a ticket already in use, a ticket of zero or a ticket that was deleted.
 */
package com.solvalor.CodeMeter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HandleStoreTest {

	@Test
	void ticketIsStoredAndPutBack() throws CmException {
		HandleStore store = new HandleStore();
		// 0x00050003 is stored under ticket 3.
		assertEquals(3, store.storeHandleAndTicket(0x00050003L));
		assertEquals(0x00050003L, store.getHandle(3));

		store.deleteHandle(0x00050003L);
		// Once the handle is deleted, looking up its ticket gives 114.
		assertEquals(114, assertThrows(CmException.class, () -> store.getHandle(3)).getError());
	}

	@Test
	void duplicateAndZeroHandlesGive114() throws CmException {
		HandleStore store = new HandleStore();
		store.storeHandleAndTicket(0x00010007L);
		assertEquals(114, assertThrows(CmException.class, () -> store.storeHandleAndTicket(0x00020007L)).getError());
		assertEquals(114, assertThrows(CmException.class, () -> store.storeHandleAndTicket(0x00090000L)).getError());
	}
}
