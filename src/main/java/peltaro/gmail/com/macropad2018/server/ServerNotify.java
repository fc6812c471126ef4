/*
 * Receives the events raised by Server and ServerConnection, logs them to standard output while
 * infoLog is true, and handles two client commands. A line starting with "doFile:" passes the rest
 * to Macropad.doFile; a line starting with "searchFor" runs Macropad.searchFor on the rest and
 * replies on the same connection. onConnectionFailed removes the failing connection from
 * Server.connections, and the remaining count is printed after each call.
 */
package peltaro.gmail.com.macropad2018.server;

import java.util.ArrayList;

public class ServerNotify {

	boolean infoLog = true;

	public void onPortBount(int port) {
		if (infoLog)
			System.out.println("SERVER:PORT:" + port + " BOUND!");

	}

	public void onConnectionSuccess(String clientName) {
		if (infoLog)
			System.out.println("SERVER:onConnectionSuccess:");
		for (String s : Macropad.doFiles.keySet()) {

		}
	}

	public void onConnectionFailed(String reason, ServerConnection con) {
		if (infoLog)
			System.out.println("SERVER:onConnectionFailed:" + reason);

		if (con != null) {
			Server.connections.remove(con);
		}
		System.out.println("CONNECTION_COUNT" + Server.connections.size());
	}

	public void isPingNotify(String clientName) {
		if (infoLog)
			System.out.println("SERVER:isPingNotify:" + clientName + ":PING");

	}

	public void onMessageRecived(String message, ServerConnection con) {
		if (infoLog)
			System.out.println("SERVER:messageRecived:" + message);
		if (message.startsWith("doFile:")) {
			// Because the message starts with the prefix, the first match is the prefix itself;
			// "doFile:notes" becomes "notes".
			message = message.replaceFirst("doFile:", "");
			if (message != null && message.length() > 0) {
				Macropad.doFile(message);
			} else {
				System.out.println("Empty 'doFile:' command!");
			}
		} else if (message.startsWith("searchFor")) {
			System.out.println("DEBUGis searchFor");
			// No separator follows the keyword: "searchForabc" searches for "abc", and "searchFor"
			// alone searches for the empty string.
			String search = message.replaceFirst("searchFor", "");
			System.out.println("DEBUGreplace searchFor");
			ArrayList<String> names = Macropad.searchFor(search);
			System.out.println("DEBUGrun searchFor Method");
			// The reply has one "searchResult<name>" line per match joined by newlines and sent
			// with a single println, so ["a", "b"] gives two lines "searchResulta" and
			// "searchResultb"; with no matches it is one "noResultsFor<search>" line. Messages
			// matching neither prefix are only logged.
			StringBuilder sb = new StringBuilder();

			if (names != null && !names.isEmpty()) {
				System.out.println("DEBUGnames is not null or empty");
				for (String name : names) {
					if (sb.length() > 0) {
						sb.append("\nsearchResult" + name);
					} else {
						sb.append("searchResult" + name);
					}
				}

			} else {
				System.out.println("DEBUGno result b4 send");
				sb.append("noResultsFor" + search);
			}
			con.send(sb.toString());
			System.out.println("DEBUGafter send");
		}
	}

}
