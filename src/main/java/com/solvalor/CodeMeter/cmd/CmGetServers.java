/*
 * Lists servers, either as one '|'-separated string or as one name per call. cmGetServers checks
 * the flags and answers single-next calls from a cached list without sending a request. Otherwise
 * it runs a CmGetServers command with handle 0 and copies the answer into the caller's
 * StringBuffer. The three static fields hold the cached list, the read position and the
 * single-first marker, and all callers share them. A single-first call must therefore come before
 * the single-next calls that walk its list.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmGetServers extends CmCommand{
    
	private static final CommandId id = CommandId.IdGetServers;
	
    /**
     * Set by a single-first call and cleared by the next single-next call. It makes an empty cache
     * give 101 right after single-first, but 105 otherwise.
     */
    private static boolean fSingleFirstCalled = false;
    private static int mindxCurrentPos = -1;
    private static String[] mstrServerList = null;

    public CmGetServers(long ctrl, StringBuffer servers, long cbServer){
        super(id, 0);
        this.reqObject = new CmGetServersRequest(ctrl, cbServer);
        // The request sends cbServer as 61440 whatever is passed here, while the answer sizes its
        // buffer from cbServer itself.
        this.ansObject = new CmGetServersAnswer(servers, cbServer);
    }
    @Override
    protected void beforeRun(){
    	//do nothing
    }    
    
   
    static public int cmGetServers (long ctrl, StringBuffer servers)
    {
            int serverCount = 0;

            if(servers == null){
                    CodeMeter.cmSetLastErrorCode(105);
                    return(0);
            }
            // the flags as given by the caller; the single flags are stripped from ctrl before the request
            long ctrlIn = ctrl;
            // Bit 1 (single first) resets the cache and clears both bit 1 and bit 2 before the
            // request, e.g. ctrl 7 becomes 4. Bit 2 (single next) is only looked at when bit 1 is
            // clear, and that path always returns before any request.
            if((ctrlIn & 1L)!=0) {

                    ctrl = ctrlIn & ~3L;
                    mstrServerList = new String[0];
                    mindxCurrentPos = 0;
                    fSingleFirstCalled = true;
                    // we cannot return immediately because we need a list for the next call in all cases
            }
            else if ((ctrlIn & 2L)!=0)
            {
                    // fail if single first was not called before
                    if (null == mstrServerList || mstrServerList.length == 0)
                    {
                            // An empty cache with the marker set means the last single-first
                            // either returned its only entry or failed. That case gives 101 and
                            // clears the marker; without the marker the result is 105.
                            if (!fSingleFirstCalled)
                                    CodeMeter.cmSetLastErrorCode(105);
                            else
                            {
                                    fSingleFirstCalled = false;
                                    CodeMeter.cmSetLastErrorCode(101);
                            }
                            return(0);
                    }
                    else
                    {
                            fSingleFirstCalled = false;
                            // check if the call is valid now - all entries consumed?
                            if (mindxCurrentPos >= mstrServerList.length)
                            {
                                    CodeMeter.cmSetLastErrorCode(101);
                                    return(0);
                            }
                            // return a single server
                            serverCount = 1;
                            // Suppose single-first on 'srvA|srvB' returned srvA and left position
                            // 1. This call then returns srvB, reaches position 2 and empties the
                            // cache. A further single-next gets 105, because the marker was
                            // cleared above.
                            String serverName = mstrServerList[mindxCurrentPos];
                            mindxCurrentPos++;
                            // if last entry consumed, we reset list and position for a future call
                            if (mindxCurrentPos >= mstrServerList.length)
                            {
                                    mstrServerList = new String[0];
                                    mindxCurrentPos = 0;
                            }
                            if (servers!=null)
                                    servers.replace(0, servers.length(),serverName);
                            return(serverCount);
                    }
            }
            
            StringBuffer serversTmp = new StringBuffer();
            // Full request with a 1000000-byte answer buffer.
            CmGetServers cmgs = new CmGetServers(ctrl, serversTmp, 1000000L);
            long result = cmgs.execute();

            // Error 303 is reported to the caller as 101, any other nonzero error returns 0 and
            // keeps its code, and a zero result also becomes 101.
            if(CodeMeter.cmGetLastErrorCode() == 303)
            {
                    CodeMeter.cmSetLastErrorCode(101);
                    return 0;
            }
            if(CodeMeter.cmGetLastErrorCode() != 0)
            {
                    return 0;
            }
            else if(0==result)
            {
                    //set error code? empty list shouldn't be error???
                    CodeMeter.cmSetLastErrorCode(101);
                    return 0;
            }
            // Counts the '|'-separated names, e.g. 'srvA|srvB|srvC' gives 3. This count is
            // returned for both single-first and full listing, so single-first returns the total
            // rather than 1.
            serverCount = ((CmGetServersAnswer)cmgs.ansObject).servers.toString().split("\\|").length;
            String copyServers;
            if((ctrlIn & 1L)!=0)
            {
                    // get server list, copy to some variable, reset position, return first entry
                    mstrServerList = ((CmGetServersAnswer)cmgs.ansObject).servers.toString().split("\\|");
                    // if server list is empty, return failure immediately
                    if (mstrServerList.length == 0)
                    {
                            CodeMeter.cmSetLastErrorCode(101);
                            return(0);
                    }
                    mindxCurrentPos = 0;
                    copyServers = mstrServerList[mindxCurrentPos++];
                    // if last entry consumed, we reset list and position for a future call
                    if (mindxCurrentPos >= mstrServerList.length)
                    {
                            mstrServerList = new String[0];
                            mindxCurrentPos = 0;
                    }
            }
            else
            {
            	// Without single-first, the whole answer string goes to the caller, separators
            	// included.
            	copyServers = ((CmGetServersAnswer)cmgs.ansObject).servers.toString();
            }

            if (servers!=null)
                    servers.replace(0, servers.length(),copyServers);
            return(serverCount);
    }    
    
	//------------------------------------------------------------------------------
	public static class CmGetServersRequest implements SerializableObject{
		public long ctrl;
		public long cbServer;
		public CmGetServersRequest(long ctrl, long cbServer){
			this.ctrl = ctrl;
			this.cbServer = 61440L;
		}
		
		@Override
		public SerializationItem[] getSerializer(){
			// ctrl at byte 0 and cbServer at 4, closing at 8.
			return new SerializationItem[]{
				new SerializationItem(0, "ctrl", "CMULONGToLong"),
				new SerializationItem(4, "cbServer", "CMULONGToLong"),
				new SerializationItem(8)
			};
		}
	}
	//------------------------------------------------------------------------------
	public static class CmGetServersAnswer extends SerializableAnswerObject{
		public StringBuffer servers;
		private long maxLength;
		public long nNumberOfServers;
		public byte[] serverByte;
		public CmGetServersAnswer(StringBuffer servers, long cbServer){
			this.servers = servers;
			this.maxLength = cbServer;
			this.serverByte = new byte[(int)cbServer];
		}
		
		@Override
		public SerializationItem[] getSerializer(){
			// retValue is at 0 and nNumberOfServers at 4. The UTF-8 server string follows from 8,
			// with its length field described by -8 and CMULONGToInt and its size bounded by
			// maxLength. The layout ends at 8 plus maxLength, which is 1000008 for a full listing.
			return new SerializationItem[]{
				new SerializationItem(0, "retValue", "CMULONGToLong"),
				new SerializationItem(4, "nNumberOfServers", "CMULONGToLong"),
				SerializationItem.getStringBufferVariable(8, "servers", SerializationItem.StringFormat.UTF8, -8, "CMULONGToInt", (int)this.maxLength),
				new SerializationItem((int)(8 + this.maxLength))
			};
		}
	}


}
