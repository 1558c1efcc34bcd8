// Company server replacement (stand-in for the app's .NET SOAP service): shared look-ups on the store.
package companyserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Helpers over the store used by several servers: companies, employees, passwords, codes. */
final class Company {
	private Company() {
	}

	/** MD5 hex (lower case) of s, as util.Encrypt.MD5 sends passwords */
	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** stored hash equals the sent MD5 hex, either case */
	static boolean passwordMatches(JsonObject emp, String md5Hex) {
		String stored = Call.str(emp, "PassWord");
		return stored != null && md5Hex != null && stored.equalsIgnoreCase(md5Hex.trim());
	}

	static JsonObject corp(Store s, String corpId) {
		return s.find("Corp", corpId);
	}

	/** the company's options (Corp.Option), created from DefaultOption when missing */
	static JsonObject option(Store s, JsonObject corp) {
		synchronized (s) {
			if (!corp.has("Option") || !corp.get("Option").isJsonObject())
				corp.add("Option", s.obj("DefaultOption").deepCopy());
			return corp.getAsJsonObject("Option");
		}
	}

	/** the employees of a company */
	static JsonArray employees(Store s, String corpId) {
		return s.where("Employee", "CorpId", corpId);
	}

	/** an employee's public record (pojo.Contracts keys): no password */
	static JsonObject contract(JsonObject emp) {
		JsonObject o = emp.deepCopy();
		o.remove("PassWord");
		return o;
	}

	/** the code last sent to mobile, or null */
	static String smsCode(Store s, String mobile) {
		String code = null;
		synchronized (s) {
			for (JsonElement e : s.list("SmsCode"))
				if (mobile != null && mobile.equals(Call.str(e.getAsJsonObject(), "Mobile")))
					code = Call.str(e.getAsJsonObject(), "Code");
		}
		return code;
	}

	/** drops the codes sent to mobile once used */
	static void useSmsCode(Store s, String mobile) {
		synchronized (s) {
			JsonArray a = s.list("SmsCode");
			for (int i = a.size() - 1; i >= 0; i--)
				if (mobile.equals(Call.str(a.get(i).getAsJsonObject(), "Mobile")))
					a.remove(i);
		}
	}

	/** true when text contains needle (case-insensitive); an empty needle matches */
	static boolean matches(String needle, String... texts) {
		if (needle == null || needle.trim().isEmpty())
			return true;
		String n = needle.trim().toLowerCase();
		for (String t : texts)
			if (t != null && t.toLowerCase().contains(n))
				return true;
		return false;
	}

	/** the date part (yyyy-MM-dd) of a date-time text, or "" */
	static String day(String dateTime) {
		if (dateTime == null)
			return "";
		return dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
	}

	/** compares dotted version texts numerically */
	static int compareVersion(String a, String b) {
		String[] x = (a == null ? "0" : a).split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? toInt(x[i]) : 0, q = i < y.length ? toInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.replaceAll("[^0-9]", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	/** a copy of an Image list with each base64 Photo kept in the store and replaced by its Url */
	static JsonArray images(Store s, JsonElement list) {
		JsonArray out = new JsonArray();
		if (list == null || !list.isJsonArray())
			return out;
		for (JsonElement el : list.getAsJsonArray()) {
			if (!el.isJsonObject())
				continue;
			JsonObject img = el.getAsJsonObject().deepCopy();
			String photo = Call.str(img, "Photo");
			if (photo != null && !photo.isEmpty())
				img.addProperty("Url", s.savePhoto(photo));
			img.remove("Photo");
			out.add(img);
		}
		return out;
	}

	/** a day text like 2024-3-5 or 2024-03-05 10:00:00 as yyyy-MM-dd; "" when empty */
	static String normDay(String d) {
		if (d == null || d.trim().isEmpty())
			return "";
		String[] p = d.trim().split("[ T]")[0].split("[-/.]");
		if (p.length < 3)
			return d.trim();
		return String.format("%04d-%02d-%02d", toInt(p[0]), toInt(p[1]), toInt(p[2]));
	}
}
