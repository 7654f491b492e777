/*
 * Builds, without sending, the network requests the attendance app makes to one server whose root
 * is API. They cover clocking in and out, daily and monthly attendance counts, login and
 * registration, binding, passwords, push settings, notices, and chat contacts and groups. Most
 * endpoints have one or both of two forms: a Volley Request<BaseParser> made by MiveBexRequest,
 * which carries the caller's parser and OnProtocolTaskListener, and an Apache HttpUriRequest made
 * as an HttpGet or through HttpClientManager.getHttpPost. Each builder that takes arguments puts
 * them into an ordered NameValuePair list. It then either joins the list onto the endpoint through
 * HttpClientManager.format or form-encodes it in UTF-8 as a separate body string for
 * MiveBexRequest. No field of the class changes after loading, and UserCompanyBind also reads the
 * token held by Variable.getInstance() at the moment it runs.
 */
package com.mivebex.attendance.request;

import com.android.volley.Request;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.utils.Variable;

import custom.android.net.HttpClientManager;
import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Static-only holder of endpoint constants and request factories. Each factory calls new on every
 * call, so building the same endpoint twice never hands out a shared request instance.
 */
@SuppressWarnings("unused")
public class RequestUrl {
	/**
	 * API and every constant built by concatenating onto it are compile-time constants, so the
	 * Java compiler copies their text into any class that uses them. A change here therefore takes
	 * effect in those classes only after they are recompiled too.
	 */
	public static final String API = "https://attendance.example";
	/**
	 * Appends the argument straight after API with no separator, so the path must begin with "/":
	 * "/pic/a.png" gives API + "/pic/a.png", while "pic/a.png" would run into the host name.
	 * StringBuilder appends a null argument as the text "null".
	 */
	public static String getImageUrl(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(API).append(url);
		return sb.toString();
	}
	/**
	 * Base shared by both getEmployeeSignMsg overloads, which hand it to HttpClientManager.format
	 * with their pairs; it already ends in "?".
	 */
	public static final String SIGNTODAY = API + "/mobile/employee/today/clock/time?";

	/**
	 * Takes no parameters: both getSystime overloads request exactly this text with nothing
	 * appended.
	 */
	public static final String SYSTIME = API + "/mobile/sysTime";

	/**
	 * Apache form of the SYSTIME call: a plain HttpGet on the constant, with no query string and
	 * no headers set here.
	 */
	public static HttpUriRequest getSystime() {
		Config.i(SYSTIME);
		HttpGet mReq = new HttpGet(SYSTIME);
		return mReq;
	}
	/**
	 * Volley form of the same call. It uses the three-argument MiveBexRequest constructor (URL,
	 * parser, listener), with no body string, unlike the four-argument form that the sign-in and
	 * login builders use.
	 */
	public static Request<BaseParser> getSystime(BaseParser mParser, OnProtocolTaskListener taskListener) {
		Config.i(SYSTIME);
		MiveBexRequest request = new MiveBexRequest(SYSTIME,mParser, taskListener);
		return request;
	}

	// 打卡
	public static final String SIGN = API + "/mobile/signin";

