// Company server replacement (stand-in for the app's .NET SOAP service): smsserver calls.
package companyserver;

import java.security.SecureRandom;

import com.google.gson.JsonObject;

/** smsserver/SendMobileCheck2: makes and keeps a code; no SMS can be sent, so it answers status "2" with the code. */
public class SmsServer implements Handler {
	private final SecureRandom random = new SecureRandom();

	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "SendMobileCheck2": {
			String mobile = c.str("Mobile");
			if (mobile == null || !mobile.matches("1[3578]\\d{9}"))
				return Reply.fail("0", "手机号格式不正确");
			String code = String.format("%06d", random.nextInt(1000000));
			JsonObject o = new JsonObject();
			o.addProperty("Mobile", mobile);
			o.addProperty("Code", code);
			o.addProperty("CreatedOn", c.store.now());
			synchronized (c.store) {
				c.store.list("SmsCode").add(o);
			}
			return Reply.wrap("2", "验证码为 " + code + "（测试环境不发短信，已自动填入）", code);
		}
		default:
			return Reply.fail("0", "not implemented: smsserver/" + c.method);
		}
	}
}
