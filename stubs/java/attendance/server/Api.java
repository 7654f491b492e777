/*
 * Part of the stand-in for the app's attendance backend (RequestUrl.API, "https://attendance.example"),
 * which can't be had: the endpoints the app calls, each answered from the State. Replies carry
 * {"status":{"code":..,"msg":".."},"data":..}; code 0 is success, the other codes are the ones the app
 * acts on (2 admin password needed, 5 several companies at login, 6 several companies after
 * registration) or 1 with the reason.
 */
package attendance.server;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import attendance.server.Records.PartDay;
import attendance.server.State.Account;
import attendance.server.State.ClockRecord;
import attendance.server.State.Company;
import attendance.server.State.Dept;
import attendance.server.State.Employee;
import attendance.server.State.Group;
import attendance.server.State.Image;
import attendance.server.State.Machine;
import attendance.server.State.Notice;
import attendance.server.State.Part;
import attendance.server.State.WifiScan;
import attendance.server.State.WorkClass;

/**
 * Serves each request by locking the shared State in handle and letting route pick a handler:
 * first by path prefix (notice HTML pages, uploaded images, test controls), then by exact endpoint
 * path, with any other path getting code 404 and HTTP status 404. Each handler reads its
 * parameters from the Request, looks up or changes accounts, employees, punches, groups and
 * friends in State, and builds its answer through reply, ok or fail. Those answers are UTF-8 JSON
 * holding a status code and message, plus data only when it is not null. The record endpoints
 * first parse dates or months in either padded or unpadded form, then pass the work to a new
 * Records over the same State. The package-private hook methods take the same lock themselves, so
 * tests can read issued codes, passwords, punches and Wi-Fi scans, or set the version, without
 * sending a request.
 */
class Api {
	/** An answer: HTTP status, content type and body. */
	static class Reply {
		int status = 200;
		String contentType = "application/json; charset=utf-8";
		byte[] body;
		/** The status code inside the JSON, for the log. */
		int code;
	}

	private final State state;
	private final Random random = new Random();

	Api(State state) {
		this.state = state;
	}

	// ---------------------------------------------------------------- hooks for tests, see AttendanceServer

	String lastCode(String target) {
		synchronized (state) {
			return state.codes.get(target);
		}
	}

	String lastPassword(String target) {
		synchronized (state) {
			return state.sentPasswords.get(target);
		}
	}

	void setVersion(String number, String url, boolean force) {
		synchronized (state) {
			state.versionNumber = number;
			state.versionUrl = url;
			state.versionForce = force;
		}
	}

	/** The macs of the Wi-Fi list the employee last uploaded, in its order ("[a, b]"); null when none. */
	String wifiScan(String employeeKey) {
		synchronized (state) {
			WifiScan scan = state.wifiScans.get(employeeKey);
			if (scan == null) {
				return null;
			}
			List<String> macs = new ArrayList<String>();
			for (Map<String, Object> e : scan.entries) {
				macs.add(Json.str(e, "mac"));
			}
			return macs.toString();
		}
	}

	/** The employee's stored punches, "clockState yyyy-MM-dd HH:mm:ss" each, in the order stored. */
	String punches(String employeeKey) {
		synchronized (state) {
			List<String> out = new ArrayList<String>();
			for (ClockRecord r : state.records) {
				if (r.employeeKey.equals(employeeKey)) {
					out.add(r.clockState + " " + r.clockTime.format(State.DATETIME));
				}
			}
			return out.toString();
		}
	}

	/** The push client id last sent for the account; null when the account is unknown. */
	String clientId(String userPk) {
		synchronized (state) {
			Account a = state.account(userPk);
			return a == null ? null : a.clientId;
		}
	}

	/** What tests read or set over HTTPS when another class loader or process runs the server. */
	private Reply control(Request r) {
		if (r.path.equals("/test/wifiScan")) {
			return ok("获取成功", wifiScan(r.get("employeeKey")));
		}
		if (r.path.equals("/test/punches")) {
			return ok("获取成功", punches(r.get("employeeKey")));
		}
		if (r.path.equals("/test/clientId")) {
			return ok("获取成功", clientId(r.get("userPk")));
		}
		if (r.path.equals("/test/lastCode")) {
			return ok("获取成功", state.codes.get(r.get("target")));
		}
		if (r.path.equals("/test/lastPassword")) {
			return ok("获取成功", state.sentPasswords.get(r.get("target")));
		}
		if (r.path.equals("/test/version")) {
			state.versionNumber = r.get("number");
			state.versionUrl = r.get("url");
			state.versionForce = "true".equals(r.get("force"));
			return ok("设置成功", null);
		}
		return fail("接口不存在：" + r.path);
	}

	// ---------------------------------------------------------------- routing

	Reply handle(Request r) {
		synchronized (state) {
			return route(r);
		}
	}

