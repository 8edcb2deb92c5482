/*
 * Stand-in for the GTalk chat service, a sign-in and chat service that can't be had here: an XMPP
 * server on 127.0.0.1:5222, the port the app names. Its host name stays as written: the JVM setting
 * jdk.net.hosts.file=stubs/hosts points talk.google.com here.
 * It speaks just what the app's XMPP client needs: stream features with SASL PLAIN and no STARTTLS,
 * a login for any user with a non-empty password, resource binding, session, an empty roster and
 * presence. A chat message goes to the connected user with that address; one to an address that is
 * not connected is a command for the recharge gateway stand-in, from the account of the sender's
 * address, and its answer comes back as a chat message from the address written to.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ChatServer extends Thread {

	private final Gateway gateway;
	private final ServerSocket server;
	/** Connected users by bare address. */
	private final Map<String, Session> users = new ConcurrentHashMap<String, Session>();

	ChatServer(Gateway gateway) throws IOException {
		this.gateway = gateway;
		server = new ServerSocket(5222, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			try {
				Session session = new Session(server.accept());
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}

	private class Session extends Thread {
		private final Socket socket;
		private final BufferedReader in;
		private final Writer out;
		private String user, jid;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void send(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}

		@Override
		public void run() {
			try {
				for (String piece = next(); piece != null; piece = next()) {
					if (piece.startsWith("<stream:stream")) {
						String features = user == null
								? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
								: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
						send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
								+ " id='" + Integer.toHexString(hashCode()) + "' from='gmail.com' version='1.0'>"
								+ "<stream:features>" + features + "</stream:features>");
					} else if (piece.startsWith("</stream:stream")) {
						break;
					} else {
						stanza(DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(new InputSource(new StringReader(piece))).getDocumentElement());
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				if (jid != null) {
					users.remove(user, this);
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		private void stanza(Element e) throws IOException {
			String name = e.getTagName(), id = e.getAttribute("id");
			if (name.equals("auth")) {
				String[] plain = new String(Base64.getDecoder().decode(e.getTextContent().trim()),
						StandardCharsets.UTF_8).split("\0", -1);
				if (plain.length == 3 && !plain[1].isEmpty() && !plain[2].isEmpty()) {
					user = plain[1].contains("@") ? plain[1] : plain[1] + "@gmail.com";
					gateway.log.add("login " + user);
					send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
				} else {
					send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				}
			} else if (name.equals("iq")) {
				String result = "";
				if (e.getElementsByTagName("bind").getLength() > 0) {
					String resource = e.getElementsByTagName("resource").getLength() > 0
							? e.getElementsByTagName("resource").item(0).getTextContent() : "stub";
					jid = user + "/" + resource;
					users.put(user, this);
					result = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + escape(jid) + "</jid></bind>";
				} else if (e.getElementsByTagName("query").getLength() > 0) {
					Element query = (Element) e.getElementsByTagName("query").item(0);
					result = "<query xmlns='" + query.getAttribute("xmlns") + "'/>";
				}
				// Every iq gets an empty result, whatever its type or payload; an XMPP server
				// answers an iq it does not support with a service-unavailable error instead.
				send("<iq type='result' id='" + escape(id) + "'>" + result + "</iq>");
			} else if (name.equals("presence")) {
				// Presence is only logged here and never passed on to other connected users, as an
				// XMPP server does for subscribed contacts.
				gateway.log.add("presence " + jid + " " + e.getAttribute("type"));
			} else if (name.equals("message") && e.getElementsByTagName("body").getLength() > 0) {
				String to = e.getAttribute("to"), body = e.getElementsByTagName("body").item(0).getTextContent();
				String bareTo = to.split("/")[0];
				Session peer = users.get(bareTo);
				if (peer != null) {
					peer.send(message(jid, to, body));
				} else {
					send(message(bareTo, jid, gateway.answerChat(user, body)));
				}
			}
		}

		private String message(String from, String to, String body) {
			return "<message from='" + escape(from) + "' to='" + escape(to) + "' type='chat'><body>" + escape(body)
					+ "</body></message>";
		}

		/**
		 * The next piece of the client's stream: a stream's start tag, its end tag, or a whole
		 * top-level element; null at the end.
		 */
		private String next() throws IOException {
			StringBuilder piece = new StringBuilder();
			int depth = 0;
			while (true) {
				int c = in.read();
				if (c < 0) {
					return null;
				}
				if (c != '<') {
					if (depth > 0) {
						piece.append((char) c);
					}
					continue;
				}
				StringBuilder tag = new StringBuilder("<");
				while (c != '>') {
					c = in.read();
					if (c < 0) {
						return null;
					}
					tag.append((char) c);
				}
				String t = tag.toString();
				if (t.startsWith("<?")) {
					continue;
				}
				if (depth == 0 && (t.startsWith("<stream:stream") || t.startsWith("</stream:stream"))) {
					return t;
				}
				piece.append(t);
				if (t.startsWith("</")) {
					depth--;
				} else if (!t.endsWith("/>")) {
					depth++;
				}
				if (depth == 0) {
					return piece.toString();
				}
			}
		}
	}
}