	/**
	 * All ten values become form pairs and go to MiveBexRequest as one UTF-8 body beside the bare
	 * SIGN URL, not in the URL. Pairs are encoded in the order they are added, so the body begins
	 * companyKey=...&employeeKey=...&employeeClassTimeNum=..., and machineKey comes after pk even
	 * though it is the third parameter.
	 */
	public static Request<BaseParser> SignInOut(String companyKey,String employeeKey,String machineKey,
			int employeeClassTimeNum,String workClassKey,String workTimeKey,String pk,String clockState,String pos,String clockTime,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("employeeKey",employeeKey));
		// The int becomes its decimal text: 2 becomes "2" and -1 becomes "-1". Being a primitive,
		// it has no null case, unlike the String parameters.
		params.add(new BasicNameValuePair("employeeClassTimeNum",Integer.toString(employeeClassTimeNum)));
		params.add(new BasicNameValuePair("workClassKey",workClassKey));
		params.add(new BasicNameValuePair("workTimeKey",workTimeKey));
		params.add(new BasicNameValuePair("pk",pk));
		params.add(new BasicNameValuePair("machineKey",machineKey));
		params.add(new BasicNameValuePair("clockState", clockState));
		params.add(new BasicNameValuePair("pos", pos));
		params.add(new BasicNameValuePair("clockTime", clockTime));
		// The string built here from SIGN and the pairs is only the argument to Config.i. The
		// request itself gets SIGN and the separately encoded body.
		Config.i(HttpClientManager.format(SIGN, params));
		// URLEncodedUtils percent-encodes each name and value in UTF-8 and joins the pairs with
		// "&". A value holding "&" or "=", such as pos, therefore stays inside its own pair.
		MiveBexRequest request = new MiveBexRequest(SIGN,URLEncodedUtils.format(params, "UTF-8"),mParser, taskListener);
		return request;
	}
	/**
	 * Sends one classKey in place of the employeeClassTimeNum, workClassKey, workTimeKey and pk
	 * pairs of SignInOut. It uses the same SIGN endpoint and the same body form, with seven pairs
	 * in the order added.
	 */
	public static Request<BaseParser> SignInOut1(String companyKey,String employeeKey,String classKey,String machineKey,String clockState,String pos,String clockTime,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("employeeKey",employeeKey));
		params.add(new BasicNameValuePair("classKey",classKey));
		params.add(new BasicNameValuePair("machineKey",machineKey));
		params.add(new BasicNameValuePair("clockState", clockState));
		params.add(new BasicNameValuePair("pos", pos));
		params.add(new BasicNameValuePair("clockTime", clockTime));
		Config.i(HttpClientManager.format(SIGN, params));
		MiveBexRequest request = new MiveBexRequest(SIGN,URLEncodedUtils.format(params, "UTF-8"),mParser, taskListener);
		return request;
	}
	/**
	 * 查询打卡方式
	 */
	public static HttpUriRequest getQueryMachine(String companykey) {
		// EMPLOYEE is shared with getEmployeeDetail. The two calls differ in the fixed type value,
		// queryMachine here and getEmp there, and in the employeeKey pair that only
		// getEmployeeDetail sends.
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("type", "queryMachine"));
		prm.add(new BasicNameValuePair("companyKey", companykey));
		// Reading EMPLOYEE, which is declared further down, is fine: it is a compile-time
		// constant, and static methods run only after the class's static fields are set.
		String url =  HttpClientManager.format(EMPLOYEE, prm);
		Config.i(url);
		// new HttpGet(String) parses its argument with URI.create, which throws
		// IllegalArgumentException for text that is not valid URI syntax.
		HttpGet mReq = new HttpGet(url);
		return mReq;
	}

	/**
	 * Volley twin of the overload above, with the same two pairs and URL. The query travels in the
	 * URL, and no body string is passed.
	 */
	public static Request<BaseParser> getQueryMachine(String companykey,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("type", "queryMachine"));
		prm.add(new BasicNameValuePair("companyKey", companykey));
		String url = HttpClientManager.format(EMPLOYEE, prm);
		Config.i(url);
		MiveBexRequest request = new MiveBexRequest(url,mParser, taskListener);
		return request;
	}

	// 查询指定日期的打卡信息
	public static final String CLOCK = API + "/mobile/clock?";

	/**
	 * GET whose URI comes from CLOCK and three pairs. workDate is passed through untouched, so its
	 * text format is whatever the caller supplies.
	 */
	public static HttpUriRequest getEmployeeClock(String company, String employee, String workDate) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("companyKey", company));
		prm.add(new BasicNameValuePair("employeeKey", employee));
		prm.add(new BasicNameValuePair("workDate", workDate));
		String uri = HttpClientManager.format(CLOCK, prm);
		Config.i(uri);
		HttpGet mReq = new HttpGet(uri);
		return mReq;
	}

	/**
	 * Same three pairs in the same order as the HttpUriRequest overload. mParser and taskListener
	 * are handed to MiveBexRequest unchanged.
	 */
	public static Request<BaseParser> getEmployeeClock(String company, String employee, String workDate,BaseParser mParser ,OnProtocolTaskListener taskListener) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("companyKey", company));
		prm.add(new BasicNameValuePair("employeeKey", employee));
		prm.add(new BasicNameValuePair("workDate", workDate));
		String uri = HttpClientManager.format(CLOCK, prm);
		Config.i(uri);
		MiveBexRequest request = new MiveBexRequest(uri,mParser,taskListener);
		return request;
	}

	/**
	 * Sends only companyKey and employeeKey; the Volley overload below adds a third pair.
	 */
	public static HttpUriRequest getEmployeeSignMsg(String company, String employee) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("companyKey", company));
		prm.add(new BasicNameValuePair("employeeKey", employee));
		String uri = HttpClientManager.format(SIGNTODAY, prm);
		Config.i(uri);
		HttpGet mReq = new HttpGet(uri);
		return mReq;
	}

	/**
	 * companyWorkClass goes out as workClassKey after the two key pairs. This call and the
	 * two-pair overload above can therefore produce different queries for the same employee.
	 */
	public static Request<BaseParser> getEmployeeSignMsg(String company, String employee,String companyWorkClass, BaseParser mParser ,OnProtocolTaskListener taskListener) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("companyKey", company));
		prm.add(new BasicNameValuePair("employeeKey", employee));
		prm.add(new BasicNameValuePair("workClassKey", companyWorkClass));
		String uri = HttpClientManager.format(SIGNTODAY, prm);
		Config.i(uri);
		MiveBexRequest request = new MiveBexRequest(uri,mParser,taskListener);
		return request;
	}

	public static final String RECORDDATE = API + "/mobile/count/day/num?";
	/**
	 * Company-wide count for a day: date is sent under the name yearMonthDay and num as given. The
	 * URL is formatted twice from the same list, once for Config.i and once for the request.
	 */
	public static Request<BaseParser> CompanyTotalDateRecode(String companyKey,String date,String num,BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("yearMonthDay",date));
		params.add(new BasicNameValuePair("num",num));
		Config.i(HttpClientManager.format(RECORDDATE, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(RECORDDATE, params),mParser,taskListener);
		return request;
	}
	public static final String DEPARTRECORDDATE = API + "/mobile/company/dept/count/day?";
	/**
	 * Same shape as CompanyTotalDateRecode but on DEPARTRECORDDATE and without num. beginTime is
	 * sent under the name yearMonthDay.
	 */
	public static Request<BaseParser> DepartTotalDateRecode(String companyKey,String beginTime,BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("yearMonthDay",beginTime));
		Config.i(HttpClientManager.format(DEPARTRECORDDATE, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(DEPARTRECORDDATE, params),mParser,taskListener);
		return request;
	}

	public static final String DEPARTSTAFFDAY = API + "/mobile/dept/clock/records";
	/**
	 * companyKey, deptKey and beginTime (named yearMonthDay) all go into the URL query of
	 * DEPARTSTAFFDAY, and no body is sent.
	 */
	public static Request<BaseParser> DepartStaffDateRecode(String companyKey,String deptKey, String beginTime, BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey", companyKey));
		params.add(new BasicNameValuePair("deptKey", deptKey));
		params.add(new BasicNameValuePair("yearMonthDay", beginTime));
		Config.i(HttpClientManager.format(DEPARTSTAFFDAY, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(DEPARTSTAFFDAY, params), mParser, taskListener);
		return request;
	}
	/**
	 * Base that DepartStaffMonthRecode formats its pairs onto.
	 */
	public static final String DEPARTSTAFFMONTH = API + "/mobile/company/dept/employee/count/month?";
	public static Request<BaseParser> DepartStaffDateAndMonthRecode(String companyKey,String deptKey, String statDate, BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey", companyKey));
		params.add(new BasicNameValuePair("deptKey", deptKey));
		params.add(new BasicNameValuePair("statDate", statDate));
		Config.i(HttpClientManager.format(DEPARTSTAFFDAY, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(DEPARTSTAFFDAY, params), mParser, taskListener);
		return request;
	}

	public static final String MONYTHRECORD = API + "/mobile/count/month/num?";
	/**
	 * Five pairs in the URL query, in order: companyKey, yearMonth (from month), num,
	 * beginWorkTime and endWorkTime.
	 */
	public static Request<BaseParser> CompanyTotalMonthRecode(String companyKey,String month,String num,String beginTime,String endTime,BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("yearMonth",month));
		params.add(new BasicNameValuePair("num",num));
		params.add(new BasicNameValuePair("beginWorkTime",beginTime));
		params.add(new BasicNameValuePair("endWorkTime",endTime));
		Config.i(HttpClientManager.format(MONYTHRECORD, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(MONYTHRECORD, params),mParser,taskListener);
		return request;
	}
	/**
	 * GET form with only three pairs, in the order companyKey, yearMonth, num. It leaves out
	 * beginWorkTime and endWorkTime.
	 */
	public static HttpUriRequest CompanyTotalMonthRecode1(String companykey, String date,String num) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("companyKey", companykey));
		prm.add(new BasicNameValuePair("yearMonth", date));
		prm.add(new BasicNameValuePair("num", num));
		String url =  HttpClientManager.format(MONYTHRECORD, prm);
		Config.i(url);
		HttpGet mReq = new HttpGet(url);
		return mReq;
	}
	/**
	 * Same three pairs as CompanyTotalMonthRecode1 but added as companyKey, num, yearMonth. That
	 * order is the only difference, and HttpClientManager.format receives the list as is.
	 */
	public static HttpUriRequest CompanyTotalMonthRecode(String companykey, String date,String num) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("companyKey", companykey));
		prm.add(new BasicNameValuePair("num", num));
		prm.add(new BasicNameValuePair("yearMonth", date));
		String url =  HttpClientManager.format(MONYTHRECORD, prm);
		Config.i(url);
		HttpGet mReq = new HttpGet(url);
		return mReq;
	}

	// 部门月度打卡统计
	public static final String DEPARTMONTH = API + "/mobile/company/dept/count/month?";

	/**
	 * beginTime is sent under the name yearMonth together with companyKey, so it carries a month
	 * rather than a start time.
	 */
	public static Request<BaseParser> DepartTotalMonthRecode(String companyKey, String beginTime, BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey", companyKey));
		params.add(new BasicNameValuePair("yearMonth", beginTime));
		Config.i(HttpClientManager.format(DEPARTMONTH, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(DEPARTMONTH, params), mParser, taskListener);
		return request;
	}

	/**
	 * @param companyKey  公司key
	 * @param deptKey 部门key
	 * @param beginTime 月份
	 * @param mParser
	 * @param taskListener
	 * @return
	 */
	public static Request<BaseParser> DepartStaffMonthRecode(String companyKey, String deptKey, String beginTime, BaseParser mParser, OnProtocolTaskListener taskListener) {
		// The month in beginTime goes out under the name yearMonth, as in DepartTotalMonthRecode,
		// with deptKey placed between companyKey and it.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey", companyKey));
		params.add(new BasicNameValuePair("deptKey", deptKey));
		params.add(new BasicNameValuePair("yearMonth", beginTime));
		Config.i(HttpClientManager.format(DEPARTSTAFFMONTH, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(DEPARTSTAFFMONTH, params), mParser, taskListener);
		return request;
	}

	public static final String PERSONALSTATUS = API + "/mobile/dept/clock/records/employee";

	/**
	 * Five pairs in the URL. date is sent as yearMonth, and the int workState becomes its decimal
	 * text through String.valueOf, so 3 becomes "3".
	 */
	public static Request<BaseParser> getPersonalStatusList(String companyKey, String deptKey, String employeeKey, String date, int workState, BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey", companyKey));
		params.add(new BasicNameValuePair("deptKey", deptKey));
		params.add(new BasicNameValuePair("employeeKey", employeeKey));
		params.add(new BasicNameValuePair("yearMonth", date));
		params.add(new BasicNameValuePair("workState", String.valueOf(workState)));
		Config.i(HttpClientManager.format(PERSONALSTATUS, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(PERSONALSTATUS, params), mParser, taskListener);
		return request;
	}

	/**
	 * Shared base for getQueryMachine and getEmployeeDetail. Each adds a type pair first, and that
	 * value is the only thing telling the two calls apart besides employeeKey.
	 */
	public static final String EMPLOYEE = API + "/mobile/employee?";

	/**
	 * GET with three pairs in this order: type=getEmp, companyKey, employeeKey.
	 */
	public static HttpUriRequest getEmployeeDetail(String companykey, String employeekey) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("type", "getEmp"));
		prm.add(new BasicNameValuePair("companyKey", companykey));
		prm.add(new BasicNameValuePair("employeeKey", employeekey));
		String url = HttpClientManager.format(EMPLOYEE, prm);
		Config.i(url);
		HttpGet mReq = new HttpGet(url);
		return mReq;
	}

	// 用户绑定公司
	public static final String COMPANYBIND = API + "/mobile/user/login/bind?";

	/**
	 * The four pairs go in a UTF-8 form body beside the bare COMPANYBIND URL, and userPk is sent
	 * under the name userKey.
	 */
	public static Request<BaseParser> UserCompanyBind(String userPk, String companyKey, String employeeKey,BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userKey", userPk));
		params.add(new BasicNameValuePair("companyKey", companyKey));
		params.add(new BasicNameValuePair("employeeKey", employeeKey));
		// The token is not a parameter: it is read from Variable.getInstance() as this line runs.
		// The value stored there at that moment is the one encoded, and a later change to it does
		// not alter a request already built.
		params.add(new BasicNameValuePair("token", Variable.getInstance().getToken()));
		Config.i(HttpClientManager.format(COMPANYBIND, params));
		MiveBexRequest request = new MiveBexRequest(COMPANYBIND,URLEncodedUtils.format(params, "UTF-8"), mParser, taskListener);
		return request;
	}
	// 登录
	public static final String LOGIN = API + "/mobile/userInfo/login?";
	/**
	 * Sends the account text as userInfo, the password as pwd, and the caller's token. Only the
	 * bare LOGIN URL reaches Config.i, while the form body with all three pairs goes to
	 * MiveBexRequest.
	 */
	public static Request<BaseParser> UserLogin(String name, String psw,String token, BaseParser mParser,	OnProtocolTaskListener callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userInfo", name));
		params.add(new BasicNameValuePair("pwd", psw));
		params.add(new BasicNameValuePair("token", token));
		Config.i(LOGIN);
		MiveBexRequest request = new MiveBexRequest(LOGIN,URLEncodedUtils.format(params, "UTF-8"), mParser,callback);
		return request;
	}
	/**
	 * Apache form of login: the same three pairs in the same order, handed with LOGIN to
	 * HttpClientManager.getHttpPost, which builds the returned request.
	 */
	public static HttpUriRequest UserLogin(String name,
			String psw, String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userInfo", name));
		params.add(new BasicNameValuePair("pwd", psw));
		params.add(new BasicNameValuePair("token", token));
		Config.i(LOGIN);
		
		return HttpClientManager.getHttpPost(LOGIN, params);
	}

	public static final String ADMINLOGIN = API + "/mobile/userInfo/login/sys?";
	/**
	 * sys_psw is the first parameter but is added last, after userInfo and token, as sysUserPwd.
	 * The request is built by HttpClientManager.getHttpPost on ADMINLOGIN.
	 */
	public static HttpUriRequest AdminUserLogin(String sys_psw, String name, String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userInfo", name));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("sysUserPwd", sys_psw));
		Config.i(ADMINLOGIN);
		return HttpClientManager.getHttpPost(ADMINLOGIN, params);
	}
	/**
	 * Volley form with the same three pairs and order, sent as a UTF-8 form body beside
	 * ADMINLOGIN.
	 */
	public static Request<BaseParser> AdminUserLogin(String sys_psw, String name, String token, BaseParser mParser,	OnProtocolTaskListener callback ) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userInfo", name));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("sysUserPwd", sys_psw));
		Config.i(ADMINLOGIN);
		MiveBexRequest request = new MiveBexRequest(ADMINLOGIN,URLEncodedUtils.format(params, "UTF-8"), mParser, callback);
		return request;
	}
	
	public static final String REGISTER = API + "/mobile/userInfo/register?";

	public static final String CODE = API + "/mobile/getCode?";

	/**
	 * 获取验证码
	 */
	public static HttpUriRequest getCode(String status, String value) {
		// status goes out as dealType and value as value, both in the URL of a GET on CODE.
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("dealType", status));
		prm.add(new BasicNameValuePair("value", value));
		String url = HttpClientManager.format(CODE, prm);
		Config.i(url);
		HttpGet mReq = new HttpGet(url);
		return mReq;
	}

	/**
	 * 用户注册
	 */
	public static HttpUriRequest UserRegister(String status, String target, String account, String psw, String code, String token) {
		// Six pairs in the order target, account, pwd, validcode, status, token, where code is
		// sent as validcode. The whole list goes to HttpClientManager.getHttpPost with REGISTER.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("target",target));
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("pwd", psw));
		params.add(new BasicNameValuePair("validcode", code));  
		params.add(new BasicNameValuePair("status", status));
		 params.add(new BasicNameValuePair("token",token));
		Config.i(REGISTER);
		return HttpClientManager.getHttpPost(REGISTER , params);
	}

	public static final String BIND = API + "/mobile/bind";

	// 绑定
	public static HttpUriRequest UserBind(String pk, String rfid, String token) {
		// pk is sent as userPk and rfid as rFid, with that capitalisation, followed by the token.
		// The request comes from HttpClientManager.getHttpPost on BIND.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userPk", pk));
		params.add(new BasicNameValuePair("rFid", rfid));
		params.add(new BasicNameValuePair("token", token));
		Config.i(HttpClientManager.format(BIND, params));
		return HttpClientManager.getHttpPost(BIND, params);
	}

	/**
	 * Both UserUnBind overloads use this one endpoint, and only the four-argument Apache form adds
	 * a pwd pair.
	 */
	public final static String UNBIND = API + "/mobile/unbind/nopassword";

	/**
	 * The parameters arrive as userPk, pwd, employeeKey, companyKey, but the pairs are added as
	 * userPk, pwd, companyKey, employeeKey.
	 */
	public static HttpUriRequest UserUnBind(String userPk, String pwd,String employeeKey,String companyKey) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userPk", userPk));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("companyKey", companyKey));
		params.add(new BasicNameValuePair("employeeKey", employeeKey));
		Config.i(UNBIND);
		return HttpClientManager.getHttpPost(UNBIND, params);
	}

	// 解绑，无需密码
	public static Request<BaseParser> UserUnBind(String userPk, String employeeKey, String companyKey, BaseParser mParser, OnProtocolTaskListener taskListener) {
		// Three pairs (userPk, companyKey and employeeKey) and no password, sent as a UTF-8 form
		// body beside UNBIND.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userPk", userPk));
		params.add(new BasicNameValuePair("companyKey", companyKey));
		params.add(new BasicNameValuePair("employeeKey", employeeKey));
		Config.i(HttpClientManager.format(UNBIND, params));
		MiveBexRequest request = new MiveBexRequest(UNBIND, URLEncodedUtils.format(params, "UTF-8"), mParser, taskListener);
		return request;
	}

	// 上传Wi-Fi
	public final static String UPLOADWIFI = API + "/mobile/machine/scan?";

	// 上传头像
	public final static String UPLOADPIC = API + "/mobile/employee/update/pic?";

	/**
	 * 签到记录
	 * 
	 * @return
	 */
	public static final String SIGNRECODE = API + "/mobile/employee/record?";
	/**
	 * companyKey, employeeKey and yearMonth go into the URL. The three-argument MiveBexRequest
	 * constructor is used, so no body string is passed.
	 */
	public static Request<BaseParser> SignRecode(String companyKey,String employeeKey,String yearMonth,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("employeeKey",employeeKey));
		params.add(new BasicNameValuePair("yearMonth",yearMonth));
		String uri = HttpClientManager.format(SIGNRECODE, params);
		Config.i(uri);
		MiveBexRequest request = new MiveBexRequest(uri,mParser,taskListener);
		return request;
	}
	
	// 忘记密码
	public final static String FORGETPSW = API + "/mobile/forgotPassword?";

	/**
	 * The URL built from FORGETPSW and the pairs is given only to Config.i. The request gets the
	 * bare FORGETPSW plus a UTF-8 form body of account, status and target.
	 */
	public static Request<BaseParser> forgetPsw(String account,String status,String target, BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("status",status));
		params.add(new BasicNameValuePair("target",target));
		String postUrl = HttpClientManager.format(FORGETPSW, params);
		Config.i(postUrl);
		MiveBexRequest request = new MiveBexRequest(FORGETPSW,URLEncodedUtils.format(params, "UTF-8"),mParser, taskListener);
		return request;
	}
	/**
	 * Apache twin: the same three pairs in the same order, passed with FORGETPSW to
	 * HttpClientManager.getHttpPost.
	 */
	public static HttpUriRequest forgetPsw(String account,String status,String target) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("status",status));
		params.add(new BasicNameValuePair("target",target));
		String postUrl = HttpClientManager.format(FORGETPSW, params);
		Config.i(postUrl);
		return HttpClientManager.getHttpPost(FORGETPSW, params);
	}
	/**
	 * 修改登录密码
	 * 
	 * @param account
	 *            用户pk
	 * @param oPsw
	 *            旧密码
	 * @param nPsw
	 *            新密码
	 * @return
	 */
	public final static String CHANGEPSW = API + "/mobile/update/login/password";

	/**
	 * account is sent as userPk, the old password as oldPwd, and the new one under the name
	 * newPsw. Only the bare CHANGEPSW URL reaches Config.i, and the three pairs travel as a UTF-8
	 * form body.
	 */
	public static Request<BaseParser> changePsw(String account, String oPsw, String nPsw, BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userPk", account));
		nvps.add(new BasicNameValuePair("oldPwd", oPsw));
		nvps.add(new BasicNameValuePair("newPsw", nPsw));
		Config.i(CHANGEPSW);
		MiveBexRequest request = new MiveBexRequest(CHANGEPSW,URLEncodedUtils.format(nvps, "UTF-8"),mParser, taskListener);
		return request;
	}
	
	// 更新
	private final static String UPDATE = API + "/mobile/version?";

	/**
	 * Passes an empty pair list, so the URL is whatever HttpClientManager.format makes of UPDATE
	 * with no parameters. UPDATE is private, so other classes reach that endpoint only through
	 * this method.
	 */
	public static HttpUriRequest getUpdate() {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		String url = HttpClientManager.format(UPDATE, prm);
		Config.i(url);
		HttpGet mReq = new HttpGet(url);
		return mReq;
	}
	/**
	 * 检查用户信息
	 * 
	 * @param userPk
	 *            用户pk
	 * @return
	 */
	 public static HttpUriRequest checkUserData(String userPk) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("userPk", userPk));
		String url = HttpClientManager.format(MONYTHRECORD, prm);
		Config.i(url);
		HttpGet mReq = new HttpGet(url);
		return mReq;
	}
	


	public static final String PUSHCID = API + "/mobile/push/validateClientId";

	/**
	 * push 
	 * 
	 * @param userPk
	 *            用户pk
	 * @param cid
	 *            推送id
	 */
	public static Request<BaseParser> setPushClientId(String userPk, String cid, BaseParser mParser,OnProtocolTaskListener taskListener) {
		// userPk goes out as userKey, the push client id under the name cliendId, and a fixed
		// type=android. All three are in the URL, and no body is sent.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userKey", userPk));
		params.add(new BasicNameValuePair("cliendId", cid));
		params.add(new BasicNameValuePair("type", "android"));
		Config.i(HttpClientManager.format(PUSHCID, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(PUSHCID, params),mParser, taskListener);
		return request;
	}

	public final static String PUSHSWITCH = API + "/mobile/push/setPushState";

	/**
	 * push 开关
	 * 
	 * @param userPk
	 *            用户pk
	 * @param type
	 *            推送状态
	 */
	public static Request<BaseParser> setPushSwitch(String userPk,String type, BaseParser mParser,OnProtocolTaskListener taskListener) {
		// type is sent as pushState in the URL. The URL is formatted once for Config.i and again
		// for the request, from the same list.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userKey", userPk));
		params.add(new BasicNameValuePair("pushState", type));
		String url = HttpClientManager.format(PUSHSWITCH, params);
		Config.i(url);
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(PUSHSWITCH, params),mParser, taskListener);
		return request;
	}
	
	//获取通知列表
	/**
	 * 
	 * @param categoryKey
	 * @param companyKey
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static final String NOTICELIST = API + "/mobile/company/information";
	/**
	 * page and pageSize are strings passed through without checks, so computing and validating
	 * page numbers is left to the caller. All four pairs go into the URL of NOTICELIST.
	 */
	public static Request<BaseParser> getNoticeList(String categoryKey,String companyKey,String page,String pageSize,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("categoryKey", categoryKey));
		prm.add(new BasicNameValuePair("companyKey", companyKey));
		prm.add(new BasicNameValuePair("page", page));
		prm.add(new BasicNameValuePair("pageSize", pageSize));
		String url = HttpClientManager.format(NOTICELIST, prm);
		Config.i(url);
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(NOTICELIST, prm),mParser, taskListener);
		return request;
	}
	/**
	 * Apache twin returning an HttpGet on the same URL, with the four pairs in the same order.
	 */
	public static HttpUriRequest getNoticeList(String categoryKey,String companyKey,String page,String pageSize) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("categoryKey", categoryKey));
		prm.add(new BasicNameValuePair("companyKey", companyKey));
		prm.add(new BasicNameValuePair("page", page));
		prm.add(new BasicNameValuePair("pageSize", pageSize));
		String url = HttpClientManager.format(NOTICELIST, prm);
		Config.i(url);
		return new HttpGet(url);
	}

	public static final String SENDPICTURE = API + "/mobile/chat/imgMsg";

	//通讯录
	public static final String ADDRESSBOOK = API + "/mobile/contact/workmatesList?";
	/**
	 * Only companyKey is sent, in the URL query of ADDRESSBOOK.
	 */
	public static Request<BaseParser> getAddressBookList(String companyKey,BaseParser mParser, OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey", companyKey));
		Config.i(HttpClientManager.format(ADDRESSBOOK, params));
		MiveBexRequest request = new MiveBexRequest(HttpClientManager.format(ADDRESSBOOK, params),mParser, taskListener);
		return request;
	}
	
	//创建群组
	public static final String EXISTADDRESSBOOK = API + "/mobile/group/create/members";
	/**
	 * Sends the same single companyKey pair as getAddressBookList, but as a UTF-8 form body beside
	 * EXISTADDRESSBOOK rather than in the URL.
	 */
	public static Request<BaseParser> getExistAddressBookList(String companyKey,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey", companyKey));
		Config.i(HttpClientManager.format(EXISTADDRESSBOOK, params));
		MiveBexRequest request = new MiveBexRequest(EXISTADDRESSBOOK,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}

	
	
	//查询群名称
	public static final String QUERYGROUPNAMEBYID = API + "/mobile/group/info";
	/**
	 * groupId is the only pair and is carried as a form body.
	 */
	public static Request<BaseParser> getGroupName(String groupId,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId",groupId));
		Config.i(HttpClientManager.format(QUERYGROUPNAMEBYID, params));
		MiveBexRequest request = new MiveBexRequest(QUERYGROUPNAMEBYID,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	
	//同事
	public static final String COLLEAGUE = API + "/mobile/contact/workmate"; 
	/**
	 * Sends the pairs companykey and employeeKey, with those exact names, as a UTF-8 form body
	 * beside COLLEAGUE.
	 */
	public static Request<BaseParser> getColleague(String companyKey,String employeeKey,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companykey", companyKey));
		params.add(new BasicNameValuePair("employeeKey", employeeKey));
		Config.i(HttpClientManager.format(COLLEAGUE, params));
		MiveBexRequest request = new MiveBexRequest(COLLEAGUE,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	

	//获取公司下所有同事
	public static final String COLLEAGUEBYCHARUSERID = API + "/mobile/chat/user/friend"; 
	/**
	 * charUserId is the only pair and is carried as a form body.
	 */
	public static Request<BaseParser> getColleagueByCharUserId(String charUserId,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("charUserId", charUserId));
		Config.i(HttpClientManager.format(COLLEAGUEBYCHARUSERID, params));
		MiveBexRequest request = new MiveBexRequest(COLLEAGUEBYCHARUSERID,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	//工作组
	public static final String WORKGROUP = API + "/mobile/contact/group";  
	/**
	 * userName and groupType go in a form body beside WORKGROUP, with groupType passed through as
	 * given.
	 */
	public static Request<BaseParser> getWorkGroupList(String userName,String groupType,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName",userName));
		params.add(new BasicNameValuePair("groupType",groupType));
		Config.i(HttpClientManager.format(WORKGROUP, params));
		MiveBexRequest request = new MiveBexRequest(WORKGROUP,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	
	//创建工作组
	public static final String CREATEWORKGROUP = API + "/mobile/chat/group/work/create";  
	/**
	 * Four pairs: companyKey, groupName, owner, and members taken from userPkStr. members is sent
	 * as one value, so the caller must already have joined any list of members into that string.
	 */
	public static Request<BaseParser> createWorkGroup(String companyKey,String groupName,String owner,boolean isCheck,String userPkStr,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("groupName",groupName));
		params.add(new BasicNameValuePair("owner", owner));
		params.add(new BasicNameValuePair("members", userPkStr));
		Config.i(HttpClientManager.format(CREATEWORKGROUP, params));
		MiveBexRequest request = new MiveBexRequest(CREATEWORKGROUP,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	
	//创建群组
	public static final String CREATEQUNGROUP = API + "/mobile/chat/group/work/create";  
	/**
	 * CREATEQUNGROUP and CREATEWORKGROUP hold equal text, so this goes to the same path as
	 * createWorkGroup. It sends no companyKey pair, only groupName, owner and members.
	 */
	public static Request<BaseParser> createQunGroup(String groupName,String owner,boolean isCheck,String userPkStr,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupName",groupName));
		params.add(new BasicNameValuePair("owner", owner));
		params.add(new BasicNameValuePair("members", userPkStr));
		Config.i(HttpClientManager.format(CREATEQUNGROUP, params));
		MiveBexRequest request = new MiveBexRequest(CREATEQUNGROUP,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	
	//获取公共组
	public static final String GETPUBLICWORKGROUP = API + "/mobile/chat/company/public/groups?";  
	/**
	 * GETPUBLICWORKGROUP ends in "?", but the two pairs go in a form body, not the URL, so the
	 * request URL still carries that trailing character.
	 */
	public static Request<BaseParser> getPublicWorkGroup(String companyKey,String userKey,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("userKey", userKey));
		Config.i(HttpClientManager.format(GETPUBLICWORKGROUP, params));
		MiveBexRequest request = new MiveBexRequest(GETPUBLICWORKGROUP,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	//参加公共组
	public static final String ATTENDPUBLICWORKGROUP = API + "/mobile/chat/group/work/open?";  
	/**
	 * userName and groupId go in a form body beside ATTENDPUBLICWORKGROUP.
	 */
	public static Request<BaseParser> JoinWorkGroupChatList(String userName,String groupId,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName",userName));
		params.add(new BasicNameValuePair("groupId", groupId));
		Config.i(HttpClientManager.format(ATTENDPUBLICWORKGROUP, params));
		MiveBexRequest request = new MiveBexRequest(ATTENDPUBLICWORKGROUP,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	
	//群会话
	public static final String WORKDROUPCHAT = API + "/mobile/chat/txtMsg";  
	/**
	 * The txt pair carries free text. UTF-8 form encoding keeps a message containing "&", "=" or
	 * non-ASCII characters as a single value next to fromUser, targetType and targetId.
	 */
	public static Request<BaseParser> setWorkGroupChatList(String fromUser,String targetType,String targetId,String txt,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fromUser",fromUser));
		params.add(new BasicNameValuePair("targetType", targetType));
		params.add(new BasicNameValuePair("targetId", targetId));
		params.add(new BasicNameValuePair("txt", txt));
		Config.i(HttpClientManager.format(WORKDROUPCHAT, params));
		MiveBexRequest request = new MiveBexRequest(WORKDROUPCHAT,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	
	//获取云好友
	public static final String YUNFRIENDS = API + "/mobile/chat/user/get/friends";  
	/**
	 * ownerUser is the only pair and is carried as a form body.
	 */
	public static Request<BaseParser> getYunFriendsList(String ownerUser,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ownerUser",ownerUser));
		Config.i(HttpClientManager.format(YUNFRIENDS, params));
		MiveBexRequest request = new MiveBexRequest(YUNFRIENDS,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	// 通过拼音或者汉字查询用户
	public static final String FINDYUNFRIENDS = API + "/mobile/chat/user/search";
	/**
	 * searchStr is sent as typed. UTF-8 form encoding turns each three-byte character, such as a
	 * Chinese one, into nine characters of the form %XX%XX%XX.
	 */
	public static Request<BaseParser> findByNameFriendsList(String searchStr,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("searchStr",searchStr));
		Config.i(HttpClientManager.format(FINDYUNFRIENDS, params));
		MiveBexRequest request = new MiveBexRequest(FINDYUNFRIENDS,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
	
	/**
	 * 添加好友请求
	 */
	public static final String ADDFRIENDSREQUEST = API + "/mobile/chat/user/add/friend";
	/**
	 * ownerUser and friendUser go in a form body beside ADDFRIENDSREQUEST.
	 */
	public static Request<BaseParser> addFriendsRequest(String ownerUser,String friendUser,BaseParser mParser,OnProtocolTaskListener taskListener) {
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("ownerUser",ownerUser));
		 params.add(new BasicNameValuePair("friendUser",friendUser));
		 Config.i(HttpClientManager.format(ADDFRIENDSREQUEST, params));
		 MiveBexRequest request = new MiveBexRequest(ADDFRIENDSREQUEST,URLEncodedUtils.format(params,"UTF-8"), mParser,taskListener);
		 return request;
	}
	
		 
	/**
	 * 同意添加好友
	 */
	public static final String CHECKADDFRIENDSREQUEST = API + "/mobile/chat/user/verify/friend";
	/**
	 * Same two pair names and order as addFriendsRequest, sent to CHECKADDFRIENDSREQUEST. Only the
	 * base URL tells the two calls apart.
	 */
	public static Request<BaseParser> checkAddFriendsRequest(String ownerUser,String friendUser,BaseParser mParser,OnProtocolTaskListener taskListener) {
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("ownerUser",ownerUser));
		 params.add(new BasicNameValuePair("friendUser",friendUser));
		 Config.i(HttpClientManager.format(CHECKADDFRIENDSREQUEST, params));
		 MiveBexRequest request = new MiveBexRequest(CHECKADDFRIENDSREQUEST,URLEncodedUtils.format(params,"UTF-8"), mParser,taskListener);
		 return request;
	}
	
	/**
	 * 获取群组成员
	 * @param companyKey
	 * @param groupKey
	 * @param mParser
	 * @param taskListener
	 * @return
	 */
public static final String GETGROUPUSERLIST = API + "/mobile/chat/group/friends?";
	
	/**
	 * companyKey and groupKey go in a form body, and the request URL keeps the trailing "?" of
	 * GETGROUPUSERLIST.
	 */
	public static Request<BaseParser> getGroupUserList(String companyKey,String groupKey,BaseParser mParser,OnProtocolTaskListener taskListener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("companyKey",companyKey));
		params.add(new BasicNameValuePair("groupKey",groupKey));
		Config.i(HttpClientManager.format(GETGROUPUSERLIST, params));
		MiveBexRequest request = new MiveBexRequest(GETGROUPUSERLIST,URLEncodedUtils.format(params, "UTF-8"), mParser,taskListener);
		return request;
	}
}
