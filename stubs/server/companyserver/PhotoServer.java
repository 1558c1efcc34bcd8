// Company server replacement (stand-in for the app's .NET SOAP service): photoserver calls.
package companyserver;

import com.google.gson.JsonObject;

/** photoserver: keeps uploaded photos (collection "Photo", the picture itself served at /photo/Url). */
public class PhotoServer implements Handler {
	public String handle(Call c) throws Exception {
		switch (c.method) {
		case "Save":
			String photo = c.str("Photo", "");
			if (photo.isEmpty())
				return "没有照片";
			synchronized (c.store) {
				JsonObject p = c.model.deepCopy();
				p.remove("Photo");
				p.addProperty("Url", c.store.savePhoto(photo));
				p.addProperty("EmployeeId", c.employeeId());
				p.addProperty("Employee", OrderServer.myName(c));
				p.addProperty("CreatedOn", c.store.now());
				c.store.put("Photo", p);
			}
			return "1";
		default:
			return Reply.fail("0", "not implemented: photoserver/" + c.method);
		}
	}
}