	private Reply route(Request r) {
		String p = r.path;
		if (p.startsWith("/notice/")) {
			return noticePage(p.substring(8));
		}
		if (p.startsWith("/upload/")) {
			return image(p);
		}
		if (p.startsWith("/test/")) {
			return control(r);
		}
		switch (p) {
		// account
		case "/mobile/userInfo/login":
			return login(r);
		case "/mobile/userInfo/login/sys":
			return adminLogin(r);
		case "/mobile/user/login/bind":
			return companyBind(r);
		case "/mobile/getCode":
			return sendCode(r);
		case "/mobile/userInfo/register":
			return register(r);
		case "/mobile/bind":
			return rfidBind(r);
		case "/mobile/forgotPassword":
			return forgotPassword(r);
		case "/mobile/unbind/nopassword":
			return unbind(r);
		case "/mobile/update/login/password":
			return changePassword(r);
		// punch card
		case "/mobile/sysTime":
			return ok("获取成功", LocalDateTime.now().format(State.DATETIME));
		case "/mobile/employee":
			return "queryMachine".equals(r.get("type")) ? machines(r) : employeeDetail(r);
		case "/mobile/clock":
			return clock(r);
		case "/mobile/employee/today/clock/time":
			return todayClock(r);
		case "/mobile/signin":
			return signIn(r);
		case "/mobile/machine/scan":
			return wifiScan(r);
		case "/mobile/employee/update/pic":
			return uploadAvatar(r);
		// records
		case "/mobile/count/day/num":
			return companyDays(r);
		case "/mobile/count/month/num":
			return companyMonths(r);
		case "/mobile/company/dept/count/day":
		case "/mobile/company/dept/count/month":
			return deptRows(r);
		case "/mobile/dept/clock/records":
			return deptStaff(r);
		case "/mobile/dept/clock/records/employee":
			return employeeStatus(r);
		case "/mobile/employee/record":
			return personalRecord(r);
		// notices
		case "/mobile/company/information":
			return notices(r);
		// address book, groups, chat
		case "/mobile/contact/workmatesList":
		case "/mobile/group/create/members":
			return addressBook(r);
		case "/mobile/contact/workmate":
			return workmate(r);
		case "/mobile/contact/group":
			return myGroups(r);
		case "/mobile/chat/company/public/groups":
			return publicGroups(r);
		case "/mobile/chat/group/work/open":
			return joinGroup(r);
		case "/mobile/chat/group/work/create":
			return createGroup(r);
		case "/mobile/chat/group/friends":
			return groupMembers(r);
		case "/mobile/group/info":
			return groupInfo(r);
		// friends
		case "/mobile/chat/user/get/friends":
			return friends(r);
		case "/mobile/chat/user/verify/friend":
			return verifyFriend(r);
		case "/mobile/chat/user/friend":
			return friendDetail(r);
		case "/mobile/chat/user/search":
			return searchUsers(r);
		case "/mobile/chat/user/add/friend":
			return addFriend(r);
		// push, update
		case "/mobile/push/validateClientId":
			return pushClientId(r);
		case "/mobile/push/setPushState":
			return pushState(r);
		case "/mobile/version":
			return version();
		}
		Reply reply = reply(404, "接口不存在：" + p, null);
		reply.status = 404;
		return reply;
	}

	// ---------------------------------------------------------------- replies

	static Reply reply(int code, String msg, Object data) {
		Map<String, Object> status = Json.obj();
		status.put("code", code);
		status.put("msg", msg);
		Map<String, Object> o = Json.obj();
		o.put("status", status);
		if (data != null) {
			o.put("data", data);
		}
		Reply reply = new Reply();
		reply.code = code;
		reply.body = utf8(Json.write(o));
		return reply;
	}

	static Reply ok(String msg, Object data) {
		return reply(0, msg, data);
	}

