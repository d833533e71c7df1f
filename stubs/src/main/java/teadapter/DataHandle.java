package teadapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TongEasy client's data handle (teadapter.DataHandle): it carries the request
 * bytes and attached files to the service, and the reply is put back into the same handle.
 */
public class DataHandle {
	byte[] sendData = new byte[0];

	File[] sendFiles = new File[0];

	byte[] recvData;

	public int SetSendData(byte[] data) {
		sendData = data.clone();
		return sendData.length;
	}

	/**
	 * names lists files as "-first+second+...", each resolved in the registry's files folder.
	 * Returns their total length, or -1 when one of them is not there.
	 */
	public int SetSendFile(String names) {
		List<File> files = new ArrayList<File>();
		long length = 0;
		for (String name : names.split("\\+")) {
			if (name.startsWith("-")) {
				name = name.substring(1);
			}
			if (name.length() == 0) {
				continue;
			}
			File file = new File(TERegistry.getFilesDir(), name);
			if (!file.isFile()) {
				return -1;
			}
			files.add(file);
			length += file.length();
		}
		sendFiles = files.toArray(new File[files.size()]);
		return (int) length;
	}

	public byte[] GetRecvData() {
		return recvData;
	}
}
