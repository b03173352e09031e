/*
 * Keeps a synchronized table from 16-bit handles to tickets, where a combined value holds the
 * handle in its low 16 bits and the ticket in the next 16. storeHandleAndTicket splits and records
 * it, getHandle rebuilds the combined value from the handle, and deleteHandle removes it; lookups
 * ignore all bits above 15.
 */
package com.solvalor.CodeMeter.util;

import java.util.Collection;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.logging.Level;

public class HandleStore {
    private Hashtable<Long, Long/*ticket*/> hashtable = new Hashtable<Long, Long>();

    public synchronized void deleteHandle(long handle) {
        StaticLogger.log(Level.FINER, "deleteHandle(" + handle + ")");

        long handleWithoutTicket = handle & 0xFFFFL;    // remove ticket
        if (hashtable.containsKey(handleWithoutTicket))
            hashtable.remove(handleWithoutTicket);
        StaticLogger.log(Level.FINER, "deleteHandled(" + handleWithoutTicket + "), remaining " + hashtable.size());
    }

    private boolean existHandle(long handleAndTicket) {
        long key = handleAndTicket & 0x0000FFFFL; // delete ticket -> search only handle
        if (hashtable.containsKey(key)) return true;
        return false;
    }

    public synchronized long storeHandleAndTicket(long handleAndTicket) throws CmException {
        // A handle already stored is refused with error 114, whatever ticket it carries.
        if (true == existHandle(handleAndTicket)) {
            StaticLogger.log(Level.FINER, "handle " + handleAndTicket + " existiert bereits)");
            throw new CmException(114);
        }
        // For 0x00030005 this gives ticket 3 and handle 5; handle 0 is refused.
        long ticket = (handleAndTicket & 0xFFFF0000L) >> 16;
        long handle = handleAndTicket & 0x0000FFFFL;
        if (handle == 0)
            throw new CmException(114);
        StaticLogger.log(Level.FINER, "set into store: handle=" + handle + "   ticket=" + ticket);
        hashtable.put(handle, ticket);
        return handle;
    }

    public synchronized long getHandle(long handleAndTicket) throws CmException {
        long handle = handleAndTicket & 0x0000FFFFL;
        if (!hashtable.containsKey(handle))
            throw new CmException(114, true);
        long ticket = hashtable.get(handle);
        // Restores the ticket to bits 16 to 31, so 5 returns 0x30005.
        ticket = ((ticket & 0x0000FFFFL) << 16);
        return (handle + ticket);

    }

    public synchronized Collection<Long> getAllUserHandles() {
        // A sorted copy, so callers can iterate outside the lock.
        return new TreeSet<Long>(hashtable.keySet());
    }
}
