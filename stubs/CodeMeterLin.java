/*
 * Stand-in for the licence runtime (the CodeMeterLin process), which cannot be had here.
 * It ALWAYS refuses and never grants anything: every request is answered with error 231
 * ("The access was denied") and an empty answer, or with 302 when the request's CRC does not
 * match. A connection whose header signature is wrong is closed.
 *
 * Run: java stubs/CodeMeterLin.java [port]   (0 picks a free port; default 22350)
 * It listens on the loopback address only and prints one line:
 * "CodeMeterLin listening on port <port>".
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;

public class CodeMeterLin {

	private static final long SIGNATURE = 0x636D6173L;
	private static final int HEADER_SIZE = 16;
	private static final int ERROR_ACCESS_DENIED = 231;
	private static final int ERROR_CRC = 302;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 22350;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("CodeMeterLin listening on port " + server.getLocalPort());
		System.out.flush();
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/**
	 * Answers requests on one connection until the client closes it or sends a wrong signature.
	 */
	private static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] header = new byte[HEADER_SIZE];
			while (true) {
				try {
					in.readFully(header);
				} catch (EOFException e) {
					return;
				}
				if (getUint32(header, 0) != SIGNATURE)
					return;
				byte[] data = new byte[(int) getUint32(header, 4)];
				in.readFully(data);
				out.write(answer(check(data)));
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/**
	 * Checks the request after the header: the comm-mode byte, then the slot with command id,
	 * body length n, n body bytes and the CRC-32 of slot bytes 0 .. 8+n.
	 */
	private static int check(byte[] data) {
		if (data.length < 13)
			return ERROR_CRC;
		long n = getUint32(data, 5);
		if (n > data.length - 13)
			return ERROR_CRC;
		CRC32 crc = new CRC32();
		crc.update(data, 1, 8 + (int) n);
		return crc.getValue() == getUint32(data, 9 + (int) n) ? ERROR_ACCESS_DENIED : ERROR_CRC;
	}

	/**
	 * Builds the header and an answer frame with the given error and no answer bytes: error,
	 * length 0, CRC-32 of the first 8 bytes, zero padding to 16.
	 */
	private static byte[] answer(int error) {
		byte[] out = new byte[HEADER_SIZE + 16];
		setUint32(out, 0, SIGNATURE);
		setUint32(out, 4, 16);
		setUint32(out, HEADER_SIZE, error);
		CRC32 crc = new CRC32();
		crc.update(out, HEADER_SIZE, 8);
		setUint32(out, HEADER_SIZE + 8, crc.getValue());
		return out;
	}

	private static long getUint32(byte[] arr, int off) {
		return (arr[off] & 0xFFL) | (arr[off + 1] & 0xFFL) << 8 | (arr[off + 2] & 0xFFL) << 16
				| (arr[off + 3] & 0xFFL) << 24;
	}

	private static void setUint32(byte[] arr, int off, long value) {
		for (int i = 0; i < 4; i++)
			arr[off + i] = (byte) (value >> (8 * i));
	}
}
