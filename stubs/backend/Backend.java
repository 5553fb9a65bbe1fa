package backend;

// Stands in for the merchant backend (http://HOST:8092/Vpm/), the merchant's own server, which can't be had.
// A small working replacement on the JDK's HTTP server: state in memory, start data from backend-data.txt.

import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class Backend {

	private static final String[] SEEDS = { "dynamicode", "KEY_PLACEHOLDER", "YOUR_KEY_SEED", "placeholder-key-seed" };
	private static final Set<String> PLACEHOLDER_REPLIES = Set.of("P77023", "P77024", "199031", "199032", "199033", "199034", "199038");
	private static final Set<String> YOUR_KEY_REPLIES = Set.of("P77025", "P77022", "199036", "199037", "1990052", "199053", "199035", "199039");
	private static final Set<String> PIC_TYPES = Set.of("MYPIC", "IDPIC", "IDPIC2", "CARDPIC");
	private static final String MISSING = "请求xml报文参数缺失";

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> settings = new HashMap<>();
	private final Map<String, String> terminals = new LinkedHashMap<>();
	private final Map<String, Merchant> merchants = new LinkedHashMap<>();
	private final Map<String, Card> cards = new LinkedHashMap<>();
	private final Map<String, List<String[]>> tables = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> resetAllowed = new HashSet<>();
	private final Map<String, Picture> pictures = new HashMap<>();
	private final List<Txn> txns = new ArrayList<>();
	private long logSeq;

	private static final class Merchant {
		String phone, password, status, termNo;
		long balance;
		final Map<String, String> info = new LinkedHashMap<>();
	}

	private static final class Card {
		String pan, pin, holder;
		long balance;
	}

	private static final class Picture {
		String owner;
		byte[] data;
	}

	private static final class Txn {
		String logNo, code, phone, pan, target;
		long amount, fee;
		Date time;
		boolean receiptSent;
	}

	private static final class Refusal extends Exception {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A compact reply: flat elements, or a LIST of ITEMs; empty values are left out. */
	private static final class Reply {
		private final StringBuilder body = new StringBuilder();

		Reply(String code) {
			put("RSPCOD", code);
		}

		Reply put(String name, Object value) {
			String v = value == null ? "" : value.toString().replace('&', '＆').replace('<', '＜');
			if (!v.isEmpty()) {
				body.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
			}
			return this;
		}

		Reply list(List<Map<String, String>> items) {
			if (!items.isEmpty()) {
				body.append("<LIST>");
				for (Map<String, String> item : items) {
					body.append("<ITEM>");
					item.forEach(this::put);
					body.append("</ITEM>");
				}
				body.append("</LIST>");
			}
			return this;
		}

		String xml() {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><EPOSPROTOCOL>" + body + "</EPOSPROTOCOL>";
		}
	}

	private Backend(int port) throws IOException {
		load();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to phone for TYPE type ("100001" register, "100002" forget), or null. */
	public synchronized String smsCode(String phone, String type) {
		return smsCodes.get(phone + "/" + type);
	}

	private void load() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Backend.class.getResourceAsStream("/backend/backend-data.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				switch (f[0]) {
				case "setting":
					settings.put(f[1], f[2]);
					break;
				case "terminal":
					terminals.put(f[1], f[2]);
					break;
				case "merchant":
					Merchant m = new Merchant();
					m.phone = f[1];
					m.password = f[2];
					m.status = f[3];
					m.termNo = f[4];
					m.balance = Long.parseLong(f[5]);
					for (int i = 6; i < f.length; i++) {
						int eq = f[i].indexOf('=');
						m.info.put(f[i].substring(0, eq), f[i].substring(eq + 1));
					}
					merchants.put(m.phone, m);
					break;
				case "card":
					Card c = new Card();
					c.pan = f[1];
					c.pin = f[2];
					c.balance = Long.parseLong(f[3]);
					c.holder = f[4];
					cards.put(c.pan, c);
					break;
				default:
					tables.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
				}
			}
		}
	}

	private List<String[]> table(String name) {
		return tables.getOrDefault(name, List.of());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.startsWith("/Vpm/") ? path.substring(5) : "";
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/Vpm/";
			boolean post = "POST".equals(ex.getRequestMethod());
			if (post && (name.endsWith(".tranm") || name.endsWith(".tranp"))) {
				transaction(ex, name, base);
			} else if (!post && name.endsWith(".tran")) {
				String html = page(name.substring(0, name.length() - 5), query(ex.getRequestURI().getRawQuery()), base);
				send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? "<html><body>404</body></html>" : html);
			} else if (!post && name.startsWith("pic/") && pictures.containsKey(name.substring(4))) {
				byte[] data = pictures.get(name.substring(4)).data;
				send(ex, 200, data.length > 0 && data[0] == (byte) 0x89 ? "image/png" : "image/jpeg", data);
			} else if (!post && name.equals("terminal.png")) {
				try (InputStream in = Backend.class.getResourceAsStream("/backend/terminal.png")) {
					send(ex, 200, "image/png", in.readAllBytes());
				}
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error");
		} finally {
			ex.close();
		}
	}

	private void transaction(HttpExchange ex, String name, String base) throws IOException {
		String code = name.substring(0, name.length() - 6);
		String seed = name.endsWith(".tranp") ? SEEDS[3]
				: PLACEHOLDER_REPLIES.contains(code) ? SEEDS[1] : YOUR_KEY_REPLIES.contains(code) ? SEEDS[2] : SEEDS[0];
		Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Reply reply;
		try {
			reply = answer(code, request(form.get("requestParam")), base);
		} catch (Refusal r) {
			reply = new Reply(r.code).put("RSPMSG", r.getMessage());
		}
		if (reply == null) {
			send(ex, 404, "text/plain", "not found");
		} else {
			send(ex, 200, "text/plain; charset=UTF-8", CryptoUtil.encrypt(reply.xml(), DigestUtil.digest(seed)));
		}
	}

	/** Decrypts with the first seed that gives XML, parses it by qName and checks PACKAGEMAC. */
	private static Map<String, String> request(String cipherText) throws Refusal {
		for (String seed : SEEDS) {
			String text = cipherText == null ? null : CryptoUtil.decrypt(cipherText, DigestUtil.digest(seed));
			if ("error".equals(text)) {
				throw new Refusal("200001", MISSING);
			}
			Map<String, String> fields = text == null ? null : parse(text);
			if (fields != null) {
				int start = text.indexOf("<PACKAGEMAC>");
				int end = text.indexOf("</PACKAGEMAC>");
				if (start < 0 || end < start || !DigestUtil.digest(text.substring(0, start) + text.substring(end + 13))
						.equals(fields.get("PACKAGEMAC"))) {
					throw new Refusal("100001", "请求xml报文mac验证错误");
				}
				return fields;
			}
		}
		throw new Refusal("000001", "请求xml报文解析错误");
	}

	private static Map<String, String> parse(String xml) {
		Map<String, String> fields = new LinkedHashMap<>();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
				private int depth;
				private final StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					depth++;
					text.setLength(0);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (depth-- == 2) {
						fields.put(qName, text.toString());
					}
				}
			});
			return fields;
		} catch (Exception e) {
			return null;
		}
	}

	private Reply answer(String code, Map<String, String> q, String base) throws Refusal {
		switch (code) {
		case "199018":
			return sendSmsCode(q);
		case "199019":
			return checkSmsCode(q);
		case "199001":
			return register(q);
		case "199002":
			return login(q);
		case "199004":
			return resetPassword(q);
		case "199005":
			return changePassword(q);
		case "199009":
			return version(q, base);
		case "199020":
			return signIn(q);
		case "199022":
			return merchantInfo(q);
		case "199026":
			return merchantBalance(q);
		case "199030":
			return upload(q, base);
		case "199031":
			return new Reply("00").list(items(table("province"), r -> true, "AREACOD", 0, "AREANAM", 1));
		case "199032":
			String province = need(q, "PROCOD");
			return new Reply("00").list(items(table("city"), r -> r[0].equals(province), "AREACOD", 1, "AREANAM", 2));
		case "199033":
			String city = need(q, "AREACOD");
			return new Reply("00").list(items(table("bank"), r -> r[0].equals(city),
					"BANKNAM", 2, "BANKCOD", 1, "BANKNO", 3, "SHOWBANKNAME", 4));
		case "199034":
			merchant(q, "PHONENUMBER");
			List<Map<String, String>> models = items(table("model"), r -> true, "TRMMODNO", 0, "TXNCD", 1);
			models.forEach(m -> m.put("PICTURE", base + "terminal.png"));
			return new Reply("00").list(models);
		case "199035":
			return dayBook(q);
		case "199036":
			return receipt(q);
		case "199037":
			return sendReceipt(q);
		case "199038":
			merchant(q, "PHONENUMBER");
			return new Reply("00").list(items(table("rate"), r -> true, "IDFID", 0, "RATENAM", 1));
		case "199039":
			return history(q);
		case "199040":
			return withdraw(q);
		case "199041":
			Merchant author = merchant(q, "PHONENUMBER");
			System.out.println("FEEDBACK from " + author.phone + ": " + need(q, "CONTENT"));
			return new Reply("00");
		case "P77022":
			return submitPictures(q);
		case "P77023":
			return realNameInfo(q);
		case "P77024":
			String type = terminals.get(need(q, "TermId"));
			if (type == null) {
				throw new Refusal("000003", "无效终端");
			}
			return new Reply("00").put("TERMTYPE", type);
		case "P77025":
			return submitInfo(q);
		case "1990052":
		case "199053":
		case "199071":
		case "199007":
		case "708101":
		case "708102":
		case "708103":
			return card(code, q);
		default:
			return null;
		}
	}

	/** Items from a data table: pairs of (item name, column). */
	private static List<Map<String, String>> items(List<String[]> rows, Predicate<String[]> filter, Object... columns) {
		List<Map<String, String>> items = new ArrayList<>();
		for (String[] row : rows) {
			if (filter.test(row)) {
				Map<String, String> item = new LinkedHashMap<>();
				for (int i = 0; i < columns.length; i += 2) {
					item.put((String) columns[i], row[(Integer) columns[i + 1]]);
				}
				items.add(item);
			}
		}
		return items;
	}

	private static String need(Map<String, String> q, String name) throws Refusal {
		String value = q.get(name);
		if (value == null || value.trim().isEmpty()) {
			throw new Refusal("200001", MISSING);
		}
		return value.trim();
	}

	private Merchant merchant(Map<String, String> q, String field) throws Refusal {
		Merchant m = merchants.get(need(q, field));
		if (m == null) {
			throw new Refusal("000002", "用户登录用户名不存在");
		}
		return m;
	}

	// ---- accounts

	private Reply sendSmsCode(Map<String, String> q) throws Refusal {
		String phone = need(q, "PHONENUMBER");
		String type = need(q, "TYPE");
		if (type.equals("100001") && merchants.containsKey(phone)) {
			throw new Refusal("900002", "该手机号已注册");
		} else if (type.equals("100002")) {
			merchant(q, "PHONENUMBER");
		} else if (!type.equals("100001")) {
			throw new Refusal("200001", MISSING);
		}
		String smsCode = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone + "/" + type, smsCode);
		String to = q.getOrDefault("TOPHONENUMBER", "").isEmpty() ? phone : q.get("TOPHONENUMBER");
		System.out.println("SMS to " + to + ": 您的验证码是" + smsCode + "，请勿告诉他人。");
		return new Reply("00");
	}

	private Reply checkSmsCode(Map<String, String> q) throws Refusal {
		String phone = need(q, "PHONENUMBER");
		String type = need(q, "TYPE");
		if (!need(q, "MSGCODE").equals(smsCodes.get(phone + "/" + type))) {
			throw new Refusal("200002", "验证码错误");
		}
		if (type.equals("100002")) {
			resetAllowed.add(phone);
		}
		return new Reply("00");
	}

	private Reply register(Map<String, String> q) throws Refusal {
		String phone = need(q, "PHONENUMBER");
		if (!need(q, "MSGCODE").equals(smsCodes.get(phone + "/100001"))) {
			throw new Refusal("200002", "验证码错误");
		}
		if (merchants.containsKey(phone)) {
			throw new Refusal("900002", "该手机号已注册");
		}
		if (!need(q, "PASSWORD").equals(need(q, "CPASSWORD"))) {
			throw new Refusal("900003", "两次输入的密码不一致");
		}
		Merchant m = new Merchant();
		m.phone = phone;
		m.password = q.get("PASSWORD");
		m.status = "6";
		m.termNo = "";
		merchants.put(phone, m);
		smsCodes.remove(phone + "/100001");
		return new Reply("00");
	}

	private Reply login(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		if (!m.password.equals(q.get("PASSWORD"))) {
			throw new Refusal("100002", "用户密码错误");
		}
		return new Reply("00").put("TERMTYPE", terminals.get(m.termNo)).put("TERMNO", m.termNo).put("STATUS", m.status);
	}

	private Reply resetPassword(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		String password = need(q, "PASSWORD");
		if (!resetAllowed.remove(m.phone)) {
			throw new Refusal("200002", "请先验证短信验证码");
		}
		m.password = password;
		return new Reply("00");
	}

	private Reply changePassword(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		String password = need(q, "NEWPASSWORD");
		if (!m.password.equals(q.get("OLDPASSWORD"))) {
			throw new Refusal("100002", "用户密码错误");
		}
		m.password = password;
		return new Reply("00");
	}

	private Reply version(Map<String, String> q, String base) throws Refusal {
		String latest = settings.get("version");
		String[] have = need(q, "VERSION").split("\\.");
		String[] want = latest.split("\\.");
		int cmp = 0;
		for (int i = 0; cmp == 0 && i < Math.max(have.length, want.length); i++) {
			cmp = Integer.compare(i < have.length ? number(have[i]) : 0, i < want.length ? number(want[i]) : 0);
		}
		return new Reply("00").put("VERSION", latest).put("UPDATEURL", base + "199009.tran").put("NEEDUPDATE", cmp < 0 ? "1" : "0");
	}

	private static int number(String s) {
		String digits = s.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** Device sign-in: fresh keys for the reader; PINKEY carries its check value. */
	private Reply signIn(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		if (m.termNo.isEmpty()) {
			throw new Refusal("000003", "无效终端");
		}
		String[] keys = { randomHex(16), randomHex(16), randomHex(16) };
		System.out.println("SIGN-IN " + m.phone + " reader " + need(q, "TERMINALNUMBER"));
		return new Reply("00").put("PINKEY", keys[0] + checkValue(keys[0])).put("MACKEY", keys[1]).put("TDKEY", keys[2]);
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	/** First 4 bytes of the double-length DES key's encryption of 8 zero bytes. */
	private static String checkValue(String key) {
		try {
			byte[] k = new byte[24];
			for (int i = 0; i < 16; i++) {
				k[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
			}
			System.arraycopy(k, 0, k, 16, 8);
			Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return hex(des.doFinal(new byte[8])).substring(0, 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- merchant and real-name data

	private Reply merchantInfo(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		return new Reply("00").put("MERNAM", m.info.get("MERCNAM")).put("ACTNO", m.info.get("ACTNO"))
				.put("ACTNAM", m.info.get("ACTNAM")).put("OPNBNK", m.info.get("OPNBNK")).put("STATUS", m.status);
	}

	private Reply merchantBalance(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		return new Reply("00").put("CASHBAL", yuan(m.balance)).put("CASHACBAL", yuan(m.balance))
				.put("ACTNO", m.info.get("ACTNO")).put("ACSTATUS", "0");
	}

	private Reply realNameInfo(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		Reply reply = new Reply("00").put("STATUS", m.status).put("TERMNO", m.termNo);
		m.info.forEach(reply::put);
		return reply;
	}

	private Reply submitInfo(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		String[] names = { "USERNAME", "IDNUMBER", "MERNAME", "SCOBUS", "MERADDRESS", "BANKUSERNAME", "BANKAREA", "BIGBANKCOD",
				"BIGBANKNAM", "BANKNAM", "BANKACCOUNT", "TERMID", "BANKNO" };
		for (String name : names) {
			need(q, name);
		}
		if (!Set.of("3", "6", "7").contains(m.status)) {
			throw new Refusal("900004", "当前认证状态不能修改资料");
		}
		String termNo = q.get("TERMID").trim();
		String type = terminals.get(termNo);
		if (type == null) {
			throw new Refusal("000003", "无效终端");
		}
		for (Merchant other : merchants.values()) {
			if (other != m && other.termNo.equals(termNo)) {
				throw new Refusal("000003", "该终端已被其他商户绑定");
			}
		}
		String[] city = table("city").stream().filter(r -> r[1].equals(q.get("BANKAREA").trim())).findFirst().orElse(null);
		m.info.put("MERCNAM", q.get("MERNAME").trim());
		m.info.put("ACTNAM", q.get("BANKUSERNAME").trim());
		m.info.put("SCOBUS", q.get("SCOBUS").trim());
		m.info.put("ADDRESS", q.get("MERADDRESS").trim());
		m.info.put("CORPORATEIDENTITY", q.get("IDNUMBER").trim());
		m.info.put("PROCOD", city == null ? "" : city[0]);
		m.info.put("BANKAREA", q.get("BANKAREA").trim());
		m.info.put("BIGBANKCOD", q.get("BIGBANKCOD").trim());
		m.info.put("BIGBANKNAM", q.get("BIGBANKNAM").trim());
		m.info.put("OPNBNK", q.get("BANKNAM").trim());
		m.info.put("ACTNO", q.get("BANKACCOUNT").trim());
		m.info.put("BANKNO", q.get("BANKNO").trim());
		m.termNo = termNo;
		m.status = "7";
		return new Reply("00").put("TERMTYPE", type);
	}

	private Reply upload(Map<String, String> q, String base) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		String type = need(q, "PICTYPE");
		Picture p = new Picture();
		try {
			p.data = Base64.getMimeDecoder().decode(need(q, "PICDATA"));
		} catch (IllegalArgumentException e) {
			p.data = new byte[0];
		}
		if (!PIC_TYPES.contains(type) || p.data.length == 0) {
			throw new Refusal("200001", MISSING);
		}
		p.owner = m.phone;
		String id = m.phone + "-" + type + "-" + (pictures.size() + 1) + (p.data[0] == (byte) 0x89 ? ".png" : ".jpg");
		pictures.put(id, p);
		return new Reply("00").put("PICURL", base + "pic/" + id);
	}

	private Reply submitPictures(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		if (!m.status.equals("7")) {
			throw new Refusal("900004", "请先提交商户资料");
		}
		for (String name : new String[] { "CARDPIC", "MYPIC", "IDPICURL", "CARDPIC2" }) {
			String url = need(q, name);
			Picture p = pictures.get(url.substring(url.lastIndexOf('/') + 1));
			if (!url.contains("/pic/") || p == null || !p.owner.equals(m.phone)) {
				throw new Refusal("200001", "图片未上传，请重新上传");
			}
		}
		m.status = "5";
		return new Reply("00");
	}

	// ---- card transactions

	private Reply card(String code, Map<String, String> q) throws Refusal {
		boolean b = code.startsWith("708");
		boolean sale = code.equals("1990052") || code.equals("199053");
		boolean balance = code.equals("199071") || code.equals("199007");
		Merchant m = merchant(q, b ? "SELLTEL_B" : "PHONENUMBER");
		if (m.termNo.isEmpty()) {
			throw new Refusal("000003", "无效终端");
		}
		Card c = cards.get(pan(need(q, b ? "Track2_B" : "TRACK")));
		if (c == null) {
			throw new Refusal("000004", "无此卡，请核对卡信息后重新输入");
		}
		if (!c.pin.equals(pin(need(q, b ? "CRDNOJLN_B" : "TPINBLK")))) {
			throw new Refusal("55", "密码错误");
		}
		Txn t = new Txn();
		t.code = code;
		t.phone = m.phone;
		t.pan = c.pan;
		if (!balance) {
			t.amount = cents(need(q, b ? "TXNAMT_B" : "CTXNAT"));
			t.target = b ? need(q, code.equals("708103") ? "phoneNumber_B" : "CRDNO1_B") : null;
			if (b && !code.equals("708103") && !t.target.matches("\\d{13,19}")) {
				throw new Refusal("14", "无效卡号，请核对收款卡号");
			}
			if (sale) {
				need(q, "ELESIGNA");
				t.fee = fee(q.get("IDFID"), t.amount);
			}
			if (c.balance < t.amount) {
				throw new Refusal("51", "余额不足");
			}
			c.balance -= t.amount;
			m.balance += sale ? t.amount - t.fee : 0;
			Card to = t.target == null || code.equals("708103") ? null : cards.get(t.target);
			if (to != null) {
				to.balance += t.amount;
			}
		}
		record(t);
		return new Reply("00").put("BALINF", balance ? String.valueOf(c.balance) : null).put("LOGNO", t.logNo);
	}

	/** The PAN: the leading digits of the track, after decoding hex of track text. */
	private static String pan(String track) {
		if (track.length() % 2 == 0 && track.matches("[0-9A-Fa-f]+")) {
			StringBuilder ascii = new StringBuilder();
			for (int i = 0; i < track.length(); i += 2) {
				ascii.append((char) Integer.parseInt(track.substring(i, i + 2), 16));
			}
			if (ascii.indexOf("=") >= 0 && ascii.chars().allMatch(ch -> ch >= 0x20 && ch < 0x7f)) {
				track = ascii.toString();
			}
		}
		int end = 0;
		while (end < track.length() && Character.isDigit(track.charAt(end))) {
			end++;
		}
		return track.substring(0, end);
	}

	/** The PIN: the cipher text of the app, or else the reader's clear block "0N" + digits + "F" padding. */
	private static String pin(String value) {
		String pin = CryptoUtil.decrypt(value, DigestUtil.digest("dynamicode"));
		if (pin == null && value.matches("0[0-9A-Fa-f]{15}")) {
			int length = Integer.parseInt(value.substring(1, 2), 16);
			pin = length <= 14 ? value.substring(2, 2 + length) : null;
		}
		return pin;
	}

	private static long cents(String amount) throws Refusal {
		long cents = amount.matches("\\d{1,15}") ? Long.parseLong(amount) : 0;
		if (cents <= 0) {
			throw new Refusal("13", "交易金额无效");
		}
		return cents;
	}

	private long fee(String rateId, long amount) {
		for (String[] rate : table("rate")) {
			if (rate[0].equals(rateId)) {
				long fee = new BigDecimal(amount).multiply(new BigDecimal(rate[2])).divide(new BigDecimal(100), 0, RoundingMode.HALF_UP)
						.longValue();
				long cap = Long.parseLong(rate[3]);
				return cap > 0 ? Math.min(fee, cap) : fee;
			}
		}
		return 0;
	}

	private void record(Txn t) {
		t.time = new Date();
		t.logNo = new SimpleDateFormat("yyyyMMdd").format(t.time) + String.format("%06d", ++logSeq);
		txns.add(t);
	}

	private static String yuan(long cents) {
		return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "." + String.format("%02d", Math.abs(cents) % 100);
	}

	private static String stamp(Date time) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(time);
	}

	// ---- records

	private Reply dayBook(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		List<Map<String, String>> items = new ArrayList<>();
		for (Txn t : txns) {
			if (t.phone.equals(m.phone) && (t.code.equals("1990052") || t.code.equals("199053")) && stamp(t.time).startsWith(today)) {
				Map<String, String> item = new LinkedHashMap<>();
				item.put("SYSDAT", stamp(t.time));
				item.put("CRDNO", t.pan);
				item.put("TXNAMT", String.format("%012d", t.amount));
				item.put("TXNCD", "0200000000");
				item.put("TXNSTS", "S");
				item.put("LOGNO", t.logNo);
				item.put("GETFLAG", t.receiptSent ? "1" : "0");
				items.add(item);
			}
		}
		return new Reply("00").list(items);
	}

	private Txn txn(Map<String, String> q) throws Refusal {
		String logNo = need(q, "LOGNO");
		for (Txn t : txns) {
			if (t.logNo.equals(logNo)) {
				return t;
			}
		}
		throw new Refusal("080000", "查询原交易流水失败");
	}

	private static String kind(String code) {
		switch (code) {
		case "1990052":
		case "199053":
			return "消费";
		case "199071":
		case "199007":
			return "余额查询";
		case "708101":
			return "转账";
		case "708102":
			return "信用卡还款";
		case "708103":
			return "手机充值";
		default:
			return "提现";
		}
	}

	private Reply receipt(Map<String, String> q) throws Refusal {
		Txn t = txn(q);
		Merchant m = merchants.get(t.phone);
		return new Reply("00").put("MERCNAM", m.info.get("MERCNAM")).put("MERCID", m.info.get("MERCID")).put("TXNTYP", kind(t.code))
				.put("TXNDATE", stamp(t.time)).put("TXNAMT", String.format("%012d", t.amount));
	}

	private Reply sendReceipt(Map<String, String> q) throws Refusal {
		String phone = need(q, "PHONENUMBER");
		Txn t = txn(q);
		Merchant m = merchants.get(t.phone);
		String pan = t.pan.length() > 8 ? t.pan.substring(0, 4) + "****" + t.pan.substring(t.pan.length() - 4) : t.pan;
		Card c = cards.get(t.pan);
		System.out.println("SMS to " + phone + ": 【电子签购单】" + (c == null ? "" : c.holder + "，") + "商户" + m.info.getOrDefault("MERCNAM", m.phone) + "，" + kind(t.code)
				+ "，卡号" + pan + "，金额" + yuan(t.amount) + "元，时间" + stamp(t.time) + "，流水号" + t.logNo + "。");
		t.receiptSent = true;
		return new Reply("00");
	}

	private Reply history(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		String typeText = need(q, "TYPE");
		int type = typeText.matches("[1-4]") ? Integer.parseInt(typeText) : 0;
		if (type == 0) {
			throw new Refusal("200001", MISSING);
		}
		String code = new String[] { "199040", "708102", "708103", "708101" }[type - 1];
		List<Map<String, String>> items = new ArrayList<>();
		for (Txn t : txns) {
			if (t.phone.equals(m.phone) && t.code.equals(code)) {
				Map<String, String> item = new LinkedHashMap<>();
				if (type == 1) {
					item.put("CREATEDATETIME", stamp(t.time));
					item.put("PAYAMT", yuan(t.amount));
					item.put("FEEAMT", t.fee == 0 ? "0" : yuan(t.fee));
				} else {
					item.put("SYSDAT", stamp(t.time));
					item.put("CRDNO", t.target);
					item.put("ACTUALAMT", yuan(t.amount));
					item.put("TXNSTS", "S");
				}
				items.add(item);
			}
		}
		return new Reply("00").list(items);
	}

	private Reply withdraw(Map<String, String> q) throws Refusal {
		Merchant m = merchant(q, "PHONENUMBER");
		long amount = cents(need(q, "TXNAMT"));
		String type = need(q, "TYPE");
		if (!type.equals("0") && !type.equals("1")) {
			throw new Refusal("200001", MISSING);
		}
		if (m.info.getOrDefault("ACTNO", "").isEmpty()) {
			throw new Refusal("900005", "请先实名认证");
		}
		Txn t = new Txn();
		t.code = "199040";
		t.phone = m.phone;
		t.pan = m.info.get("ACTNO");
		t.amount = amount;
		t.fee = type.equals("1") ? Long.parseLong(settings.get("fastfee")) : 0;
		if (m.balance < amount + t.fee) {
			throw new Refusal("51", "余额不足");
		}
		m.balance -= amount + t.fee;
		record(t);
		return new Reply("00").put("FEEAMT", t.fee == 0 ? "0" : yuan(t.fee)).put("CASHACBAL", yuan(m.balance)).put("LOGNO", t.logNo);
	}

	// ---- pages

	private String page(String code, Map<String, String> q, String base) {
		StringBuilder body = new StringBuilder();
		String title = null;
		if (code.equals("199023")) {
			title = "公告";
			for (String[] b : table("bulletin")) {
				body.append("<h4>").append(html(b[1])).append("</h4><p>").append(html(b[0])).append("</p><p>").append(html(b[2])).append("</p>");
			}
		} else if (code.equals("199009")) {
			title = "版本更新";
			body.append("<p>最新版本：").append(html(settings.get("version"))).append("</p>");
		} else {
			for (String[] p : table("page")) {
				if (p[0].equals(code)) {
					title = p[1];
					for (int i = 2; i < p.length; i++) {
						body.append("<p>").append(html(p[i])).append("</p>");
					}
				}
			}
			Merchant m = merchants.get(q.getOrDefault("PHONENUMBER", q.getOrDefault("phoneNumber", "")));
			if (title != null && m != null) {
				body.append("<p>商户：").append(html(m.info.getOrDefault("MERCNAM", ""))).append("（").append(m.phone).append("）</p>");
			}
		}
		return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + html(title) + "</title></head><body><h3>"
				+ html(title) + "</h3>" + body + "</body></html>";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- HTTP

	private static Map<String, String> query(String text) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}
}