	static Reply fail(String msg) {
		return reply(1, msg, null);
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void log(String s) {
		System.out.println("[attendance-server] " + s);
	}

	// ---------------------------------------------------------------- JSON of the state

	/** UserData as LoginParser reads it, with the chat account inside. */
	private Map<String, Object> userJson(Account a, String auth) {
		Employee e = state.currentEmployee(a);
		Map<String, Object> o = Json.obj();
		o.put("auth", auth);
		o.put("userName", a.userName);
		o.put("createTime", a.createTime);
		o.put("userId", a.userId);
		o.put("pk", a.pk);
		o.put("companyKey", e == null ? "" : e.companyKey);
		o.put("employeeKey", e == null ? "" : e.key);
		o.put("userEmail", a.email);
		o.put("userMobile", a.mobile);
		o.put("userInfo", a.userName);
		Map<String, Object> chat = Json.obj();
		chat.put("chatUserId", a.chatUserId);
		chat.put("sysUserPk", a.pk);
		chat.put("nickname", e == null ? a.userName : e.name);
		chat.put("chatUserName", State.chatUserName(a));
		chat.put("chatUserPassword", a.chatUserPassword);
		o.put("chatUser", chat);
		return o;
	}

	/** companyList entries (CompanyItem) for employees to choose from. */
	private List<Object> companyList(List<Employee> list) {
		List<Object> out = Json.arr();
		for (Employee e : list) {
			Map<String, Object> o = Json.obj();
			o.put("companyName", state.companyOf(e.companyKey).name);
			o.put("companyKey", e.companyKey);
			o.put("employeeKey", e.key);
			out.add(o);
		}
		return out;
	}

	/** EmployeeItem (address book, colleague and friend detail). */
	private Map<String, Object> employeeItem(Employee e, Account a) {
		Map<String, Object> o = Json.obj();
		o.put("userName", a == null ? "" : a.userName);
		o.put("employeeKey", e == null ? "" : e.key);
		o.put("employeePicUrl", e == null ? "" : e.picture);
		o.put("employeeMobile", e != null ? e.mobile : a.mobile);
		o.put("employeeName", e != null ? e.name : a.userName);
		o.put("employeeMail", e != null ? e.mail : a.email);
		o.put("chatUserId", a == null ? "" : a.chatUserId);
		o.put("chatUserName", a == null ? "" : State.chatUserName(a));
		o.put("systemUserName", a == null ? "" : a.userName);
		return o;
	}

	/** GroupUserItem / YunFriendsItem: a chat account with its employee in the company, if any. */
	private Map<String, Object> groupUser(Account a, String companyKey) {
		Employee e = null;
		for (Employee x : state.employeesOf(a)) {
			if (x.companyKey.equals(companyKey)) {
				e = x;
			}
		}
		if (e == null) {
			e = state.currentEmployee(a);
		}
		Map<String, Object> o = Json.obj();
		o.put("userId", a.userId);
		o.put("pk", a.pk);
		o.put("userName", a.userName);
		o.put("companyKey", e == null ? "" : e.companyKey);
		o.put("employeeName", e == null ? a.userName : e.name);
		o.put("chatUserId", a.chatUserId);
		o.put("sysUserPk", a.pk);
		o.put("nickname", e == null ? a.userName : e.name);
		o.put("registerDate", a.createTime);
		o.put("chatUserName", State.chatUserName(a));
		// Another user's chat password is not handed out.
		o.put("chatUserPassword", "");
		o.put("employeeKey", e == null ? "" : e.key);
		return o;
	}

	/** WorkGroup, with isJoin/isAdmin for the account asking (null: nobody). */
	private Map<String, Object> groupJson(Group g, Account a) {
		Map<String, Object> o = Json.obj();
		o.put("groupId", g.groupId);
		o.put("groupName", g.name);
		o.put("groupType", g.type);
		o.put("companyKey", g.companyKey);
		o.put("owner", g.owner);
		o.put("createDate", g.createDate);
		o.put("isJoin", a != null && g.members.contains(a.chatUserId) ? "1" : "0");
		o.put("isAdmin", a != null && g.owner.equals(a.chatUserId) ? "1" : "0");
		return o;
	}

	// ---------------------------------------------------------------- A: account

	/** Code 0 with the user; code 5 with companyList when it belongs to several and chose none. */
	private Reply loginReply(Account a, String auth) {
		List<Employee> list = state.employeesOf(a);
		if (state.currentEmployee(a) == null && list.size() > 1) {
			Map<String, Object> data = userJson(a, auth);
			data.put("companyList", companyList(list));
			return reply(5, "您的帐号属于多个公司，请选择要登录的公司", data);
		}
		return ok("登录成功", userJson(a, auth));
	}

	private Reply login(Request r) {
		Account a = state.accountByLogin(r.get("userInfo"));
		if (a == null || !a.password.equals(r.get("pwd"))) {
			return fail("用户名或密码错误");
		}
		a.token = r.get("token");
		if (a.needAdminPassword) {
			return reply(2, "该帐号需要管理员验证，请输入管理员密码", null);
		}
		return loginReply(a, "1");
	}

	/** Admin login: the admin password of a company the account belongs to, no user password. */
	private Reply adminLogin(Request r) {
		Account a = state.accountByLogin(r.get("userInfo"));
		if (a == null) {
			return fail("帐号不存在");
		}
		List<Employee> list = state.employeesOf(a);
		if (list.isEmpty()) {
			return fail("该帐号尚未绑定公司");
		}
		for (Employee e : list) {
			if (state.companyOf(e.companyKey).adminPassword.equals(r.get("sysUserPwd"))) {
				a.token = r.get("token");
				return loginReply(a, "2");
			}
		}
		return fail("管理员密码错误");
	}

	/** Binds the account to the chosen company's employee (after code 5 or 6). */
	private Reply companyBind(Request r) {
		Account a = state.account(r.get("userKey"));
		if (a == null) {
			return fail("用户不存在");
		}
		Employee e = state.employee(r.get("companyKey"), r.get("employeeKey"));
		if (e == null) {
			return fail("未找到该公司的员工");
		}
		if (e.userPk.length() > 0 && !e.userPk.equals(a.pk)) {
			return fail("该员工已绑定其他帐号");
		}
		e.userPk = a.pk;
		a.chosenEmployeeKey = e.key;
		a.token = r.get("token");
		return ok("绑定成功", userJson(a, "1"));
	}

	/** Issues a 6-digit code for the phone or mail; it can't be sent, so it is logged. */
	private Reply sendCode(Request r) {
		String target = r.get("value");
		if (target.length() == 0) {
			return fail("请输入手机号码或邮箱");
		}
		if (state.accountByLogin(target) != null) {
			return fail("该帐号已被注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		state.codes.put(target, code);
		log(("MAIL".equals(r.get("dealType")) ? "邮件" : "短信") + "验证码 " + target + " -> " + code);
		return ok("验证码已发送", null);
	}

	private Reply register(Request r) {
		String status = r.get("status");
		String target = r.get("target");
		String account = r.get("account");
		String pwd = r.get("pwd");
		if (pwd.length() < 6) {
			return fail("密码不能少于6位");
		}
		if ("RFID".equals(status)) {
			Object found = employeeByQr(target);
			if (found instanceof String) {
				return fail((String) found);
			}
			Employee e = (Employee) found;
			if (e.userPk.length() > 0) {
				return fail("该员工已注册帐号");
			}
			if (account.length() == 0) {
				return fail("请输入帐号");
			}
			if (state.accountByLogin(account) != null) {
				return fail("该帐号已被注册");
			}
			Account a = state.newAccount(account, pwd);
			if (account.matches("\\d{11}")) {
				a.mobile = account;
			} else if (account.indexOf('@') > 0) {
				a.email = account;
			}
			e.userPk = a.pk;
			a.chosenEmployeeKey = e.key;
			a.token = r.get("token");
			return ok("注册成功", userJson(a, "1"));
		}
		boolean mail = "MAIL".equals(status);
		if (target.length() == 0 || !r.get("validcode").equals(state.codes.get(target))) {
			return reply(3, "验证码错误", null);
		}
		if (account.length() == 0) {
			account = target;
		}
		if (state.accountByLogin(account) != null || state.accountByLogin(target) != null) {
			return reply(4, "该帐号已被注册", null);
		}
		Account a = state.newAccount(account, pwd);
		if (mail) {
			a.email = target;
		} else {
			a.mobile = target;
		}
		a.token = r.get("token");
		// Employees not yet registered whose phone or mail is the target.
		List<Employee> found = new ArrayList<Employee>();
		for (Employee e : state.employees) {
			if (e.userPk.length() == 0 && (mail ? target.equalsIgnoreCase(e.mail) : target.equals(e.mobile))) {
				found.add(e);
			}
		}
		if (found.size() > 1) {
			Map<String, Object> data = userJson(a, "1");
			data.put("companyList", companyList(found));
			return reply(6, mail ? "您的邮箱在多个公司登记，请选择要绑定的公司" : "您的手机号在多个公司登记，请选择要绑定的公司", data);
		}
		if (found.size() == 1) {
			found.get(0).userPk = a.pk;
			a.chosenEmployeeKey = found.get(0).key;
		}
		return ok("注册成功", userJson(a, "1"));
	}

	/** The employee of a card QR text "<companyCode>-<rfid>", or the reason as a String. */
	private Object employeeByQr(String qr) {
		String[] parts = qr.split("-");
		if (parts.length != 2) {
			return "无效的RFID二维码";
		}
		Company c = state.companyByCode(parts[0].trim());
		if (c == null) {
			return "未找到该公司";
		}
		for (Employee e : state.employeesOf(c.key, null)) {
			if (e.rfid.equalsIgnoreCase(parts[1].trim())) {
				return e;
			}
		}
		return "未找到该卡号对应的员工";
	}

	private Reply rfidBind(Request r) {
		Account a = state.account(r.get("userPk"));
		if (a == null) {
			return fail("用户不存在");
		}
		Object found = employeeByQr(r.get("rFid"));
		if (found instanceof String) {
			return fail((String) found);
		}
		Employee e = (Employee) found;
		if (e.userPk.length() > 0 && !e.userPk.equals(a.pk)) {
			return fail("该卡已绑定其他帐号");
		}
		e.userPk = a.pk;
		a.chosenEmployeeKey = e.key;
		a.token = r.get("token");
		return ok("绑定成功", userJson(a, "1"));
	}

	/** Sets a new password; no SMS or mail can be sent, so it is logged. */
	private Reply forgotPassword(Request r) {
		boolean mail = "MAIL".equals(r.get("status"));
		String target = r.get("target");
		Account a = state.accountByLogin(target);
		if (a == null || !target.equals(mail ? a.email : a.mobile) && !target.equals(a.userName)) {
			return fail(mail ? "该邮箱未注册" : "该手机号码未注册");
		}
		a.password = String.format("%06d", random.nextInt(1000000));
		state.sentPasswords.put(target, a.password);
		log("新密码 " + target + " (" + a.userName + ") -> " + a.password);
		return ok("新密码已经发送到您的注册" + (mail ? "邮箱" : "手机"), null);
	}

	/** Leaves the company the keys name. */
	private Reply unbind(Request r) {
		Account a = state.account(r.get("userPk"));
		if (a == null) {
			return fail("用户不存在");
		}
		if (r.params.containsKey("pwd") && !a.password.equals(r.get("pwd"))) {
			return fail("密码错误");
		}
		Employee e = state.employee(r.get("companyKey"), r.get("employeeKey"));
		if (e == null || !e.userPk.equals(a.pk)) {
			return fail("未找到要解除的绑定");
		}
		e.userPk = "";
		if (a.chosenEmployeeKey.equals(e.key)) {
			a.chosenEmployeeKey = "";
		}
		return ok("解除绑定成功", null);
	}

	private Reply changePassword(Request r) {
		Account a = state.account(r.get("userPk"));
		if (a == null) {
			return fail("用户不存在");
		}
		if (!a.password.equals(r.get("oldPwd"))) {
			return fail("原密码错误");
		}
		if (r.get("newPsw").length() < 6) {
			return fail("新密码不能少于6位");
		}
		a.password = r.get("newPsw");
		return ok("密码修改成功", null);
	}

	// ---------------------------------------------------------------- B: punch card

	private Reply employeeDetail(Request r) {
		Employee e = state.employee(r.get("companyKey"), r.get("employeeKey"));
		if (e == null) {
			return fail("未找到员工信息");
		}
		Account a = state.account(e.userPk);
		Dept d = state.dept(e.deptKey);
		Map<String, Object> o = Json.obj();
		o.put("userId", a == null ? "" : a.userId);
		o.put("pk", e.key);
		o.put("companyKey", e.companyKey);
		o.put("lastmodTime", e.dutyDate + " 09:00:00");
		o.put("lastmodUser", "admin");
		o.put("employeeId", e.employeeId);
		o.put("employeeIdno", "");
		o.put("employeeRfidNo", e.rfid);
		o.put("employeeName", e.name);
		o.put("employeeBirth", e.birth);
		o.put("employeeSex", e.sex);
		o.put("employeeDept", e.deptKey);
		o.put("employeeTele", "");
		o.put("employeeMail", e.mail);
		o.put("employeeRegisterMobile", a == null ? "" : a.mobile);
		o.put("employeeMobileNo", e.mobile);
		o.put("employeeDutyDate", e.dutyDate);
		o.put("employeeDepartureDate", "");
		o.put("employeeRfidOpen", "1");
		o.put("ver", "1");
		o.put("employeeState", "1");
		o.put("companyName", state.companyOf(e.companyKey).name);
		o.put("deptName", d == null ? "" : d.name);
		o.put("employeePicture", e.picture);
		o.put("leaderFlag", String.valueOf(e.leaderFlag));
		return ok("获取成功", o);
	}

	private Reply machines(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		if (c == null) {
			return fail("未找到公司信息");
		}
		List<Object> out = Json.arr();
		int idx = 1;
		for (Machine m : state.machinesOf(c.key)) {
			Map<String, Object> o = Json.obj();
			o.put("createTime", m.createTime);
			o.put("posX", m.posX);
			o.put("posY", m.posY);
			o.put("lastmodTime", m.createTime);
			o.put("lastmodUser", "admin");
			o.put("isValid", "1");
			o.put("machineId", m.machineId);
			o.put("machineWifiName", m.wifiName);
			o.put("machineMac", m.mac);
			o.put("machineIpAddr", "");
			o.put("machineWifiPwd", "");
			o.put("deleteTime", "");
			o.put("companyKey", m.companyKey);
			o.put("idx", String.valueOf(idx++));
			o.put("machineDistance", m.distance);
			out.add(o);
		}
		return ok("获取成功", out);
	}

	/** A time of day as the app reads it: epoch ms of 1970-01-01 at that time in the JVM's zone. */
	static String dayMillis(LocalTime t) {
		try {
			return String.valueOf(new SimpleDateFormat("HH:mm:ss").parse(t.format(State.CLOCK)).getTime());
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** B4: the employee's shift class with its parts (the same every day). */
	private Reply clock(Request r) {
		Employee e = state.employee(r.get("companyKey"), r.get("employeeKey"));
		if (e == null) {
			return fail("未找到员工信息");
		}
		WorkClass w = state.workClass(e.workClassKey);
		Map<String, Object> o = Json.obj();
		o.put("companyKey", e.companyKey);
		o.put("employeeKey", e.key);
		o.put("workClassKey", w == null ? "" : w.key);
		o.put("employeeClassTimeNum", w == null ? 0 : w.parts.size());
		List<Object> times = Json.arr();
		if (w != null) {
			int i = 1;
			for (Part p : w.parts) {
				Map<String, Object> t = Json.obj();
				t.put("pk", p.pk);
				t.put("workLoopNum", "1");
				t.put("workTimeKey", p.workTimeKey);
				t.put("dataValue", String.valueOf(i++));
				t.put("beginTime", dayMillis(p.begin));
				t.put("endTime", dayMillis(p.end));
				t.put("className", p.className);
				t.put("beforeBeginTime", dayMillis(p.beforeBegin));
				t.put("afterBeginTime", dayMillis(p.afterBegin));
				t.put("beforeEndTime", dayMillis(p.beforeEnd));
				t.put("afterEndTime", dayMillis(p.afterEnd));
				t.put("beginTimeBuffer", String.valueOf(p.bufferMinutes));
				t.put("endTimeBuffer", String.valueOf(p.bufferMinutes));
				times.add(t);
			}
		}
		o.put("vcompanyWorkClassTime", times);
		return ok("获取成功", o);
	}

	/** B5: today's first sign-in and last sign-out of each part of the shift. */
	private Reply todayClock(Request r) {
		Employee e = state.employee(r.get("companyKey"), r.get("employeeKey"));
		if (e == null) {
			return fail("未找到员工信息");
		}
		List<Object> out = Json.arr();
		Records.Day day = new Records(state).day(e, LocalDate.now());
		if (day == null) {
			out.add(todayItem(e, "", "", "", ""));
		} else {
			for (PartDay p : day.parts) {
				out.add(todayItem(e, dateTime(p.in), dateTime(p.out), p.part.workTimeKey, day.workClass.key));
			}
		}
		return ok("获取成功", out);
	}

	private static Map<String, Object> todayItem(Employee e, String begin, String end, String workTimeKey,
			String workClassKey) {
		Map<String, Object> o = Json.obj();
		o.put("companyKey", e.companyKey);
		o.put("clockBeginTime", begin);
		o.put("clockEndTime", end);
		o.put("comployeeKey", e.key);
		o.put("workTimeKey", workTimeKey);
		o.put("workCLassKey", workClassKey);
		return o;
	}

	private static String dateTime(ClockRecord r) {
		return r == null ? "" : r.clockTime.format(State.DATETIME);
	}

	private static String normalizeMac(String mac) {
		return mac.replace("-", "").replace(":", "").trim().toUpperCase();
	}

	/** B6: stores the punch (once) and judges it against the shift part. */
	private Reply signIn(Request r) {
		Employee e = state.employee(r.get("companyKey"), r.get("employeeKey"));
		if (e == null) {
			return fail("未找到员工信息");
		}
		int clockState = r.getInt("clockState", 0);
		if (clockState != 1 && clockState != 2) {
			return fail("打卡类型错误");
		}
		Machine machine = null;
		for (Machine m : state.machinesOf(e.companyKey)) {
			if (normalizeMac(m.mac).equals(normalizeMac(r.get("machineKey")))) {
				machine = m;
			}
		}
		if (machine == null) {
			return fail("未找到考勤机");
		}
		LocalDateTime time;
		try {
			time = r.get("clockTime").length() == 0 ? LocalDateTime.now().withNano(0)
					: LocalDateTime.parse(r.get("clockTime"), State.DATETIME);
		} catch (DateTimeParseException ex) {
			return fail("打卡时间格式错误");
		}
		WorkClass w = state.workClass(r.get("workClassKey"));
		if (w == null) {
			w = state.workClass(e.workClassKey);
		}
		Part part = State.part(w, r.get("workTimeKey"));
		if (part == null) {
			part = State.part(w, r.get("pk"));
		}
		if (part == null && w != null && !w.parts.isEmpty()) {
			part = partAt(w, time.toLocalTime(), clockState);
		}
		String[] pos = r.get("pos").split(",");
		String posX = pos.length == 2 ? pos[0].trim() : "";
		String posY = pos.length == 2 ? pos[1].trim() : "";
		ClockRecord rec = state.addRecord(e, w, part, clockState, time, machine.mac, posX, posY);
		Map<String, Object> o = Json.obj();
		o.put("classKey", rec.workClassKey);
		o.put("pk", rec.pk);
		o.put("companyKey", e.companyKey);
		o.put("employeeKey", e.key);
		o.put("workDate", rec.clockTime.toLocalDate().format(State.DATE));
		o.put("clockTime", rec.clockTime.format(State.DATETIME));
		o.put("machineKey", rec.machineKey);
		o.put("clockState", String.valueOf(rec.clockState));
		o.put("workState", String.valueOf(rec.workState));
		o.put("clockMethod", rec.clockMethod);
		o.put("posX", rec.posX);
		o.put("posY", rec.posY);
		o.put("lastmodTime", rec.lastmodTime.format(State.DATETIME));
		o.put("lastmodUser", e.key);
		o.put("endTime", part == null ? "" : part.end.format(State.CLOCK));
		o.put("beginTime", part == null ? "" : part.begin.format(State.CLOCK));
		o.put("workClassKey", rec.workClassKey);
		o.put("deptKey", e.deptKey);
		o.put("workTimeKey", rec.workTimeKey);
		String msg;
		if (clockState == 1) {
			msg = rec.workState == Records.LATE ? "签到成功，您迟到了" : "签到成功";
		} else {
			msg = rec.workState == Records.EARLY ? "签退成功，您早退了" : "签退成功";
		}
		log(e.name + " " + msg + " " + o.get("clockTime") + " " + rec.workTimeKey);
		return ok(msg, o);
	}

	/** The part whose window (beforeBegin, afterEnd] holds the time; else the first (in) or last (out). */
	private static Part partAt(WorkClass w, LocalTime t, int clockState) {
		for (Part p : w.parts) {
			if (t.isAfter(p.beforeBegin) && !t.isAfter(p.afterEnd)) {
				return p;
			}
		}
		return clockState == 1 ? w.parts.get(0) : w.parts.get(w.parts.size() - 1);
	}

	/** B7: the Wi-Fi list seen at a punch, a raw JSON array. */
	@SuppressWarnings("unchecked")
	private Reply wifiScan(Request r) {
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		try {
			for (Object o : (List<Object>) Json.read(r.text())) {
				entries.add((Map<String, Object>) o);
			}
		} catch (RuntimeException ex) {
			return fail("数据格式错误");
		}
		if (entries.isEmpty()) {
			return fail("数据为空");
		}
		WifiScan scan = new WifiScan();
		scan.employeeKey = Json.str(entries.get(0), "employeeKey");
		scan.companyKey = Json.str(entries.get(0), "companyKey");
		scan.time = LocalDateTime.now().format(State.DATETIME);
		scan.entries = entries;
		state.wifiScans.put(scan.employeeKey, scan);
		return ok("上传成功", null);
	}

	/** The avatar upload: the image (a multipart file) and employeeKey. */
	private Reply uploadAvatar(Request r) {
		Employee e = state.employee(r.get("employeeKey"));
		if (e == null) {
			return fail("未找到员工信息");
		}
		Image img = uploadedImage(r);
		if (img == null) {
			return fail("没有收到图片");
		}
		e.picture = "/upload/pic/" + state.newId(e.key + "-") + extension(img.contentType);
		state.images.put(e.picture, img);
		Map<String, Object> o = Json.obj();
		o.put("employeePicture", e.picture);
		return ok("上传成功", o);
	}

	private static Image uploadedImage(Request r) {
		byte[] data = r.file;
		String type = r.fileType;
		if (data == null || data.length == 0) {
			return null;
		}
		Image img = new Image();
		img.data = data;
		img.contentType = type.startsWith("image/") ? type : sniff(data);
		return img;
	}

	private static String sniff(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	private static String extension(String contentType) {
		if (contentType.endsWith("png")) {
			return ".png";
		}
		if (contentType.endsWith("jpeg") || contentType.endsWith("jpg")) {
			return ".jpg";
		}
		if (contentType.endsWith("gif")) {
			return ".gif";
		}
		return ".img";
	}

	private Reply image(String path) {
		Image img = state.images.get(path);
		if (img == null) {
			Reply reply = reply(404, "图片不存在", null);
			reply.status = 404;
			return reply;
		}
		Reply reply = new Reply();
		reply.contentType = img.contentType;
		reply.body = img.data;
		return reply;
	}

	// ---------------------------------------------------------------- C: records

	/** A date as the app sends it, padded or not ("2015-3-5"); null when it is none. */
	private static LocalDate date(String s) {
		String[] p = s.trim().split("-");
		try {
			return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))
					: null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static YearMonth month(String s) {
		String[] p = s.trim().split("-");
		try {
			return p.length == 2 ? YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1])) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Reply companyDays(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		LocalDate d = date(r.get("yearMonthDay"));
		if (c == null || d == null) {
			return fail(c == null ? "未找到公司信息" : "日期格式错误");
		}
		return ok("获取成功", new Records(state).companyDays(c, d, r.getInt("num", 6)));
	}

	private Reply companyMonths(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		YearMonth m = month(r.get("yearMonth"));
		if (c == null || m == null) {
			return fail(c == null ? "未找到公司信息" : "月份格式错误");
		}
		return ok("获取成功", new Records(state).companyMonths(c, m, r.getInt("num", 6)));
	}

	private Reply deptRows(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		if (c == null) {
			return fail("未找到公司信息");
		}
		LocalDate d = date(r.get("yearMonthDay"));
		YearMonth m = month(r.get("yearMonth"));
		if (d == null && m == null) {
			return fail("日期格式错误");
		}
		return ok("获取成功", new Records(state).deptRows(c, d, m));
	}

	/** C5: statDate is a day or a month. */
	private Reply deptStaff(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		Dept dept = state.dept(r.get("deptKey"));
		if (c == null || dept == null || !dept.companyKey.equals(c.key)) {
			return fail("未找到部门信息");
		}
		String when = r.get("statDate");
		LocalDate d = date(when);
		YearMonth m = month(when);
		if (d == null && m == null) {
			return fail("日期格式错误");
		}
		return ok("获取成功", new Records(state).deptStaff(c, dept, d, m));
	}

	private Reply employeeStatus(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		Employee e = c == null ? null : state.employee(c.key, r.get("employeeKey"));
		YearMonth m = month(r.get("yearMonth"));
		if (m == null && date(r.get("yearMonth")) != null) {
			m = YearMonth.from(date(r.get("yearMonth")));
		}
		if (e == null || m == null) {
			return fail(e == null ? "未找到员工信息" : "月份格式错误");
		}
		return ok("获取成功", new Records(state).employeeStatus(c, e, m, r.getInt("workState", 0)));
	}

	private Reply personalRecord(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		Employee e = c == null ? null : state.employee(c.key, r.get("employeeKey"));
		YearMonth m = month(r.get("yearMonth"));
		if (e == null || m == null) {
			return fail(e == null ? "未找到员工信息" : "月份格式错误");
		}
		return ok("获取成功", new Records(state).personalMonth(c, e, m));
	}

	// ---------------------------------------------------------------- D: notices

	private Reply notices(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		if (c == null) {
			return fail("未找到公司信息");
		}
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : state.notices) {
			if (n.companyKey.equals(c.key)) {
				list.add(n);
			}
		}
		Collections.sort(list, new Comparator<Notice>() {
			@Override
			public int compare(Notice a, Notice b) {
				return b.lastmodTime.compareTo(a.lastmodTime);
			}
		});
		int page = Math.max(1, r.getInt("page", 1));
		int size = Math.max(1, r.getInt("pageSize", 10));
		List<Object> out = Json.arr();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			Notice n = list.get(i);
			Map<String, Object> o = Json.obj();
			o.put("pk", n.pk);
			o.put("companyKey", n.companyKey);
			o.put("informationTitle", n.title);
			o.put("informationSummary", n.summary);
			o.put("informationCategoryKey", "notice");
			o.put("informationPicUrl", "");
			o.put("lastmodTime", n.lastmodTime);
			o.put("informationUrl", "/notice/" + n.pk + ".html");
			out.add(o);
		}
		return ok(out.isEmpty() ? "没有更多通知" : "获取成功", out);
	}

	private Reply noticePage(String file) {
		Notice n = state.notice(file.endsWith(".html") ? file.substring(0, file.length() - 5) : file);
		Reply reply = new Reply();
		reply.contentType = "text/html; charset=utf-8";
		if (n == null) {
			reply.status = 404;
			reply.body = utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>通知不存在</title></head>"
					+ "<body><p>通知不存在</p></body></html>");
			return reply;
		}
		reply.body = utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(n.title) + "</title></head>"
				+ "<body><h3>" + html(n.title) + "</h3><p>" + html(n.lastmodTime) + "</p><p>" + html(n.content)
				+ "</p></body></html>");
		return reply;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- E: address book

	/** E1 and E2: the company's employees by department. */
	private Reply addressBook(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		if (c == null) {
			return fail("未找到公司信息");
		}
		List<Object> out = Json.arr();
		for (Dept d : state.deptsOf(c.key)) {
			List<Object> people = Json.arr();
			for (Employee e : state.employeesOf(c.key, d.key)) {
				people.add(employeeItem(e, state.account(e.userPk)));
			}
			Map<String, Object> o = Json.obj();
			o.put("companyKey", c.key);
			o.put("deptKey", d.key);
			o.put("deptName", d.name);
			o.put("employeeInfo", people);
			out.add(o);
		}
		return ok("获取成功", out);
	}

	/** E3: one colleague; the app spells the company parameter "companykey". */
	private Reply workmate(Request r) {
		Employee e = state.employee(r.get("companykey"), r.get("employeeKey"));
		if (e == null) {
			return fail("未找到员工信息");
		}
		return ok("获取成功", employeeItem(e, state.account(e.userPk)));
	}

	// ---------------------------------------------------------------- F: groups

	/** F1: groups of one type the user created and the ones the user joined. */
	private Reply myGroups(Request r) {
		Account a = state.accountByAnyId(r.get("userName"));
		if (a == null) {
			return fail("用户不存在");
		}
		String type = r.get("groupType");
		List<Object> created = Json.arr();
		List<Object> attended = Json.arr();
		for (Group g : state.groups) {
			if (type.length() > 0 && !g.type.equals(type)) {
				continue;
			}
			if (g.owner.equals(a.chatUserId)) {
				created.add(groupJson(g, a));
			} else if (g.members.contains(a.chatUserId)) {
				attended.add(groupJson(g, a));
			}
		}
		Map<String, Object> o = Json.obj();
		o.put("createGroups", created);
		o.put("attendGroups", attended);
		return ok("获取成功", o);
	}

	private Reply publicGroups(Request r) {
		Company c = state.companyOf(r.get("companyKey"));
		if (c == null) {
			return fail("未找到公司信息");
		}
		Account a = state.account(r.get("userKey"));
		List<Object> out = Json.arr();
		for (Group g : state.groups) {
			if (g.isPublic && g.companyKey.equals(c.key)) {
				out.add(groupJson(g, a));
			}
		}
		return ok("获取成功", out);
	}

	/** F3: userName carries the chatUserId. */
	private Reply joinGroup(Request r) {
		Account a = state.accountByAnyId(r.get("userName"));
		Group g = state.group(r.get("groupId"));
		if (a == null || g == null) {
			return fail(a == null ? "用户不存在" : "群组不存在");
		}
		if (!g.isPublic && !g.members.contains(a.chatUserId) && !colleagueOf(a, g)) {
			return fail("该群组不是公开群组，不能加入");
		}
		if (!g.members.contains(a.chatUserId)) {
			g.members.add(a.chatUserId);
		}
		return ok("加入成功", groupJson(g, a));
	}

	/** A colleague of a work group's company joins it (the group settings' 添加成员). */
	private boolean colleagueOf(Account a, Group g) {
		if (g.companyKey.length() > 0) {
			for (Employee e : state.employeesOf(a)) {
				if (e.companyKey.equals(g.companyKey)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * F4: a work group (with companyKey, type 1) or a chat group (without, type 2). members are
	 * chatUserIds each followed by ','. The same group posted again within a minute (Volley may send
	 * a POST twice) is answered with the stored one.
	 */
	private Reply createGroup(Request r) {
		String name = r.get("groupName");
		if (name.length() == 0) {
			return fail("请输入群组名称");
		}
		Account owner = state.accountByAnyId(r.get("owner"));
		if (owner == null) {
			return fail("创建者不存在");
		}
		String companyKey = r.get("companyKey");
		if (companyKey.length() > 0 && state.companyOf(companyKey) == null) {
			return fail("未找到公司信息");
		}
		List<String> members = new ArrayList<String>();
		members.add(owner.chatUserId);
		for (String id : r.get("members").split(",")) {
			Account m = state.accountByAnyId(id.trim());
			if (m != null && !members.contains(m.chatUserId)) {
				members.add(m.chatUserId);
			}
		}
		String type = companyKey.length() > 0 ? "1" : "2";
		for (Group g : state.groups) {
			if (g.name.equals(name) && g.owner.equals(owner.chatUserId) && g.type.equals(type)
					&& g.members.equals(members) && System.currentTimeMillis() - g.createdMillis < 60000) {
				return ok("创建成功", groupJson(g, owner));
			}
		}
		long max = 100000;
		for (Group g : state.groups) {
			try {
				max = Math.max(max, Long.parseLong(g.groupId));
			} catch (NumberFormatException ex) {
				// ids that are no numbers don't count
			}
		}
		Group g = new Group();
		g.groupId = String.valueOf(max + 1);
		g.name = name;
		g.type = type;
		g.companyKey = companyKey;
		g.owner = owner.chatUserId;
		g.createDate = LocalDateTime.now().format(State.DATETIME);
		g.createdMillis = System.currentTimeMillis();
		g.members = members;
		state.groups.add(g);
		log("新群组 " + g.groupId + " " + name + " 成员 " + members);
		return ok("创建成功", groupJson(g, owner));
	}

	private Reply groupMembers(Request r) {
		Group g = state.group(r.get("groupKey"));
		if (g == null) {
			return fail("群组不存在");
		}
		String companyKey = g.companyKey.length() > 0 ? g.companyKey : r.get("companyKey");
		List<Object> members = Json.arr();
		for (String id : g.members) {
			Account a = state.accountByChatId(id);
			if (a != null) {
				members.add(groupUser(a, companyKey));
			}
		}
		Map<String, Object> o = Json.obj();
		o.put("groupType", g.type);
		o.put("members", members);
		return ok("获取成功", o);
	}

	private Reply groupInfo(Request r) {
		Group g = state.group(r.get("groupId"));
		if (g == null) {
			return fail("群组不存在");
		}
		// an array, as GroupListParser's callers read it
		List<Object> out = Json.arr();
		out.add(groupJson(g, null));
		return ok("获取成功", out);
	}

	// ---------------------------------------------------------------- G: friends

	private List<Object> friendList(Account a) {
		List<Object> out = Json.arr();
		for (Account f : state.friendsOf(a)) {
			out.add(groupUser(f, ""));
		}
		return out;
	}

	private Reply friends(Request r) {
		Account a = state.accountByAnyId(r.get("ownerUser"));
		if (a == null) {
			return fail("用户不存在");
		}
		return ok("获取成功", friendList(a));
	}

	/** G2: the owner accepts the friend's invitation. */
	private Reply verifyFriend(Request r) {
		Account a = state.accountByAnyId(r.get("ownerUser"));
		Account b = state.accountByAnyId(r.get("friendUser"));
		if (a == null || b == null || a == b) {
			return fail("用户不存在");
		}
		state.addFriends(a, b);
		Iterator<String[]> it = state.friendRequests.iterator();
		while (it.hasNext()) {
			String[] q = it.next();
			if (q[0].equals(b.pk) && q[1].equals(a.pk) || q[0].equals(a.pk) && q[1].equals(b.pk)) {
				it.remove();
			}
		}
		return ok("已添加好友", friendList(a));
	}

	/** G3: charUserId carries the chatUserId. */
	private Reply friendDetail(Request r) {
		Account a = state.accountByAnyId(r.get("charUserId"));
		if (a == null) {
			return fail("用户不存在");
		}
		return ok("获取成功", employeeItem(state.currentEmployee(a), a));
	}

	/** Users whose login name, phone or employee name holds the text. */
	private Reply searchUsers(Request r) {
		String s = r.get("searchStr").toLowerCase();
		if (s.length() == 0) {
			return fail("请输入查询内容");
		}
		List<Object> out = Json.arr();
		for (Account a : state.accounts) {
			boolean match = a.userName.toLowerCase().contains(s) || a.mobile.contains(s);
			for (Employee e : state.employeesOf(a)) {
				match |= e.name.contains(s);
			}
			if (match) {
				out.add(groupUser(a, ""));
			}
		}
		return ok(out.isEmpty() ? "没有找到该用户" : "获取成功", out);
	}

	private Reply addFriend(Request r) {
		Account a = state.accountByAnyId(r.get("ownerUser"));
		Account b = state.accountByAnyId(r.get("friendUser"));
		if (a == null || b == null) {
			return fail("用户不存在");
		}
		if (a == b) {
			return fail("不能添加自己为好友");
		}
		if (state.areFriends(a, b)) {
			return fail("对方已经是您的好友");
		}
		for (String[] q : state.friendRequests) {
			if (q[0].equals(a.pk) && q[1].equals(b.pk)) {
				return ok("好友请求已发送", null);
			}
		}
		state.friendRequests.add(new String[] { a.pk, b.pk });
		return ok("好友请求已发送", null);
	}

	// ---------------------------------------------------------------- H: push, update

	private Reply pushClientId(Request r) {
		Account a = state.account(r.get("userKey"));
		if (a == null) {
			return fail("用户不存在");
		}
		a.clientId = r.get("cliendId");
		Map<String, Object> o = Json.obj();
		o.put("pushState", a.pushState);
		return ok("设置成功", o);
	}

	private Reply pushState(Request r) {
		Account a = state.account(r.get("userKey"));
		if (a == null) {
			return fail("用户不存在");
		}
		int s = r.getInt("pushState", -1);
		if (s != 0 && s != 1) {
			return fail("推送状态错误");
		}
		a.pushState = s;
		Map<String, Object> o = Json.obj();
		o.put("pushState", s);
		return ok("设置成功", o);
	}

	private Reply version() {
		Map<String, Object> o = Json.obj();
		o.put("softwareNumber", state.versionNumber);
		o.put("softwareUrl", state.versionUrl);
		o.put("isForce", state.versionForce ? "1" : "0");
		return ok("获取成功", o);
	}
}
