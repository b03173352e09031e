package com.solvalor.CodeMeter.cmd.RemoteActivation;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HexFormat;

/**
 * A hardware remote activation file: the context written for a container, or the update read back
 * for it. It is a WBC file on top of a Profiling: the header of WibuCtrlFile.WriteHeader (GUID
 * 00020006-0000-... for a context, 00020007-0000-... for an update), then one topic per container
 * and firm code. Numbers are decimal; binary values are upper-case hex, since an ini file cuts a
 * value at a second '='.
 * <pre>
 * [1-1234567-10]            context topic "mask-serial-firmCode"
 * BoxInfo=...               serialized CMBOXINFO
 * HardwareInfo=...          serialized CMHARDWAREINFO
 * SignedList01=...          64 hex digits per key; or FirmCode=10 and ReserveFi=... (CMRESERVEFI)
 *
 * [1-1234567-1]             update topic "mask-serial", optionally followed by "-anything"
 * Ctrl=1                    also FirmCode, ProductCode, FeatureCode, ProductItemReference and
 * ProgrammingSequence=...   FirmUpdateCounter, all required
 * </pre>
 */
class WibuCmRemoteFile
{
	private static final WibuFileSpec ContextSpec = new WibuFileSpec(2L, "Remote Activation Context File", WibuGuid.WbcCmRaC, 1, 0);

	private static final WibuFileSpec UpdateSpec = new WibuFileSpec(2L, "Remote Activation Update File", WibuGuid.WbcCmRaU, 1, 0);

	private final RemoteActivationFileType fileType;

	private final Profiling.Mode mode;

	private final Profiling profiling;

	/** Set by Create; only a created file is written by Close. */
	private boolean created = false;

	/** Index of the topic where the next SearchSerial goes on. */
	private int nextTopic = 0;

	WibuCmRemoteFile(RemoteActivationFileType fileType, Profiling.Mode mode)
	{
		this.fileType = fileType;
		this.mode = mode;
		this.profiling = Profiling.Mode.IniFile == mode ? new ProfilingWinIni() : new ProfilingMemoryString();
	}

	/**
	 * Starts a new file with its header. In IniFile mode sFile is the path Close writes, and an
	 * existing file there is replaced only when bOverwrite is set. In MemoryString mode both are not
	 * used: the caller appends GetBuffer to its own text.
	 */
	public void Create(String sFile, boolean bOverwrite) throws IOException
	{
		if (Profiling.Mode.IniFile == mode)
		{
			if (!bOverwrite && new File(sFile).exists())
			{
				throw new IOException("File exists: " + sFile);
			}
			profiling.FileName = sFile;
		}
		WibuCtrlFile.WriteHeader(profiling, RemoteActivationFileType.Context == fileType ? ContextSpec : UpdateSpec);
		created = true;
	}

	public void WriteTopic(int mask, long serial, long firmCode)
	{
		profiling.SelectTopic(mask + "-" + serial + "-" + firmCode);
		// An empty text writes just the header line of the topic.
		profiling.SetTopicText(new String[0]);
	}

	public void WriteBoxInfo(CodeMeter.CMBOXINFO boxInfo)
	{
		WriteBinary("BoxInfo", SerializationManager.serialize(boxInfo, "CMBOXINFO"), false);
	}

	public void WriteHardwareInfo(CodeMeter.CMHARDWAREINFO hardwareInfo)
	{
		WriteBinary("HardwareInfo", SerializationManager.serialize(hardwareInfo, "CMHARDWAREINFO"), false);
	}

	public void WriteReserveFi(CodeMeter.CMRESERVEFI reserveFi)
	{
		WriteBinary("ReserveFi", SerializationManager.serialize(reserveFi, "CMRESERVEFI"), false);
	}

	public void WriteInteger(String sKey, long value)
	{
		profiling.SetString(sKey, Long.toString(value));
	}

	/**
	 * Writes data as upper-case hex. With bSplit the hex goes to the keys sKey01, sKey02, ... of 64
	 * digits each, named as in Section.setSplitValue.
	 */
	public void WriteBinary(String sKey, byte[] data, boolean bSplit)
	{
		String hex = HexFormat.of().withUpperCase().formatHex(data);
		if (!bSplit)
		{
			profiling.SetString(sKey, hex);
			return;
		}
		DecimalFormat df = new DecimalFormat("00");
		for (int i = 0; 64 * i < hex.length(); i++)
		{
			profiling.SetString(sKey + df.format(i + 1), hex.substring(64 * i, Math.min(64 * (i + 1), hex.length())));
		}
	}

	/**
	 * Writes a created ini file; memory text needs nothing. A file opened for reading is never
	 * written.
	 */
	public void Close()
	{
		if (created)
		{
			profiling.FlushData();
		}
	}

	public String GetBuffer()
	{
		return profiling.GetBuffer();
	}

	/**
	 * Reads the file at path sFile (IniFile) or the text sFile (MemoryString). An unreadable ini
	 * file is only logged and reads as empty.
	 */
	public void Open(String sFile)
	{
		if (Profiling.Mode.IniFile == mode)
		{
			((ProfilingWinIni) profiling).wif.loadFromFile(sFile);
		}
		else
		{
			profiling.SetBuffer(sFile, 1);
		}
	}

	/**
	 * Selects the next topic, in file order, that belongs to the container mask-serial. False when
	 * no further topic does.
	 */
	public boolean SearchSerial(int mask, long serial)
	{
		String box = mask + "-" + serial;
		String[] topics = profiling.GetTopicNames();
		while (nextTopic < topics.length)
		{
			String topic = topics[nextTopic++];
			if (topic.equals(box) || topic.startsWith(box + "-"))
			{
				profiling.SelectTopic(topic);
				return true;
			}
		}
		return false;
	}

	public long readCtrl()
	{
		return ReadNumber("Ctrl");
	}

	public long readFirmCode()
	{
		return ReadNumber("FirmCode");
	}

	public long readProductCode()
	{
		return ReadNumber("ProductCode");
	}

	public long readFeatureCode()
	{
		return ReadNumber("FeatureCode");
	}

	public long readProductItemReference()
	{
		return ReadNumber("ProductItemReference");
	}

	/**
	 * 4294967295 (0xFFFFFFFF) means the counter is not checked.
	 */
	public long readFirmUpdateCounter()
	{
		return ReadNumber("FirmUpdateCounter");
	}

	/**
	 * Empty, never null, when the topic has no sequence.
	 */
	public byte[] ReadProgrammingSequence()
	{
		return HexFormat.of().parseHex(profiling.GetString("ProgrammingSequence", ""));
	}

	/**
	 * A missing or malformed number throws, so the caller rejects the file.
	 */
	private long ReadNumber(String sKey)
	{
		return Long.parseLong(profiling.GetString(sKey, null));
	}
}
