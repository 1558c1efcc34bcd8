// Company server replacement (stand-in for the app's .NET SOAP service): userserver calls.
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** userserver: Login, InitSign, CheckPatch, ChangePassword, SaveOption, LogIdea, LogAction, LogError, ResetPassword. */
public class UserServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "Login":
			return login(c);
		case "InitSign": {
			JsonObject emp = c.me();
			if (emp == null)
				return "用户不存在";
			return Reply.raw(loginResponse(c.store, emp));
		}
		case "CheckPatch":
			return checkPatch(c);
		case "ChangePassword":
			return changePassword(c);
		case "SaveOption": {
			JsonObject emp = c.me();
			if (emp == null)
				return Reply.fail("0", "用户不存在");
			synchronized (c.store) {
				emp.addProperty("IsMark", c.str("IsMark", "1"));
			}
			return Reply.saved();
		}
		case "LogIdea":
			return log(c, "Idea");
		case "LogAction":
			return log(c, "Action");
		case "LogError":
			return log(c, "Error");
		case "ResetPassword":
			return resetPassword(c);
		default:
			return Reply.fail("0", "not implemented: userserver/" + c.method);
		}
	}

	private String login(Call c) {
		String phone = c.str("UserName");
		JsonObject emp = c.store.findBy("Employee", "MobilePhone", phone);
		if (emp == null)
			return "用户不存在";
		if (!Company.passwordMatches(emp, c.str("PassWord")))
			return "密码错误";
		if (Company.corp(c.store, Call.str(emp, "CorpId")) == null)
			return "公司不存在";
		synchronized (c.store) {
			emp.addProperty("LastLogin", c.store.now());
			emp.addProperty("IMEI", c.str("IMEI"));
			emp.addProperty("MobileModel", c.str("MobileModel"));
		}
		return Reply.raw(loginResponse(c.store, emp));
	}

	/** the bare LoginResponse of an employee: ids, names, company options, today's signs, limits, menus */
	static JsonObject loginResponse(Store s, JsonObject emp) {
		JsonObject corp = Company.corp(s, Call.str(emp, "CorpId"));
		JsonObject opt = Company.option(s, corp);
		JsonObject r = new JsonObject();
		r.addProperty("AccountId", Call.str(corp, "AccountId"));
		r.addProperty("CorpId", Call.str(corp, "Id"));
		r.addProperty("CorpName", Call.str(corp, "Name"));
		r.addProperty("EmployeeId", Call.str(emp, "Id"));
		r.addProperty("EmployeeName", Call.str(emp, "Name"));
		r.addProperty("OrgId", Call.str(emp, "OrgId"));
		r.addProperty("OrgName", Call.str(emp, "Org"));
		r.addProperty("RoleId", Call.str(emp, "RoleId"));
		r.addProperty("RoleName", Call.str(emp, "RoleName"));
		r.addProperty("LeaderId", Call.str(emp, "LeaderId"));
		r.addProperty("Leader", Call.str(emp, "Leader"));
		for (String k : new String[] { "IsSignMark", "IsSignInPhoto", "IsSignOutPhoto", "IsWaterMark", "PhotoSize", "SignTimer", "IsInRail",
				"InRailR", "IsOutRail", "OutRailR" })
			r.addProperty(k, Call.str(opt, k));
		r.addProperty("IsTrackRole", Call.str(emp, "IsTrackRole"));
		r.addProperty("IsAdmin", Call.str(emp, "IsAdmin"));
		r.addProperty("CorpBiz", Call.str(corp, "CorpBiz"));
		String in = null, out = null, today = s.today();
		synchronized (s) {
			for (JsonElement e : s.list("Sign")) {
				JsonObject m = e.getAsJsonObject();
				if (Call.str(emp, "Id").equals(Call.str(m, "EmployeeId")) && today.equals(Company.day(Call.str(m, "DocDate")))) {
					String type = Call.str(m, "Type"), d = Call.str(m, "DocDate"), time = d.length() >= 16 ? d.substring(11, 16) : d;
					if ("0".equals(type) && in == null)
						in = time;
					else if ("1".equals(type))
						out = time;
				}
			}
			r.addProperty("IsTodayMark", in != null ? "1" : "0");
			r.addProperty("SignInTime", in == null ? "" : in);
			r.addProperty("SignOutTime", out == null ? "" : out);
			r.add("SignLimit", s.list("SignLimit").deepCopy());
			r.add("Menu", s.list("Menu").deepCopy());
		}
		return r;
	}

	private String checkPatch(Call c) {
		JsonObject v = c.store.obj("Version");
		String app = c.header.get("Version"), latest = Call.str(v, "Version");
		String status = "0";
		if (app != null && Company.compareVersion(app, latest) < 0)
			status = Company.compareVersion(app, Call.str(v, "MinVersion")) < 0 ? "2" : "1";
		JsonObject r = new JsonObject();
		r.addProperty("Uri", c.base + "download/" + Call.str(v, "Apk"));
		r.addProperty("Info", Call.str(v, "Info"));
		r.addProperty("Version", latest);
		return Reply.wrap(status, "0".equals(status) ? "已是最新版本" : "发现新版本", r);
	}

	private String changePassword(Call c) {
		JsonObject emp = c.me();
		if (emp == null)
			return "用户不存在";
		String now = c.str("NewCode");
		if (!Company.passwordMatches(emp, c.str("ThisCode")))
			return "原密码错误";
		if (now == null || now.isEmpty())
			return "新密码不能为空";
		synchronized (c.store) {
			emp.addProperty("PassWord", Company.md5(now));
		}
		return Reply.raw("1");
	}

	private String resetPassword(Call c) {
		String phone = c.str("UserName"), code = c.str("Verification"), pw = c.str("PassWord");
		JsonObject emp = c.store.findBy("Employee", "MobilePhone", phone);
		if (emp == null)
			return Reply.fail("0", "该手机号未注册");
		String sent = Company.smsCode(c.store, phone);
		if (sent == null || !sent.equals(code))
			return Reply.fail("0", "验证码错误");
		if (pw == null || pw.isEmpty())
			return Reply.fail("0", "密码不能为空");
		synchronized (c.store) {
			emp.addProperty("PassWord", Company.md5(pw));
		}
		Company.useSmsCode(c.store, phone);
		return Reply.saved();
	}

	/** keeps the model with who and when in the named log */
	private String log(Call c, String name) {
		JsonObject o = c.model.deepCopy();
		String id = o.has("Id") ? Call.str(o, "Id") : null;
		o.addProperty("LogId", id != null ? id : c.store.newId());
		o.remove("Id");
		o.addProperty("EmployeeId", c.employeeId());
		o.addProperty("CorpId", c.corpId());
		o.addProperty("CreatedOn", c.store.now());
		JsonArray a = c.store.list(name);
		synchronized (c.store) {
			a.add(o);
		}
		return Reply.saved();
	}
}
