// Company server replacement (stand-in for the app's .NET SOAP service): corpserver calls.
package companyserver;

import com.google.gson.JsonObject;

/** corpserver: Register2 (new company and its first user), GetOption, SaveOption. */
public class CorpServer implements Handler {
	static final String[] OPTIONS = { "IsSignMark", "SignTimer", "IsSignInPhoto", "IsSignOutPhoto", "IsWaterMark", "PhotoSize" };

	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "Register2":
			return register(c);
		case "GetOption": {
			JsonObject corp = Company.corp(c.store, c.corpId());
			if (corp == null)
				return Reply.fail("0", "公司不存在");
			JsonObject opt = Company.option(c.store, corp), r = new JsonObject();
			r.addProperty("CorpBiz", Call.str(corp, "CorpBiz"));
			for (String k : OPTIONS)
				r.addProperty(k, Call.str(opt, k));
			return Reply.ok(r);
		}
		case "SaveOption": {
			JsonObject corp = Company.corp(c.store, c.corpId());
			if (corp == null)
				return Reply.fail("0", "公司不存在");
			JsonObject opt = Company.option(c.store, corp);
			synchronized (c.store) {
				if (c.str("CorpBiz") != null)
					corp.addProperty("CorpBiz", c.str("CorpBiz"));
				for (String k : OPTIONS)
					if (c.str(k) != null)
						opt.addProperty(k, c.str(k));
			}
			return Reply.saved();
		}
		default:
			return Reply.fail("0", "not implemented: corpserver/" + c.method);
		}
	}

	private String register(Call c) {
		Store s = c.store;
		String name = c.str("CorpName"), leader = c.str("Leader"), mobile = c.str("Mobile"), code = c.str("CheckCode"),
				pw = c.str("PassWord");
		if (name == null || leader == null || mobile == null || pw == null || name.isEmpty() || leader.isEmpty() || pw.isEmpty())
			return Reply.fail("0", "请填写完整的注册信息");
		String sent = Company.smsCode(s, mobile);
		if (sent == null || !sent.equals(code))
			return Reply.fail("0", "验证码错误");
		synchronized (s) {
			if (s.findBy("Employee", "MobilePhone", mobile) != null)
				return Reply.fail("0", "该手机号已注册");
			JsonObject corp = new JsonObject();
			String corpId = s.newId();
			corp.addProperty("Id", corpId);
			corp.addProperty("AccountId", s.newId());
			corp.addProperty("Name", name);
			corp.addProperty("CorpBiz", c.str("CorpBiz", "FMCG"));
			corp.addProperty("CreatedOn", s.now());
			corp.add("Option", s.obj("DefaultOption").deepCopy());
			s.put("Corp", corp);
			JsonObject org = new JsonObject();
			org.addProperty("CorpId", corpId);
			org.addProperty("Name", name);
			org.addProperty("FullName", name);
			String orgId = s.put("Org", org);
			JsonObject emp = new JsonObject();
			emp.addProperty("CorpId", corpId);
			emp.addProperty("Code", "001");
			emp.addProperty("Name", leader);
			emp.addProperty("MobilePhone", mobile);
			emp.addProperty("PassWord", Company.md5(pw));
			emp.addProperty("OrgId", orgId);
			emp.addProperty("Org", name);
			emp.addProperty("OrgFullName", name);
			emp.addProperty("RoleName", "管理员");
			emp.addProperty("IsAdmin", "1");
			emp.addProperty("IsTrackRole", "1");
			emp.addProperty("IsMark", "1");
			emp.addProperty("CreatedOn", s.now());
			s.put("Employee", emp);
			emp.addProperty("RoleId", Call.str(emp, "Id"));
			Company.useSmsCode(s, mobile);
		}
		return Reply.saved();
	}
}
