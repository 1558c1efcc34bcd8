/*
 * Wraps the SOAP calls for photos: it lists photo types, uploads one captured image, and fetches
 * one photo back as a Bitmap. Each public call builds the same three identity headers from the
 * Header singleton, which is fed the stored application object. It then puts a single JSON string
 * under the body key "model" and sends it through a SoapService obtained from GetWebService.
 * Failures are caught inside each method and come back as an empty list, false or null instead of
 * an exception. A private helper decodes a local image file at reduced size.
 */
package com.dortalio.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dortalio.entity.Header;
import com.dortalio.entity.Picture;
import com.dortalio.entity.PictureType;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Image;
import com.dortalio.util.GetWebService;
import com.dortalio.util.PictureToBase64;
import com.dortalio.util.PictureUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureService {

	/**
	 * Application object passed to Header.getInstance on every request to supply the account, corp
	 * and employee ids.
	 */
	public OPCAplication opcAplication;

	public PictureService(OPCAplication opcAplication) {
		super();
		this.opcAplication = opcAplication;
	}

	public ArrayList<PictureType> getPictureTypeList() {
		ArrayList<PictureType> list;
		try {
			list = new ArrayList<PictureType>();

			// Asks the enum service for all entries whose TypeCode is "PhotoType" (set below).
			SoapService s = GetWebService.SoapService("enumserver", "FindAll");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();

			// The header list is positional, so the ids go in this order: account, corp, employee.
			// Every request in these services uses the same order.
			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("TypeCode", "PhotoType");
			bodys.put("model", param.toString());
			String json = s.getResponseWebSerivce(headers, bodys);

			JSONArray jsonArray = new JSONArray(json);
			// A pseudo-type with id "all" and label "无类别" ("no category") always comes first.
			// savePictureToServer sends "all" as an empty TypeId.
			list.add(new PictureType("all", "无类别"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.getString("Id");
				String name = jsonObject.getString("Name");
				PictureType p = new PictureType(id, name);
				list.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a reply that is not a JSON array, discards the partly built
			// list. Callers then get an empty list, not one holding only the "all" entry.
			list = new ArrayList<PictureType>();
		}
		return list;
	}

	public boolean savePictureToServer(Image p) {
		boolean flag = false;
		try {
			SoapService s = GetWebService.SoapService("photoserver", "Save");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();

			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			HashMap<String, Object> bodys = new HashMap<String, Object>();

			// The image is loaded and base64-encoded from the Image's name, using the application
			// object, and is sent as the "Photo" field.
			String pictureBase64 = PictureUtil.bitmapToString(p.getName(),
					opcAplication);

			JSONObject param = new JSONObject();
			param.put("Id", p.getId());
			param.put("Description", p.getDescription());
			param.put("PhotoDate", p.getTime());
			param.put("PointId", p.getPointId());
			// Maps the "all" pseudo-type back to an empty TypeId. A null type id throws here, is
			// caught below, and the method returns false.
			param.put("TypeId", p.getTypeId().equals("all") ? "" : p
					.getTypeId());
			param.put("Photo", pictureBase64);
			param.put("Address", p.getAddress());
			param.put("LON", p.getlON());
			param.put("LAT", p.getlAT());
			param.put("Province", p.getProvince());
			param.put("City", p.getCity());
			param.put("County", p.getCounty());

			bodys.put("model", param.toString());
			String str = s.getResponseWebSerivce(headers, bodys);
			// Only the exact reply "1" counts as success. A null reply throws on equals, is
			// caught, and leaves false.
			if (str.equals("1")) {
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean savePictureListToServer(ArrayList<Picture> list) {
		return true;
	}

	/**
	 * Only args[0], the photo id, is read. Calling with no arguments throws
	 * ArrayIndexOutOfBoundsException to the caller, because only JSONException is caught.
	 */
	public Bitmap findPictureById(String... args) {
		String str;
		Bitmap bm = null;
		try {
			SoapService s = GetWebService.SoapService("photoserver", "Find");
			// 设置主机头列表
			List<String> headers = new ArrayList<String>();

			headers.add(Header.getInstance(opcAplication).getAccountId());
			headers.add(Header.getInstance(opcAplication).getCorpId());
			headers.add(Header.getInstance(opcAplication).getEmployeeId());

			// 组装参数
			HashMap<String, Object> bodys = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("Id", args[0]);
			bodys.put("model", param.toString());
			str = s.getResponseWebSerivce(headers, bodys);
			// A reply without "{" (empty, null or plain text) returns null without parsing.
			// Otherwise the object's "Photo" field is decoded from base64.
			if (str != null && str.contains("{")) {
				Log.i("Test", str);
				JSONObject jsonObject = new JSONObject(str);
				String pictureBase64 = jsonObject.getString("Photo");
				bm = PictureToBase64.stringtoBitmap(pictureBase64);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return bm;
	}

	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the width and height into o.outWidth and o.outHeight, without
			// allocating pixels.
			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				// Closing in finally releases the file even if the bounds decode throws.
				in.close();
			}

			int scale = 1;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int REQUIRED_SIZE = 35;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// Pixels are decoded with a sampling factor of 20. The file is reopened because the
			// first stream was already closed after the bounds pass.
			o2.inSampleSize = 20;
			FileInputStream in2 = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(in2, null, o2);
			} finally {
				in2.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		// Returns null when the file is missing or reading fails, since both exceptions are
		// swallowed.
		return b;
	}
}
