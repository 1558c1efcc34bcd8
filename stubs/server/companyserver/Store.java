// Company server replacement (stand-in for the app's .NET SOAP service): its in-memory data.
package companyserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's data: seed.json (one company's configuration) loaded into a JsonObject whose
 * top-level arrays are named collections, plus everything the app saves. All methods lock the store.
 */
public class Store {
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE = "yyyy-MM-dd";

	private final JsonObject root;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** a fresh store from the class path's companyserver/seed.json */
	public Store() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	/** the named top-level array (created empty when absent); live, edit under synchronized(store) */
	public synchronized JsonArray list(String name) {
		JsonElement e = root.get(name);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			root.add(name, e);
		}
		return e.getAsJsonArray();
	}

	/** the named top-level object (created empty when absent) */
	public synchronized JsonObject obj(String name) {
		JsonElement e = root.get(name);
		if (e == null || !e.isJsonObject()) {
			e = new JsonObject();
			root.add(name, e);
		}
		return e.getAsJsonObject();
	}

	/** a new unique Id */
	public String newId() {
		return UUID.randomUUID().toString();
	}

	/** the element of list name whose Id is id, or null */
	public synchronized JsonObject find(String name, String id) {
		return findBy(name, "Id", id);
	}

	/** the first element of list name whose key's value (as text) equals value, or null */
	public synchronized JsonObject findBy(String name, String key, String value) {
		if (value == null)
			return null;
		for (JsonElement e : list(name)) {
			if (e.isJsonObject() && value.equals(Call.str(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		}
		return null;
	}

	/** a new array of the elements of list name whose key's value equals value (null matches null/absent) */
	public synchronized JsonArray where(String name, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list(name)) {
			String v = Call.str(e.getAsJsonObject(), key);
			if (value == null ? v == null : value.equals(v))
				out.add(e);
		}
		return out;
	}

	/** adds o, or replaces the element with o's Id; gives o a new Id when its Id is empty; returns the Id */
	public synchronized String put(String name, JsonObject o) {
		String id = Call.str(o, "Id");
		if (id == null || id.isEmpty() || id.equals("0")) {
			id = newId();
			o.addProperty("Id", id);
		}
		JsonArray a = list(name);
		for (int i = 0; i < a.size(); i++) {
			if (id.equals(Call.str(a.get(i).getAsJsonObject(), "Id"))) {
				a.set(i, o);
				return id;
			}
		}
		a.add(o);
		return id;
	}

	/** removes the element with this Id; true when found */
	public synchronized boolean remove(String name, String id) {
		JsonObject o = find(name, id);
		return o != null && list(name).remove(o);
	}

	/** now as yyyy-MM-dd HH:mm:ss (the app's date-time format) */
	public String now() {
		return new SimpleDateFormat(DATE_TIME).format(new Date());
	}

	/** today as yyyy-MM-dd */
	public String today() {
		return new SimpleDateFormat(DATE).format(new Date());
	}

	/** keeps a photo sent as base64; returns its Url relative to R.string.photourl (http://host/photo/) */
	public synchronized String savePhoto(String base64) {
		String name = newId() + ".jpg";
		files.put(name, Base64.getMimeDecoder().decode(base64 == null ? "" : base64));
		return name;
	}

	/** a stored photo's bytes by its relative Url, or null */
	public synchronized byte[] photo(String url) {
		return files.get(url);
	}
}
