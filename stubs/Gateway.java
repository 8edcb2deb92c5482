/*
 * Stand-in for the recharge operator's gateway, a billing and sign-in service that can't be had here.
 * An HTTP server on 127.0.0.1 at the port of the JVM setting http.proxyPort: the app's URLs stay as
 * written, and the JVM's proxy settings bring their requests here, as absolute request URIs.
 * It keeps the accounts of stubs/accounts.txt, their transactions, payments and complaints, and a log of
 * the requests it took; every answer is computed from the request and that state.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Loads accounts from a text file once per JVM, then serves one HTTP path whose query fields Mob
 * and message go to answer, and hands the same instance to a ChatServer; answerChat routes a chat
 * address to the account bearing it. answer logs each request and checks the PIN, which is the
 * last word or, in a complaint, the third. It then dispatches on the first word, changing balances
 * and appending to the transaction, payment and complaint stores under the instance lock.
 * Transaction and complaint ids share one counter starting at 1001. A recharge of 100.00 takes
 * 100.00 but gives back 2.00 commission, a net debit of 98.00.
 */
public class Gateway {

	static class Account {
		String mobile, pin, address;
		double balance;
	}

	private static Gateway running;

	final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Each: owner, status, id, number, operator, opening, amount, closing, commission, date-time. */
	final List<String[]> transactions = new ArrayList<String[]>();
	/** Each: owner, amount, current, type, username, payment type, date-time, remark. */
	final List<String[]> payments = new ArrayList<String[]>();
	final Map<String, String> complaints = new HashMap<String, String>();
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private int nextId = 1001;

