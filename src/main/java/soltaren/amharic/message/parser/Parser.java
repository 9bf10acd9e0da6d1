/*
 * Maps single characters to text codes so a message can be sent as coded text and turned back into
 * characters. initAmharicParser copies the mapping asset into the app's data directory on first
 * run, then reads it twice to fill two shared maps: character to code for sending, and code to
 * character for receiving. Both parse methods read those maps, so initAmharicParser must succeed
 * before either one is called.
 */
package soltaren.amharic.message.parser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import soltaren.amharic.message.utils.Globals;

public class Parser {

	private static volatile String parserDirectory = null;
	private static volatile String parserName = "parser.xml";

	public synchronized static boolean initAmharicParser(Context context) {

		try {

			// create directory
			parserDirectory = "/data/data/" + context.getPackageName()
					+ "/parser/";
			File directory = new File(parserDirectory);
			// The asset is copied only when the directory is missing; an existing directory is
			// taken to hold the file already.
			if (!directory.exists()) {
				directory.mkdirs();

				// copyparser from assets to the directory
				InputStream in = context.getAssets().open(parserName);
				OutputStream out = new FileOutputStream(parserDirectory
						+ parserName);

				CopyParser(in, out);
			}
			return readParser2Map();
		} catch (Exception e) {
			return false;
		}

	}

	private static synchronized void CopyParser(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		in.close();
		out.close();

	}

	private static synchronized boolean readParser2Map() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();

			String strLine;

			// Read File Line By Line
			String[] data;
			// map for sending messages
			BufferedReader br = new BufferedReader(new FileReader(
					(parserDirectory + parserName)));
			while ((strLine = br.readLine()) != null) {
				if (!strLine.trim().equals("")) {
					// Each non-blank line must contain a colon, or the index lookup throws and the
					// method returns false. For a line "a:12", the sending map gets a mapped to
					// 12.
					data = strLine.split(":");
					map.put(data[0], data[1]);
				}
			}

			// Close the input stream
			br.close();

			Globals.parserMapForSendingMsg = map;
			map = new HashMap<String, String>();

			// map for receiving Messages
			br = new BufferedReader(new FileReader((parserDirectory
					+ parserName)));
			while ((strLine = br.readLine()) != null) {
				if (!strLine.trim().equals("")) {
					data = strLine.split(":");
					// The same pairs are stored reversed, so 12 maps back to a; if two characters
					// share a code, the later line wins.
					map.put(data[1], data[0]);
				}
			}

			br.close();

			Globals.parserMapForReceivingMsg = map;

		} catch (Exception e) {
			return false;
		}
		return true;

	}

	public synchronized static String parseAmharicText2Code(String textMsg) {

		String msg = "";
		// For "ab" with only a mapped to 12, the result is "@@p@@12@@/p@@b".
		char[] parseLines = textMsg.toCharArray();
		for (int i = 0; i < parseLines.length; i++) {

			boolean contains = Globals.parserMapForSendingMsg.containsKey(""
					+ parseLines[i]);
			if (contains) {
				msg += "@@p@@" + Globals.parserMapForSendingMsg.get("" + parseLines[i])
						+ "@@/p@@";

			} else {
				msg += parseLines[i];
			}
		}
		return msg;
	}

	// the format should be @@p@@code@@/p@@
	public synchronized static String parseAmharicCode2Text(String coded) {
		int start;
		int end;
		// Adding 5 skips the opening marker and adding 6 includes the closing one. Each replace
		// swaps every identical marked span at once, so "@@p@@12@@/p@@b" becomes "ab". The loop
		// ends at the first code missing from the map, and any codes after it stay encoded.
		while (((start = coded.indexOf("@@p@@")) != -1)
				&& ((end = coded.indexOf("@@/p@@", start + 5)) != -1)) {
			String input = coded.substring(start + 5, end);
			boolean contains = Globals.parserMapForReceivingMsg
					.containsKey(input);

			if (contains) {
				String key = coded.substring(start, end + 6);
				coded = coded.replace(key,
						Globals.parserMapForReceivingMsg.get(input));
			} else {
				// unknown code: nothing left to replace
				break;
			}
		}
		return coded;

	}

}
