/*
 * Part of the stand-in for the app's attendance backend (RequestUrl.API, "https://attendance.example"),
 * which can't be had: the backend's data, kept in memory and seeded from stubs/attendance-seed.json
 * (companies, departments, employees, accounts, machines, shifts, clock records, notices, groups,
 * friends, the app's current version). Everything the endpoints change is changed here.
 */
package attendance.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class State {
	public static final String SEED_FILE = "stubs/attendance-seed.json";

	static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");
	static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

	static class Company {
		String key, code, name, adminPassword;
		LocalDate recordsSince;
	}

	static class Dept {
		String key, companyKey, name;
	}

	/** A shift class: one part (single shift) or two parts (double shift). */
	static class WorkClass {
		String key, name;
		List<Part> parts = new ArrayList<Part>();
	}

	/** One part of a shift class, with its times of day. */
	static class Part {
		String pk, workTimeKey, className;
		LocalTime begin, end, beforeBegin, afterBegin, beforeEnd, afterEnd;
		int bufferMinutes;
	}

	static class Employee {
		String key, companyKey, deptKey, employeeId, name, sex, birth, mobile, mail, rfid, dutyDate;
		int leaderFlag;
		String workClassKey;
		/** pk of the account this employee belongs to, "" when none. */
		String userPk = "";
		/** Path of the uploaded avatar, "" when none. */
		String picture = "";
	}

	static class Account {
		String pk, userId, userName, password, mobile, email, chatUserId, chatUserPassword, createTime;
		boolean needAdminPassword;
		/** The employee the account chose among several (code 5/6), "" when not chosen. */
		String chosenEmployeeKey = "";
		String token = "", clientId = "";
		int pushState = 1;
	}

	static class Machine {
		String machineId, companyKey, wifiName, mac, posX, posY, distance, createTime;
	}

	static class ClockRecord {
		String pk, employeeKey, workClassKey, workTimeKey, machineKey, posX, posY, clockMethod;
		int clockState, workState;
		LocalDateTime clockTime, lastmodTime;
	}

	static class Notice {
		String pk, companyKey, title, summary, content, lastmodTime;
	}

	static class Group {
		String groupId, name, type, companyKey, owner, createDate;
		boolean isPublic;
		/** When it was created here (ms), 0 for seeded groups. */
		long createdMillis;
		/** chatUserIds, the owner included. */
		List<String> members = new ArrayList<String>();
	}


	static class Image {
		byte[] data;
		String contentType;
	}

	static class WifiScan {
		String employeeKey, companyKey, time;
		List<Map<String, Object>> entries;
	}

	String versionNumber, versionUrl;
	boolean versionForce;

	final List<Company> companies = new ArrayList<Company>();
	final List<Dept> depts = new ArrayList<Dept>();
	final List<WorkClass> workClasses = new ArrayList<WorkClass>();
	final List<Machine> machines = new ArrayList<Machine>();
	final List<Employee> employees = new ArrayList<Employee>();
	final List<Account> accounts = new ArrayList<Account>();
	final List<ClockRecord> records = new ArrayList<ClockRecord>();
	final List<Notice> notices = new ArrayList<Notice>();
	final List<Group> groups = new ArrayList<Group>();
	/** Friend pairs as account pks, both directions stored. */
	final List<String[]> friends = new ArrayList<String[]>();
	/** Friend requests not yet verified: {from pk, to pk}. */
	final List<String[]> friendRequests = new ArrayList<String[]>();
	/** Images uploaded at runtime, by their path. */
	final Map<String, Image> images = new HashMap<String, Image>();
	/** The last verification code sent to each phone or mail target. */
	final Map<String, String> codes = new HashMap<String, String>();
	/** The last new password sent to each phone or mail target (forgotten password). */
	final Map<String, String> sentPasswords = new HashMap<String, String>();
	/** The last Wi-Fi list uploaded for each employee. */
	final Map<String, WifiScan> wifiScans = new LinkedHashMap<String, WifiScan>();

	private int nextId = 1;

	/** A new key with the given prefix, unique in this state. */
	String newId(String prefix) {
		return prefix + (nextId++);
	}

	// ---------------------------------------------------------------- seed

	static State load() throws IOException {
		State s = new State();
		s.read(readSeed());
		return s;
	}

	/** The seed from stubs/ under the working folder, else from the class path beside this class. */
	private static String readSeed() throws IOException {
		File f = new File(SEED_FILE);
		InputStream in;
		if (f.isFile()) {
			in = new FileInputStream(f);
		} else {
			in = State.class.getResourceAsStream("attendance-seed.json");
			if (in == null) {
				throw new IOException("找不到种子数据 " + f.getAbsolutePath());
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	@SuppressWarnings("unchecked")
	private void read(String text) {
		Map<String, Object> seed = (Map<String, Object>) Json.read(text);
		LocalDate today = LocalDate.now();
		Map<String, Object> v = (Map<String, Object>) seed.get("version");
		versionNumber = Json.str(v, "softwareNumber");
		versionUrl = Json.str(v, "softwareUrl");
		versionForce = Boolean.TRUE.equals(v.get("isForce"));
		for (Map<String, Object> o : Json.list(seed, "companies")) {
			Company c = new Company();
			c.key = Json.str(o, "companyKey");
			c.code = Json.str(o, "companyCode");
			c.name = Json.str(o, "companyName");
			c.adminPassword = Json.str(o, "adminPassword");
			c.recordsSince = today.minusDays(Json.num(o, "recordsSinceDaysAgo"));
			companies.add(c);
		}
		for (Map<String, Object> o : Json.list(seed, "departments")) {
			Dept d = new Dept();
			d.key = Json.str(o, "deptKey");
			d.companyKey = Json.str(o, "companyKey");
			d.name = Json.str(o, "deptName");
			depts.add(d);
		}
		for (Map<String, Object> o : Json.list(seed, "workClasses")) {
			WorkClass w = new WorkClass();
			w.key = Json.str(o, "workClassKey");
			w.name = Json.str(o, "className");
			for (Map<String, Object> p : Json.list(o, "parts")) {
				Part part = new Part();
				part.pk = Json.str(p, "pk");
				part.workTimeKey = Json.str(p, "workTimeKey");
				part.className = Json.str(p, "className");
				part.begin = LocalTime.parse(Json.str(p, "beginTime"));
				part.end = LocalTime.parse(Json.str(p, "endTime"));
				part.beforeBegin = LocalTime.parse(Json.str(p, "beforeBeginTime"));
				part.afterBegin = LocalTime.parse(Json.str(p, "afterBeginTime"));
				part.beforeEnd = LocalTime.parse(Json.str(p, "beforeEndTime"));
				part.afterEnd = LocalTime.parse(Json.str(p, "afterEndTime"));
				part.bufferMinutes = Json.num(p, "bufferMinutes");
				w.parts.add(part);
			}
			workClasses.add(w);
		}
		for (Map<String, Object> o : Json.list(seed, "machines")) {
			Machine m = new Machine();
			m.machineId = Json.str(o, "machineId");
			m.companyKey = Json.str(o, "companyKey");
			m.wifiName = Json.str(o, "machineWifiName");
			m.mac = Json.str(o, "machineMac");
			m.posX = Json.str(o, "posX");
			m.posY = Json.str(o, "posY");
			m.distance = Json.str(o, "machineDistance");
			m.createTime = today.minusYears(1).atTime(9, 0).format(DATETIME);
			machines.add(m);
		}
		for (Map<String, Object> o : Json.list(seed, "accounts")) {
			Account a = new Account();
			a.pk = Json.str(o, "pk");
			a.userId = Json.str(o, "userId");
			a.userName = Json.str(o, "userName");
			a.password = Json.str(o, "password");
			a.mobile = Json.str(o, "userMobile");
			a.email = Json.str(o, "userEmail");
			a.chatUserId = Json.str(o, "chatUserId");
			a.chatUserPassword = Json.str(o, "chatUserPassword");
			a.createTime = Json.str(o, "createTime");
			a.needAdminPassword = Boolean.TRUE.equals(o.get("needAdminPassword"));
			accounts.add(a);
		}
		for (Map<String, Object> o : Json.list(seed, "employees")) {
			Employee e = new Employee();
			e.key = Json.str(o, "employeeKey");
			e.companyKey = Json.str(o, "companyKey");
			e.deptKey = Json.str(o, "deptKey");
			e.employeeId = Json.str(o, "employeeId");
			e.name = Json.str(o, "employeeName");
			e.sex = Json.str(o, "employeeSex");
			e.birth = Json.str(o, "employeeBirth");
			e.mobile = Json.str(o, "employeeMobileNo");
			e.mail = Json.str(o, "employeeMail");
			e.rfid = Json.str(o, "employeeRfidNo");
			e.dutyDate = Json.str(o, "employeeDutyDate");
			e.leaderFlag = Json.num(o, "leaderFlag");
			e.workClassKey = Json.str(o, "workClassKey");
			Account a = accountByName(Json.str(o, "userName"));
			e.userPk = a == null ? "" : a.pk;
			employees.add(e);
		}
		for (Object pair : (List<Object>) seed.get("friends")) {
			List<Object> p = (List<Object>) pair;
			addFriends(accountByName(p.get(0).toString()), accountByName(p.get(1).toString()));
		}
		for (Map<String, Object> o : Json.list(seed, "groups")) {
			Group g = new Group();
			g.groupId = Json.str(o, "groupId");
			g.name = Json.str(o, "groupName");
			g.type = Json.str(o, "groupType");
			g.companyKey = Json.str(o, "companyKey");
			g.owner = Json.str(o, "owner");
			g.isPublic = Boolean.TRUE.equals(o.get("isPublic"));
			g.createDate = Json.str(o, "createDate");
			g.members.addAll(Json.strings(o, "members"));
			groups.add(g);
		}
		for (Map<String, Object> o : Json.list(seed, "notices")) {
			Notice n = new Notice();
			n.pk = Json.str(o, "pk");
			n.companyKey = Json.str(o, "companyKey");
			n.title = Json.str(o, "informationTitle");
			n.summary = Json.str(o, "informationSummary");
			n.content = Json.str(o, "content");
			n.lastmodTime = Json.str(o, "lastmodTime");
			notices.add(n);
		}
		for (Map<String, Object> o : Json.list(seed, "clockRecords")) {
			Employee e = employee(Json.str(o, "employeeKey"));
			WorkClass w = workClass(e.workClassKey);
			Part part = part(w, Json.str(o, "workTimeKey"));
			LocalDateTime time = today.minusDays(Json.num(o, "daysAgo")).atTime(LocalTime.parse(Json.str(o, "time")));
			Machine m = machinesOf(e.companyKey).get(0);
			addRecord(e, w, part, Json.num(o, "clockState"), time, m.mac, "", "");
		}
	}

	// ---------------------------------------------------------------- look-ups

	Company companyOf(String key) {
		for (Company c : companies) {
			if (c.key.equals(key)) {
				return c;
			}
		}
		return null;
	}

	Company companyByCode(String code) {
		for (Company c : companies) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}

	Dept dept(String key) {
		for (Dept d : depts) {
			if (d.key.equals(key)) {
				return d;
			}
		}
		return null;
	}

	List<Dept> deptsOf(String companyKey) {
		List<Dept> out = new ArrayList<Dept>();
		for (Dept d : depts) {
			if (d.companyKey.equals(companyKey)) {
				out.add(d);
			}
		}
		return out;
	}

	WorkClass workClass(String key) {
		for (WorkClass w : workClasses) {
			if (w.key.equals(key)) {
				return w;
			}
		}
		return null;
	}

	/** The part of the class with that workTimeKey or pk, or null. */
	static Part part(WorkClass w, String key) {
		if (w == null || key == null) {
			return null;
		}
		for (Part p : w.parts) {
			if (p.workTimeKey.equals(key) || p.pk.equals(key)) {
				return p;
			}
		}
		return null;
	}

	Employee employee(String key) {
		for (Employee e : employees) {
			if (e.key.equals(key)) {
				return e;
			}
		}
		return null;
	}

	Employee employee(String companyKey, String employeeKey) {
		Employee e = employee(employeeKey);
		return e != null && e.companyKey.equals(companyKey) ? e : null;
	}

	List<Employee> employeesOf(String companyKey, String deptKey) {
		List<Employee> out = new ArrayList<Employee>();
		for (Employee e : employees) {
			if (e.companyKey.equals(companyKey) && (deptKey == null || e.deptKey.equals(deptKey))) {
				out.add(e);
			}
		}
		return out;
	}

	/** The employees that belong to the account, in seed order. */
	List<Employee> employeesOf(Account a) {
		List<Employee> out = new ArrayList<Employee>();
		for (Employee e : employees) {
			if (e.userPk.equals(a.pk)) {
				out.add(e);
			}
		}
		return out;
	}

	/**
	 * The employee the account is logged in as: the chosen one, else its only one; null when it
	 * has none or must still choose among several.
	 */
	Employee currentEmployee(Account a) {
		List<Employee> list = employeesOf(a);
		for (Employee e : list) {
			if (e.key.equals(a.chosenEmployeeKey)) {
				return e;
			}
		}
		return list.size() == 1 ? list.get(0) : null;
	}

	Account account(String pk) {
		for (Account a : accounts) {
			if (a.pk.equals(pk)) {
				return a;
			}
		}
		return null;
	}

	Account accountByName(String userName) {
		for (Account a : accounts) {
			if (a.userName.equals(userName)) {
				return a;
			}
		}
		return null;
	}

	/** The account a login text names: its user name, phone or mail. */
	Account accountByLogin(String login) {
		if (login == null || login.length() == 0) {
			return null;
		}
		for (Account a : accounts) {
			if (a.userName.equals(login) || login.equals(a.mobile) || login.equalsIgnoreCase(a.email)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The account any of the app's ids names: login name, phone, mail, pk, chatUserId or chat
	 * user name (compared without case, as the app upper-cases it).
	 */
	Account accountByAnyId(String id) {
		if (id == null || id.length() == 0) {
			return null;
		}
		Account a = accountByLogin(id);
		if (a != null) {
			return a;
		}
		for (Account b : accounts) {
			if (b.pk.equals(id) || b.chatUserId.equals(id) || chatUserName(b).equalsIgnoreCase(id)) {
				return b;
			}
		}
		return null;
	}

	Account accountByChatId(String chatUserId) {
		for (Account a : accounts) {
			if (a.chatUserId.equals(chatUserId)) {
				return a;
			}
		}
		return null;
	}

	List<Machine> machinesOf(String companyKey) {
		List<Machine> out = new ArrayList<Machine>();
		for (Machine m : machines) {
			if (m.companyKey.equals(companyKey)) {
				out.add(m);
			}
		}
		return out;
	}

	Group group(String groupId) {
		for (Group g : groups) {
			if (g.groupId.equals(groupId)) {
				return g;
			}
		}
		return null;
	}

	Notice notice(String pk) {
		for (Notice n : notices) {
			if (n.pk.equals(pk)) {
				return n;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- changes

	/** A new account with the next user id and chat id. */
	Account newAccount(String userName, String password) {
		int max = 0;
		for (Account a : accounts) {
			max = Math.max(max, Integer.parseInt(a.userId));
		}
		Account a = new Account();
		a.userId = String.valueOf(max + 1);
		a.pk = "U" + String.format("%03d", max + 1);
		a.userName = userName;
		a.password = password;
		a.mobile = "";
		a.email = "";
		a.chatUserId = String.valueOf(20000 + max + 1);
		a.chatUserPassword = "chat" + a.chatUserId;
		a.createTime = LocalDateTime.now().format(DATETIME);
		accounts.add(a);
		return a;
	}

	boolean areFriends(Account a, Account b) {
		for (String[] f : friends) {
			if (f[0].equals(a.pk) && f[1].equals(b.pk)) {
				return true;
			}
		}
		return false;
	}

	void addFriends(Account a, Account b) {
		if (a == null || b == null || a == b || areFriends(a, b)) {
			return;
		}
		friends.add(new String[] { a.pk, b.pk });
		friends.add(new String[] { b.pk, a.pk });
	}

	List<Account> friendsOf(Account a) {
		List<Account> out = new ArrayList<Account>();
		for (String[] f : friends) {
			if (f[0].equals(a.pk)) {
				out.add(account(f[1]));
			}
		}
		return out;
	}

	/**
	 * Stores a punch once: a repeated one (same employee, part, state and clock time) gives back
	 * the stored record. workState is judged here: 1 late, 2 early, else 0.
	 */
	ClockRecord addRecord(Employee e, WorkClass w, Part part, int clockState, LocalDateTime time,
			String machineKey, String posX, String posY) {
		String timeKey = part == null ? "" : part.workTimeKey;
		for (ClockRecord r : records) {
			if (r.employeeKey.equals(e.key) && r.workTimeKey.equals(timeKey) && r.clockState == clockState
					&& r.clockTime.equals(time)) {
				return r;
			}
		}
		ClockRecord r = new ClockRecord();
		r.pk = newId("R");
		r.employeeKey = e.key;
		r.workClassKey = w == null ? "" : w.key;
		r.workTimeKey = timeKey;
		r.clockState = clockState;
		r.clockTime = time;
		r.machineKey = machineKey;
		r.posX = posX;
		r.posY = posY;
		// 1: Wi-Fi (no position sent), 2: GPS.
		r.clockMethod = posX.length() == 0 || isZero(posX) && isZero(posY) ? "1" : "2";
		r.workState = Records.judge(part, clockState, time.toLocalTime());
		r.lastmodTime = LocalDateTime.now().withNano(0);
		records.add(r);
		return r;
	}

	private static boolean isZero(String s) {
		try {
			return Double.parseDouble(s) == 0;
		} catch (NumberFormatException ex) {
			return true;
		}
	}

	// ---------------------------------------------------------------- chat ids

	/** The account's chat user name: Base32 of its user name's bytes, '=' written as '_'. */
	static String chatUserName(Account a) {
		try {
			return base32(a.userName.getBytes("UTF-8")).replace('=', '_');
		} catch (java.io.UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** RFC 4648 Base32 (alphabet A-Z2-7, upper case, '=' padding). */
	static String base32(byte[] data) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
		StringBuilder sb = new StringBuilder();
		int buffer = 0, bits = 0;
		for (byte b : data) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				sb.append(alphabet.charAt((buffer >> (bits - 5)) & 31));
				bits -= 5;
			}
		}
		if (bits > 0) {
			sb.append(alphabet.charAt((buffer << (5 - bits)) & 31));
		}
		while (sb.length() % 8 != 0) {
			sb.append('=');
		}
		return sb.toString();
	}
}