	/** Starts the gateway and its chat server once for this JVM. */
	public static synchronized Gateway start() throws IOException {
		if (running == null) {
			Gateway gateway = new Gateway();
			for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"))) {
				String[] f = line.trim().split("\\s+");
				if (f.length == 4 && !line.startsWith("#")) {
					gateway.add(f[0], f[1], Double.parseDouble(f[2]), f[3]);
				}
			}
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
					Integer.getInteger("http.proxyPort", 18080)), 0);
			server.createContext("/ReCharge/APIs.aspx", exchange -> {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
				}
				byte[] body = gateway.answer(query.get("Mob"), query.get("message")).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
			new ChatServer(gateway).start();
			running = gateway;
		}
		return running;
	}

	synchronized Account add(String mobile, String pin, double balance, String address) {
		Account account = new Account();
		account.mobile = mobile;
		account.pin = pin;
		account.balance = balance;
		account.address = address;
		accounts.put(mobile, account);
		return account;
	}

	/** The answer to a chat command from a GTalk address: that address's account sends it. */
	synchronized String answerChat(String address, String message) {
		for (Account account : accounts.values()) {
			if (address.equals(account.address)) {
				return answer(account.mobile, message);
			}
		}
		log.add(address + " " + message);
		return "Error: " + address + " has no account";
	}

	public synchronized String answer(String mobile, String message) {
		log.add(mobile + " " + message);
		Account account = accounts.get(mobile);
		String[] w = message.trim().split(" ");
		String cmd = w[0];
		// the PIN is the last word, but in a complaint, where the remarks follow it
		String pin = cmd.equals("com") ? (w.length > 2 ? w[2] : "") : w[w.length - 1];
		if (account == null || !account.pin.equals(pin) || w.length < 2) {
			return cmd.equals("Auth") ? "Invalid mobile number or PIN" : "Error: invalid mobile number or PIN";
		}
		String now = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
		switch (cmd) {
		case "Auth":
			return "true Welcome " + mobile;
		case "Rr":
		case "DTH":
		case "STV":
		case "PP": {
			if (w.length != 5) {
				return "Error: " + cmd + " <operator> <number> <amount> <pin>";
			}
			double amount = Double.parseDouble(w[3]);
			if (amount <= 0 || amount > account.balance) {
				return "Failed: insufficient balance " + money(account.balance);
			}
			double opening = account.balance, commission = amount * 2 / 100;
			account.balance = opening - amount + commission;
			String id = String.valueOf(nextId++);
			transactions.add(new String[] { mobile, "Success", id, w[2], w[1], money(opening), money(amount),
					money(account.balance), money(commission), now });
			return "Success: " + cmd + " " + w[1] + " " + w[2] + " Rs." + money(amount) + " TxnId " + id;
		}
		case "Bal":
			return "Balance Rs." + money(account.balance);
		case "TxId":
			for (String[] t : transactions) {
				if (t[0].equals(mobile) && t[2].equals(w[1])) {
					return "TxnId " + t[2] + ": " + t[1] + " " + t[4] + " " + t[3] + " Rs." + t[6] + " " + t[9];
				}
			}
			return "Error: TxnId " + w[1] + " not found";
		case "Last5":
		case "srcmob": {
			List<String[]> rows = new ArrayList<String[]>();
			for (String[] t : transactions) {
				if (t[0].equals(mobile) && (cmd.equals("Last5") || t[3].equals(w[1]))) {
					rows.add(t);
				}
			}
			if (cmd.equals("Last5")) {
				rows = rows.subList(Math.max(0, rows.size() - 5), rows.size());
			}
			StringBuilder sb = new StringBuilder();
			for (String[] t : rows) {
				sb.append(t[1] + ":" + t[2]);
				for (int i = 2; i < t.length; i++) {
					sb.append("*").append(t[i]);
				}
				sb.append("<br>");
			}
			return rows.isEmpty() ? "No transactions" : sb + "Total " + rows.size();
		}
		case "TFR":
		case "RET": {
			if (w.length != 4) {
				return "Error: " + cmd + " <number> <amount> <pin>";
			}
			double amount = Double.parseDouble(w[2]);
			Account other = accounts.get(w[1]);
			double sign = cmd.equals("TFR") ? 1 : -1;
			if (amount <= 0 || (sign > 0 ? account.balance < amount : other != null && other.balance < amount)) {
				return "Failed: insufficient balance";
			}
			account.balance -= sign * amount;
			if (other != null) {
				other.balance += sign * amount;
			}
			String type = sign > 0 ? "Credit" : "Debit";
			payments.add(new String[] { mobile, money(amount), money(account.balance), type, w[1],
					sign > 0 ? "Transfer" : "Revert", now, type + " by " + mobile });
			return "Success: " + type + " Rs." + money(amount) + " to " + w[1] + ". Balance Rs." + money(account.balance);
		}
		case "crlist":
		case "dblist": {
			StringBuilder sb = new StringBuilder();
			int n = 0;
			for (String[] p : payments) {
				if (p[0].equals(mobile) && p[3].equals(cmd.equals("crlist") ? "Credit" : "Debit")) {
					sb.append(String.join("*", java.util.Arrays.copyOfRange(p, 1, p.length))).append("<br>");
					n++;
				}
			}
			return n == 0 ? "No entries" : sb + "Total " + n;
		}
		case "com": {
			for (String[] t : transactions) {
				if (t[0].equals(mobile) && t[2].equals(w[1])) {
					String id = String.valueOf(nextId++);
					complaints.put(id, "Open: TxnId " + w[1]);
					return "Complaint registered. Complaint Id " + id + " for TxnId " + w[1];
				}
			}
			return "Error: TxnId " + w[1] + " not found";
		}
		case "comstatus":
			return complaints.containsKey(w[1]) ? "Complaint " + w[1] + " " + complaints.get(w[1])
					: "Error: Complaint " + w[1] + " not found";
		case "RegAc": {
			if (w.length != 4 || accounts.containsKey(w[2])) {
				return "Error: RegAc <username> <new mobile number> <pin>";
			}
			Account user = add(w[2], String.format("%04d", new Random().nextInt(10000)), 0, null);
			return "User " + w[1] + " created: Mob " + user.mobile + " PIN " + user.pin;
		}
		default:
			return "Error: unknown command " + cmd;
		}
	}

	private static String money(double value) {
		return String.format(java.util.Locale.US, "%.2f", value);
	}
}
