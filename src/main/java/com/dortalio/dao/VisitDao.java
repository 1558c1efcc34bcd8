/*
 * Stores field visits in the app's SQLite database. Each visit is a visitdaily row for an
 * employee, point and date. Under it sit visitstep rows, visititem rows for each step's top-level
 * and child dots, and visititemimage rows for photos. findStep resets a caller's Step template,
 * then either inserts fresh rows through saveStep or fills the template from stored values.
 * updateStep writes edits back and marks the visit uploadable once no outstanding steps remain.
 * The findIsCanUp methods load one step with status 1 or 3, with photos encoded, and
 * updateStepStatus records the result. All methods share one static DataBaseHelper.
 */
package com.dortalio.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dortalio.dto.FindNoUpStep;
import com.dortalio.dto.NoUpVisitDaily;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.pojo.Step;
import com.dortalio.util.AllDate;
import com.dortalio.util.PictureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Each public method opens its own database handle from the shared helper and runs plain SQL with
 * positional parameters, with no explicit transactions.
 */
public class VisitDao {

	/**
	 * Static, so it is shared by every VisitDao; each constructor reassigns it from
	 * DataBaseHelper.getInstance.
	 */
	private static DataBaseHelper dataBaseHelper;
	/**
	 * Used for the content resolver in updateStep and for photo encoding in baseFindIsCanUpStep.
	 */
	private OPCAplication context;

	/**
	 * The Context passed in must be an OPCAplication, or the cast throws ClassCastException.
	 */
	public VisitDao(Context context) {
		dataBaseHelper = DataBaseHelper.getInstance(context);
		this.context=(OPCAplication) context;

	}

	String[] columnsLine = { "lineid", "employeeid", "line", "pointid", "seqnum" };

	/**
	 * Inserts only what is missing. A visitdaily row is added only when none matches this
	 * employee, point and visit date. The step row and its items are added only when no visitstep
	 * row has this step uuid under this visitdaily id, so repeating the call creates no
	 * duplicates.
	 */
	public void saveStep(Step step) {
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		String sqldaily = "select * from visitdaily where employeeid=? and pointid=? and docdate=?";
		String[] dailyParams = { step.getEmployeeId(), step.getPointId(),step.getVisitDocDate() };

		Cursor dailyCursor = database.rawQuery(sqldaily, dailyParams);

		if (!dailyCursor.moveToNext()) {
			saveVisitdaily(step, database);
		}
		dailyCursor.close();

		String sql = "select * from visitstep where uuid=? and visitdailyid=?";
		String[] params = { step.getStepId(), step.getVisitdailyId() };

		Cursor cursor = database.rawQuery(sql, params);

		if (!cursor.moveToNext()) {

			// Values are positional, so their order must match the visitstep table's column order;
			// the two "0" values and the two timestamps are set here, not taken from the Step.
			String saveStepSql = "insert into visitstep values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String[] paramsStep = { step.getStepId(), step.getDocDate(), step.getProvince(),
					step.getCity(), step.getCounty(), step.getAddress(), step.getlON(), step.getlAT(),
					step.getVisitdailyId(), step.getForm(), step.getStep(), "0", AllDate.get24DateTime(),step.getIsMustStep(),"0",AllDate.get24DateTime() };
			database.execSQL(saveStepSql, paramsStep);

			// Items and images are written only alongside a new step row; for an existing step
			// they are changed through updateItem instead.
			saveItem(step, database);
		}
		cursor.close();

	}

	/**
	 * Writes the step's location and status, checks whether the whole visit is now complete,
	 * updates the visitdaily row and the item values, and pushes the status to the content
	 * provider once the visit is complete. getStatusCode and getIsUpLoad must be non-null, since
	 * equals is called on them.
	 */
	public void updateStep(Step step) {

		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		String uid = step.getVisitdailyId();
		String stepdate = step.getStepDate();
		// A step saved without a step date is stamped with the current time.
		if(stepdate==null)stepdate=AllDate.get24DateTime();
		// Status "1" always forces iscommited to "1"; any other status keeps the Step's own
		// iscommited value.
		if(step.getStatusCode().equals("1"))
			step.setIscommited("1");
		database.execSQL(
				"update visitstep set iscommited=?, province=?,city=?,county=?,address=?,lon=?,lat=? ,status=? ,stepdate=? where uuid=? and visitdailyid=? ",
				new String[] {step.getIscommited(), step.getProvince(), step.getCity(), step.getCounty(), step.getAddress(), step.getlON(),
						step.getlAT(), step.getStatusCode(),stepdate, step.getStepId(), uid });
		// Runs after this step's own update, so its new status is counted. A step is outstanding
		// when it is optional with status -1 or 0, or mandatory with status -1. For example, a
		// mandatory step at 1 plus an optional step at 0 leaves a match, so isUpLoad keeps its
		// prior value. With both at 1 nothing matches and isUpLoad becomes "1".
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

		Cursor c = db.rawQuery("select * from visitstep where visitdailyid=? and ((ismuststep='0' and (status='-1' or status='0')) or (ismuststep='1' and status='-1'))",
				new String[] { uid });
		if(!c.moveToNext()){
			step.setIsUpLoad("1");
		}
		c.close();
		// isupload here comes from the check above, so the visit is flagged uploadable in the same
		// write as its other fields.
		String sql = "update visitdaily set description=?,enterdate=?,province=?,city=?,county=?,address=?,lon=?,lat=?,title=?,nextplan=?,nextdate=?,org=?,visittype=?,custstatus=?,isupload=? where uuid=?";
		String[] params = { step.getDescription(), step.getEnterDate(), step.getProvince(),
				step.getCity(), step.getCounty(), step.getAddress(), step.getlON(), step.getlAT(),
				step.getTitle(), step.getNextPlan(), step.getNextDate(), step.getOrg(),
				step.getVisitTypeId(), step.getCustStatusId(), step.getIsUpLoad(), uid };
		database.execSQL(sql, params);
		
		updateItem(step, database, uid);
		
		// Only when the visit is complete and this step's status is "1" is the status sent through
		// the content provider at this URI and then written locally a second time.
		if(step.getIsUpLoad().equals("1")&&step.getStatusCode().equals("1")){
			ContentResolver cr = context.getContentResolver();
			ContentValues cv=new ContentValues();
			cv.put("status",step.getStatusCode());
			cr.update(Uri.parse("content://com.dortalio.opc/visitstep/status"), cv, "uuid=? and visitdailyid=?", new String[]{step.getStepId(), step.getVisitdailyId()});
		
			database.execSQL(
					"update visitstep set status=? where uuid=? and visitdailyid=? ",
					new String[] {  step.getStatusCode(), step.getStepId(), step.getVisitdailyId() });
		}
	}

	/**
	 * Updates item rows by their uuid. Top-level rows take itemvalue from getInfo; child rows take
	 * itemvalue from getiDecimal, plus enumid and isok. An item with no stored row matches nothing
	 * and is not created. Images use "replace into", so saving an image id again overwrites its
	 * row.
	 */
	private void updateItem(Step step, SQLiteDatabase database, String uid) {
		List<Dot> dotList = step.getDot();
		for (Dot dot : dotList) {
			String sql3 = "update visititem set itemvalue=? where uuid=? and visitdailyid=? and stepid=?";
			String[] params3 = { dot.getInfo(), dot.getId(), uid, step.getStepId() };
			database.execSQL(sql3, params3);
			List<Dot> sonDotList = dot.getDot();
			for (Dot dot2 : sonDotList) {
				String sql2 = "update visititem set itemvalue=?,enumid=?,isok=? where uuid=? and visitdailyid=? and stepid=?";
				String[] params2 = { dot2.getiDecimal(), dot2.getSelectEnumId(), dot2.getIsOk(), dot2.getId(), uid,
						step.getStepId() };
				database.execSQL(sql2, params2);
			}
		}

		// Visit.Leave photos belong to the step as a whole and are keyed by the visitdaily id.
		// Other forms key each photo by the id of its top-level dot, which is how findStep and
		// baseFindIsCanUpStep look them up again.
		if ("Visit.Leave".equals(step.getForm())) {
			List<Image> list = step.getImages();
			if (list != null) {
				for (Image image : list) {
					String saveImageSql = "replace into visititemimage values (?,?,?,?,?,?)";
					String[] imageParams = { image.getId(), image.getUrl(),
							step.getVisitdailyId(), step.getForm(), image.getTime(),
							image.getTime() };
					database.execSQL(saveImageSql, imageParams);
				}
			}
		}else {
			for (Dot dot : dotList) {
				List<Image> list = dot.getImages();
				for (Image image : list) {
					String saveImageSql = "replace into visititemimage values (?,?,?,?,?,?)";
					String[] imageParams = { image.getId(), image.getUrl(), dot.getId(),
							step.getForm(), image.getTime(), image.getTime() };
					database.execSQL(saveImageSql, imageParams);
				}
			}
		}
	}

	/**
	 * Inserts 21 positional values in table column order. The employee, point and visit date are
	 * copied from the Step; the Step's visitdaily id becomes the row id, and the row ends with "0"
	 * and the current time.
	 */
	private void saveVisitdaily(Step step, SQLiteDatabase database) {
		String sql = "insert into visitdaily values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		String[] params = { step.getVisitdailyId(), step.getVisitDocDate(), step.getDescription(),
				step.getProvince(), step.getCity(), step.getCounty(), step.getAddress(),
				step.getlON(), step.getlAT(), step.getEnterDate(), step.getTitle(),
				step.getNextPlan(), step.getNextDate(), step.getOrg(), step.getEmployeeId(),
				step.getPointId(), step.getPoint(), step.getVisitTypeId(), step.getCustStatusId(),
				"0", AllDate.get24DateTime() };
		database.execSQL(sql, params);
	}

	/**
	 * Inserts one row per top-level dot and one per child, then any photos. Top-level rows leave
	 * the parent slot empty and store getInfo as the value. Child rows carry the parent's dotId
	 * and store getiDecimal, isOk and the selected enum. Readers rebuild the tree by matching
	 * parentitem against the parent's dotId.
	 */
	private void saveItem(Step step, SQLiteDatabase database) {
		String sql = "insert into visititem values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		List<Dot> dotList = step.getDot();
		for (Dot dot : dotList) {
			String[] paramsdot = { dot.getId(), "", "", "", "", step.getVisitdailyId(),
					step.getStepId(), step.getStep(), dot.getDotId(), dot.getName(), "", "", "", "", "", "",
					dot.getInfo(), AllDate.get24DateTime() };
			database.execSQL(sql, paramsdot);

			List<Dot> sonDotList = dot.getDot();
			for (Dot dot2 : sonDotList) {
				String[] paramsSonDot = { dot2.getId(), dot2.getIsOk(), "", "", "",
						step.getVisitdailyId(), step.getStepId(), step.getStep(),
						dot2.getDotId(), dot2.getName(), "", dot.getDotId(), "", "",
						dot2.getSelectEnumId(), dot2.getInputMode(), dot2.getiDecimal(),
						AllDate.get24DateTime() };
				database.execSQL(sql, paramsSonDot);
			}
		}

		// Unlike updateItem, the last image column is the save time rather than the photo time.
		if ("Visit.Leave".equals(step.getForm())) {
			List<Image> list = step.getImages();
			if (list != null) {
				for (Image image : list) {
					String saveImageSql = "replace into visititemimage values (?,?,?,?,?,?)";
					String[] imageParams = { image.getId(), image.getUrl(),
							step.getVisitdailyId(), step.getForm(), image.getTime(),
							AllDate.get24DateTime() };
					database.execSQL(saveImageSql, imageParams);
				}
			}
		} else {
			for (Dot dot : dotList) {
				List<Image> list = dot.getImages();
				// Dots without an image list are skipped here.
				if(list!=null){
					for (Image image : list) {
						String saveImageSql = "replace into visititemimage values (?,?,?,?,?,?)";
						String[] imageParams = { image.getId(), image.getUrl(), dot.getId(),
								step.getForm(), image.getTime(), AllDate.get24DateTime() };
						database.execSQL(saveImageSql, imageParams);
					}
				}
			}
		}
	}

	/**
	 * Gives the dot and each child a fresh random UUID before inserting them. The objects the
	 * caller passed in are changed, so the caller can use the new ids in later updates. No photos
	 * are written and no existing rows are checked.
	 */
	public void saveAddCompete(Step step, Dot d) {
		// Competing product items are saved separately
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		String sql = "insert into visititem values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		d.setId(UUID.randomUUID().toString());
		String[] paramsdot = { d.getId(), "", "", "", "", step.getVisitdailyId(),
				step.getStepId(), step.getStep(), d.getDotId(), d.getName(), "", "", "", "", "",
				"", d.getInfo(), AllDate.get24DateTime() };
		database.execSQL(sql, paramsdot);

		List<Dot> sonDotList = d.getDot();
		for (Dot dot2 : sonDotList) {

			dot2.setId(UUID.randomUUID().toString());

			String[] paramsSonDot = { dot2.getId(), dot2.getIsOk(), "", "", "",
					step.getVisitdailyId(), step.getStepId(), step.getStep(), dot2.getDotId(),
					dot2.getName(), "", d.getDotId(), "", "", dot2.getSelectEnumId(),
					dot2.getInputMode(), dot2.getiDecimal(), AllDate.get24DateTime() };
			database.execSQL(sql, paramsSonDot);
		}
	}

	/**
	 * Takes a template Step that must have the point, employee, step id, form and dot tree set. It
	 * resets the template and looks up the visit for the query date, or today if none was given.
	 * If no visit or step exists, it creates one through saveStep. Otherwise it merges the stored
	 * values into the template and returns it.
	 */
	public Step findStep(Step step) {

		try{
			// Clearing first keeps values from an earlier lookup from leaking in; it also gives
			// every dot and child a new random id, which stands until a stored row replaces it.
			clearStep(step);

			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

			String docDateparams = step.getQueryConditionDocDate();
			// The query date is used once and cleared, so the next call on the same Step falls
			// back to the current date unless it is set again.
			step.setQueryConditionDocDate(null);
			String sqldaily = "select * from visitdaily where pointid=? and employeeid=? and docdate=?";
			String[] dailyParams = { step.getPointId(), step.getEmployeeId(),
					docDateparams == null ? AllDate.getCurrentTime() : docDateparams };

			Cursor cursor1 = db.rawQuery(sqldaily, dailyParams);

			fillVisitDailyFromDB(step, cursor1);

			// fillVisitDailyFromDB leaves the id null when no visit matched, which is the signal
			// to create the visit, step and items with the fresh ids from clearStep.
			if (step.getVisitdailyId() == null) {

				String docDate = docDateparams == null ? AllDate.getCurrentTime() : docDateparams;
				step.setVisitDocDate(docDate);
				step.setVisitdailyId(UUID.randomUUID().toString());
				step.setIsUpLoad("0");
				step.setStatusCode("0");
				saveStep(step);
				return step;
			}

			String sqlStep = "select * from visitstep where visitdailyid=? and uuid=?";
			String[] stepParams = { step.getVisitdailyId(), step.getStepId() };

			Cursor cursor2 = db.rawQuery(sqlStep, stepParams);

			String uuId = null;

			if (cursor2.moveToNext()) {

				uuId = cursor2.getString(cursor2.getColumnIndex("uuid"));
				step.setProvince(cursor2.getString(cursor2.getColumnIndex("province")));
				step.setCity(cursor2.getString(cursor2.getColumnIndex("city")));
				step.setCounty(cursor2.getString(cursor2.getColumnIndex("county")));
				String address = cursor2.getString(cursor2.getColumnIndex("address"));
				String lon = cursor2.getString(cursor2.getColumnIndex("lon"));
				String lat = cursor2.getString(cursor2.getColumnIndex("lat"));
				String statuscod = cursor2.getString(cursor2.getColumnIndex("status"));
				String stepdate = cursor2.getString(cursor2.getColumnIndex("stepdate"));
				String iscommited = cursor2.getString(cursor2.getColumnIndex("iscommited"));
				step.setAddress(address);
				step.setlAT(lat);
				step.setlON(lon);
				step.setStatusCode(statuscod);
				step.setStepDate(stepdate);
				step.setIscommited(iscommited);

			}
			cursor2.close();

			// The visit exists but this step does not. saveStep then finds the visit by the visit
			// date that fillVisitDailyFromDB copied in, and inserts only the step and its items.
			if (uuId == null) {

				step.setStatusCode("0");
				saveStep(step);

				return step;

			} else {

				// Leave steps keep only step-level photos. Rows with an empty or null url are
				// dropped, and each kept image records the visitdaily id as its item id.
				if (step.getForm().equals("Visit.Leave")) {
					Cursor c4 = db.rawQuery("select * from visititemimage where visititemid=?", new String[] { step
							.getVisitdailyId() });
					List<Image> imageList = new ArrayList<Image>();
					while (c4.moveToNext()) {

						String urlname = c4.getString(c4.getColumnIndex("url"));
						String uuid = c4.getString(c4.getColumnIndex("uuid"));
						String taketime = c4.getString(c4.getColumnIndex("taketime"));
						if(urlname!=null&&!"".equals(urlname)){
							Image image1 = new Image();
							image1.setId(uuid);
							image1.setUrl(urlname);
							image1.setTime(taketime);
							image1.setItemId(step.getVisitdailyId());
							imageList.add(image1);
						}
					}
					c4.close();
					step.setImages(imageList);
				
				}else{

				
				// Each stored item row is matched against the template tree. A row with a
				// non-empty parentitem fills any child whose dotId and parentNodeId both match;
				// other rows fill the top-level dot with the same dotId. For example, a row with
				// dotid B1 and parentitem B fills child B1 under a parent whose dotId is B.
				// Replacing the random id with the stored uuid makes later updateItem calls hit
				// the stored row.
				Cursor cursor3 = db.rawQuery("select * from visititem where visitdailyid=? and stepid=?", new String[] {
						step.getVisitdailyId(), step.getStepId() });

				List<Dot> listdot = step.getDot();

				while (cursor3.moveToNext()) {

					String uuid = cursor3.getString(cursor3.getColumnIndex("uuid"));
					String dotid = cursor3.getString(cursor3.getColumnIndex("dotid"));
					String parentitem = cursor3.getString(cursor3.getColumnIndex("parentitem"));

					for (Dot dot : listdot) {

						// Child node values
						if (parentitem != null && !"".equals(parentitem)) {

							List<Dot> listson = dot.getDot();
							String enumid = cursor3.getString(cursor3.getColumnIndex("enumid"));
							String itemvalue = cursor3.getString(cursor3.getColumnIndex("itemvalue"));
							String isok = cursor3.getString(cursor3.getColumnIndex("isok"));
							for (Dot dotson : listson) {
								if (dotson.getDotId().equals(dotid)) {
									if (dotson.getParentNodeId().equals(parentitem)) {
										List<OpcEnum> opcEnumList = dotson.getEnums();
										// Mark the selected enum
										if (opcEnumList != null)

											for (OpcEnum opcEnum : opcEnumList) {

												// Only the enum whose id equals the stored enumid is
												// flagged "1", and every other enum of that child is
												// flagged "0".
												if (opcEnum.getId().equals(enumid)) {

													opcEnum.setIsOk("1");
													dotson.setSelectEnumId(enumid);

												} else {

													opcEnum.setIsOk("0");

												}

											}
										dotson.setIsOk(isok);

										dotson.setId(uuid);

										dotson.setiDecimal(itemvalue);

									}

								}

							}

						} else { // Top-level parent node

							if (dot.getDotId().equals(dotid)) {

								String inforation = cursor3.getString(cursor3.getColumnIndex("itemvalue"));

								dot.setInfo(inforation);

								dot.setId(uuid);

							}

						}

					}
				}
				cursor3.close();
				// Photo lookup uses each top-level dot's id after the merge. A dot with no stored
				// row still has its random id from clearStep and gets an empty list.
				for (Dot dot : listdot) {

					Cursor c4 = db.rawQuery("select * from visititemimage where visititemid=?", new String[] { dot
							.getId() });
					List<Image> imageList = new ArrayList<Image>();
					while (c4.moveToNext()) {

						String urlname = c4.getString(c4.getColumnIndex("url"));
						String uuid = c4.getString(c4.getColumnIndex("uuid"));
						String taketime = c4.getString(c4.getColumnIndex("taketime"));
						if(urlname!=null&&!"".equals(urlname)){
							Image image1 = new Image();
							image1.setId(uuid);
							image1.setUrl(urlname);
							image1.setTime(taketime);
							image1.setItemId(dot.getId());
							imageList.add(image1);
						}
					}
					c4.close();
					dot.setImages(imageList);
					

				}

			}
			}

		} catch (Exception e) {
		}
		// Any exception above ends the lookup early, and the step is returned as filled up to that
		// point.
		return step;
	}

	/**
	 * Reads only the first matching row and always closes the cursor. The stored docdate goes into
	 * both docDate and visitDocDate. When no row exists, nothing is set and the visitdaily id
	 * stays null.
	 */
	private void fillVisitDailyFromDB(Step step, Cursor cursor1) {
		if (cursor1.moveToNext()) {

			String visitDailyId = cursor1.getString(cursor1.getColumnIndex("uuid"));
			String docdate = cursor1.getString(cursor1.getColumnIndex("docdate"));
			String description = cursor1.getString(cursor1.getColumnIndex("description"));
			String enterdate = cursor1.getString(cursor1.getColumnIndex("enterdate"));
			String title = cursor1.getString(cursor1.getColumnIndex("title"));
			String nextplan = cursor1.getString(cursor1.getColumnIndex("nextplan"));
			String nextdate = cursor1.getString(cursor1.getColumnIndex("nextdate"));
			String point = cursor1.getString(cursor1.getColumnIndex("point"));
			String org = cursor1.getString(cursor1.getColumnIndex("org"));
			String visittype = cursor1.getString(cursor1.getColumnIndex("visittype"));
			String custstatus = cursor1.getString(cursor1.getColumnIndex("custstatus"));
			String isupload = cursor1.getString(cursor1.getColumnIndex("isupload"));

			step.setVisitdailyId(visitDailyId);
			step.setNextDate(nextdate);
			step.setNextPlan(nextplan);
			step.setOrg(org);
			step.setPoint(point);
			step.setTitle(title);
			step.setCustStatusId(custstatus);
			step.setVisitTypeId(visittype);
			step.setDescription(description);
			step.setDocDate(docdate);
			step.setVisitDocDate(docdate);
			step.setEnterDate(enterdate);
			step.setIsUpLoad(isupload);

		}
		cursor1.close();
	}

	/**
	 * Requires a non-null dot list on the step and on every dot. Visit.Display dots take their
	 * dotId and name from the category fields, so their items are keyed by category. Each child's
	 * parentNodeId becomes the parent's categoryId for Display and its dotId otherwise, matching
	 * what saveItem stores and findStep compares. iscommited resets to "0", not null.
	 */
	private void clearStep(Step step) {
		step.setAddress(null);
		step.setCity(null);
		step.setCounty(null);
		step.setCustStatusId(null);
		step.setDescription(null);
		step.setDocDate(null);
		step.setEnterDate(null);
		step.setImages(new ArrayList<Image>());
		step.setlAT(null);
		step.setlON(null);
		step.setNextDate(null);
		step.setNextPlan(null);
		step.setOrg(null);
		step.setProvince(null);
		step.setStatusCode(null);
		step.setTitle(null);
		step.setVisitdailyId(null);
		step.setVisitDocDate(null);
		step.setVisitTypeId(null);
		step.setStepDate(null);
		step.setIscommited("0");
		List<Dot> dotList = step.getDot();
		for (Dot dot : dotList) {

			if (step.getForm().equals("Visit.Display")) {
				dot.setDotId(dot.getCategoryId());
				dot.setName(dot.getCategory());
			}

			dot.setiDecimal(null);
			dot.setInfo(null);
			dot.setIsOk(null);
			dot.setItemId(null);
			dot.setSelectEnumId(null);
			dot.setImages(new ArrayList<Image>());

			List<Dot> sonList = dot.getDot();

			dot.setId(UUID.randomUUID().toString());

			for (Dot son : sonList) {
				List<OpcEnum> enu = son.getEnums();
				if (enu != null)
					for (OpcEnum en : enu) {
						en.setIsOk("0");
					}
				if (step.getForm().equals("Visit.Display")) {
					son.setParentNodeId(dot.getCategoryId());
				} else {
					son.setParentNodeId(dot.getDotId());
				}

				son.setiDecimal(null);
				son.setInfo(null);
				son.setIsOk(null);
				son.setItemId(null);
				son.setId(UUID.randomUUID().toString());
				son.setSelectEnumId(null);
				son.setImages(new ArrayList<Image>());
			}

		}

	}

	/**
	 * Returns one entry per distinct point id, point name and visit date that has at least one
	 * step with status 1 or 3. The status filter drops visits with no step rows even though the
	 * join is a left join. On an exception, the entries gathered so far are returned.
	 */
	public List<NoUpVisitDaily> getNoUpVisitDataCount(String employeeId) {
		List<NoUpVisitDaily> list = new ArrayList<NoUpVisitDaily>();
		try {
			SQLiteDatabase database = dataBaseHelper.getReadableDatabase();
			StringBuffer sql=new StringBuffer();
			sql.append("select DISTINCT(pointid),point,vd.docdate from visitdaily as vd left  join visitstep as vs on vd.uuid=vs.visitdailyid where vd.employeeid=?");
			sql.append(" and (vs.status=1 or vs.status=3)");
			Cursor cursor = database.rawQuery(sql.toString(), new String[]{ employeeId });
			while (cursor != null && cursor.moveToNext()) {
				NoUpVisitDaily daily=new NoUpVisitDaily();
				String pointId = cursor.getString(cursor.getColumnIndex("pointid"));
				String name = cursor.getString(cursor.getColumnIndex("point"));
				String visitDate=cursor.getString(cursor.getColumnIndex("docdate"));
				daily.setPointId(pointId);
				daily.setPointName(name);
				daily.setDocdate(visitDate);
				list.add(daily);
			}
			if (cursor != null) cursor.close();

		} catch (Exception e) {
		}

		return list;

	}


	/**
	 * 根据页码来取需要上传的step
	 * @param employeeId
	 * @return
	 */
	public Step findIsCanUpStepsForPage(String employeeId,int pageIndex){
		// A fresh Step is filled from the database rather than from a template, so its form and
		// step id come from the stored row.
		Step step = new Step();
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		// LIMIT pageIndex,1 skips pageIndex rows and returns one, so pageIndex is a zero-based
		// index into the pending steps ordered by visit id and step name. For example, pageIndex 2
		// returns the third pending step. Past the end, the Step comes back with a null visitdaily
		// id.
		Cursor c1 = db.rawQuery("select vd.uuid as vdid,vd.docdate as vddocdate,vd.description,vd.province as vdprovince,vd.city as vdcity,vd.county as vdcounty,vd.lon as vdlon,vd.lat as vdlat ,"
				+ "vd.address as vdaddress,vd.enterdate,vd.title,vd.nextdate,vd.nextplan,vd.employeeid,vd.pointid,vd.point,vd.visittype,vd.custstatus ,vs.* from visitdaily as vd left  join  visitstep  vs  on vd.uuid=vs. visitdailyid where employeeid=?  and (vs.status='1' or vs.status='3') order by vs.visitdailyid, vs.stepname limit ?,1", new String[] { employeeId,pageIndex+"" });
		return baseFindIsCanUpStep(step, db, c1);
	}
	
	/**
	 * param[0] is the employee id and must be present. With exactly two arguments, the second
	 * value is not read and the first step with status 1 or 3 is chosen. With any other count,
	 * only steps with status '1' in visits whose isupload is not '0' qualify.
	 */
	public Step findIsCanUpSteps(String ... param) {
		Step step = new Step();
		String employeeId=param[0];
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		String[] params = { employeeId};
		Cursor c1;
		if (param.length == 2) {
			c1 = db.rawQuery("select vd.uuid as vdid,vd.docdate as vddocdate,vd.description,vd.province as vdprovince,vd.city as vdcity,vd.county as vdcounty,vd.lon as vdlon,vd.lat as vdlat ,"
					+ "vd.address as vdaddress,vd.enterdate,vd.title,vd.nextdate,vd.nextplan,vd.employeeid,vd.pointid,vd.point,vd.visittype,vd.custstatus ,vs.* from visitdaily as vd left  join  visitstep  vs  on vd.uuid=vs. visitdailyid where employeeid=?  and (vs.status='1' or vs.status='3') order by vs.visitdailyid, vs.stepname limit 0,1",
					params);
		} else {
			c1 = db.rawQuery("select vd.uuid as vdid,vd.docdate as vddocdate,vd.description,vd.province as vdprovince,vd.city as vdcity,vd.county as vdcounty,vd.lon as vdlon,vd.lat as vdlat ,"
					+ "vd.address as vdaddress,vd.enterdate,vd.title,vd.nextdate,vd.nextplan,vd.employeeid,vd.pointid,vd.point,vd.visittype,vd.custstatus ,vs.* from visitdaily as vd left  join  visitstep  vs  on vd.uuid=vs. visitdailyid where employeeid=? and isupload!='0'  and vs.status='1' order by vs.visitdailyid, vs.stepname limit 0,1",
					params);
		}
		return baseFindIsCanUpStep(step, db, c1);
	}

	/**
	 * Loads the step's photos and item tree only when a row was found. A photo whose url contains
	 * "http" keeps only its url. Other urls are passed with the context to
	 * PictureUtil.bitmapToString2, and the result is stored as the photo.
	 */
	private Step baseFindIsCanUpStep(Step step, SQLiteDatabase db, Cursor c1) {
		fillVisitDailyAndStepFromDB(step, c1);
		if (step.getVisitdailyId() != null) {

			if (step.getForm().equals("Visit.Leave")) {
				Cursor c4 = db.rawQuery("select * from visititemimage where visititemid=?", new String[] { step
						.getVisitdailyId() });
				List<Image> imageList = new ArrayList<Image>();
				while (c4.moveToNext()) {

					String uuid = c4.getString(c4.getColumnIndex("uuid"));
					String urlname = c4.getString(c4.getColumnIndex("url"));
					String taketime = c4.getString(c4.getColumnIndex("taketime"));
					if(urlname!=null&&!urlname.equals("")){
						Image image = new Image();
						image.setId(uuid);

						image.setUrl(urlname);
						image.setPhotoDate(taketime);
						if(!urlname.contains("http")){
						image.setPhoto(PictureUtil.bitmapToString2(urlname,context));
						}
						imageList.add(image);
					}
					
				}
				c4.close();
				step.setImages(imageList);
			}else{
			// Rebuilds the dot tree from rows alone. Rows with an empty parentitem become
			// top-level dots and the rest become children. A child attaches to the top-level dot
			// whose dotId equals its parentNodeId, and one with no such parent is left out.
			// Display rows also copy dotid and dotname into the category fields.
			Cursor c2 = db.rawQuery("select * from visititem where visitdailyid=? and stepid=?", new String[] {
					step.getVisitdailyId(), step.getStepId() });

			List<Dot> dotList = new ArrayList<Dot>();
			step.setDot(dotList);

			List<Dot> dotSonList = new ArrayList<Dot>();
			String form = step.getForm();
			while (c2.moveToNext()) {
				String id = c2.getString(c2.getColumnIndex("uuid"));
				String isok = c2.getString(c2.getColumnIndex("isok"));
				String docid = c2.getString(c2.getColumnIndex("dotid"));
				String docname = c2.getString(c2.getColumnIndex("dotname"));
				String parentitem = c2.getString(c2.getColumnIndex("parentitem"));
				String enumid = c2.getString(c2.getColumnIndex("enumid"));
				String inputmode = c2.getString(c2.getColumnIndex("inputmodel"));
				String itemvalue = c2.getString(c2.getColumnIndex("itemvalue"));
				Dot dot = new Dot();
				dot.setId(id);
				dot.setDotId(docid);
				dot.setiDecimal(itemvalue);
				dot.setInputMode(inputmode);
				dot.setIsOk(isok);
				dot.setName(docname);
				dot.setParentNodeId(parentitem);
				dot.setInfo(itemvalue);

				dot.setSelectEnumId(enumid);
				if (form.equals("Visit.Display")) {
					dot.setCategory(docname);
					dot.setCategoryId(docid);
				}
				if (parentitem == null || parentitem.equals("")) {

					dotList.add(dot);
				} else {
					dotSonList.add(dot);

				}
			}
			c2.close();

			for (Dot dot : dotList) {
				List<Dot> sonList = new ArrayList<Dot>();
				dot.setDot(sonList);
				for (Dot dot2 : dotSonList) {

					// getParentNodeId is non-null here, since only rows with a non-empty
					// parentitem reach this list.
					if (dot2.getParentNodeId().equals(dot.getDotId())) {

						sonList.add(dot2);

					}

				}

			}

			for (Dot dot : dotList) {

				Cursor c4 = db.rawQuery("select * from visititemimage where visititemid=?", new String[] { dot
						.getId() });
				List<Image> imageList = new ArrayList<Image>();
				while (c4.moveToNext()) {

					String uuid = c4.getString(c4.getColumnIndex("uuid"));
					String urlname = c4.getString(c4.getColumnIndex("url"));
					String taketime = c4.getString(c4.getColumnIndex("taketime"));
					if(urlname!=null&&!urlname.equals("")){
						Image image = new Image();
						image.setId(uuid);

						image.setUrl(urlname);
						image.setPhotoDate(taketime);
						if(!urlname.contains("http")){
						image.setPhoto(PictureUtil.bitmapToString2(urlname,context));
						}
						imageList.add(image);
					}
					dot.setImages(imageList);

				}
				c4.close();

			}
			}

		}

		return step;
	}

	/**
	 * 更新step提交状态
	 */
	public void updateStepStatus(Step step) {

		// Writes only the upload flag and step status supplied by the caller. Unlike updateStep,
		// it makes no completion check and no content provider update.
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		database.execSQL("update visitdaily set isupload=? where uuid=?",
				new String[] { step.getIsUpLoad(), step.getVisitdailyId() });
		database.execSQL(
				"update visitstep set status=? where uuid=? and visitdailyid=? ",
				new String[] {  step.getStatusCode(), step.getStepId(), step.getVisitdailyId() });
	}

	/**
	 * Reads the first row of the joined query. The vd-aliased columns hold the visit's fields and
	 * the unaliased columns come from vs.*. statusCode and isUpLoad are not set, and the cursor is
	 * always closed.
	 */
	private void fillVisitDailyAndStepFromDB(Step step, Cursor cursor1) {
		if (cursor1.moveToNext()) {

			String visitDailyId = cursor1.getString(cursor1.getColumnIndex("vdid"));
			String docdate = cursor1.getString(cursor1.getColumnIndex("vddocdate"));
			String description = cursor1.getString(cursor1.getColumnIndex("description"));
			String vdprovince = cursor1.getString(cursor1.getColumnIndex("vdprovince"));
			String vdcity = cursor1.getString(cursor1.getColumnIndex("vdcity"));
			String vdcounty = cursor1.getString(cursor1.getColumnIndex("vdcounty"));
			String vdaddress = cursor1.getString(cursor1.getColumnIndex("vdaddress"));
			String vdlon = cursor1.getString(cursor1.getColumnIndex("vdlon"));
			String vdlat = cursor1.getString(cursor1.getColumnIndex("vdlat"));
			String enterdate = cursor1.getString(cursor1.getColumnIndex("enterdate"));
			String title = cursor1.getString(cursor1.getColumnIndex("title"));
			String nextplan = cursor1.getString(cursor1.getColumnIndex("nextplan"));
			String nextdate = cursor1.getString(cursor1.getColumnIndex("nextdate"));
			String pointid = cursor1.getString(cursor1.getColumnIndex("pointid"));
			String point = cursor1.getString(cursor1.getColumnIndex("point"));
			String visittype = cursor1.getString(cursor1.getColumnIndex("visittype"));
			String custstatus = cursor1.getString(cursor1.getColumnIndex("custstatus"));

			String stepid = cursor1.getString(cursor1.getColumnIndex("uuid"));
			String province = cursor1.getString(cursor1.getColumnIndex("province"));
			String city = cursor1.getString(cursor1.getColumnIndex("city"));
			String county = cursor1.getString(cursor1.getColumnIndex("county"));
			String address = cursor1.getString(cursor1.getColumnIndex("address"));
			String lon = cursor1.getString(cursor1.getColumnIndex("lon"));
			String lat = cursor1.getString(cursor1.getColumnIndex("lat"));
			String stepcode = cursor1.getString(cursor1.getColumnIndex("stepcode"));
			String stepname = cursor1.getString(cursor1.getColumnIndex("stepname"));
			String stepdate = cursor1.getString(cursor1.getColumnIndex("stepdate"));

			step.setVisitdailyId(visitDailyId);
			step.setNextDate(nextdate);
			step.setNextPlan(nextplan);
			step.setPointId(pointid);
			step.setPoint(point);
			step.setTitle(title);
			step.setCustStatusId(custstatus);
			step.setVisitTypeId(visittype);
			step.setDescription(description);
			step.setDocDate(docdate);
			step.setEnterDate(enterdate);
			step.setStepDate(stepdate);
			// The sign-in step carries its own location; other steps use the visit's location
			if("Visit.Sign".equals(stepcode)){
				step.setProvince(province);
				step.setCity(city);
				step.setCounty(county);
				step.setAddress(address);
				step.setlAT(lat);
				step.setlON(lon);
			}else{
				step.setProvince(vdprovince);
				step.setCity(vdcity);
				step.setCounty(vdcounty);
				step.setAddress(vdaddress);
				step.setlAT(vdlat);
				step.setlON(vdlon);
			}
			
			// The form comes from stepcode, so it drives the Visit.Leave and Visit.Display
			// branches in baseFindIsCanUpStep.
			step.setStepId(stepid);
			step.setForm(stepcode);
			step.setStep(stepname);
		}
		cursor1.close();
	}



	/**
	 * 得到待上传的step数据
	 * @param condition
	 * @return
	 */
	public List<Step> getNoUpStepList(FindNoUpStep condition){

		// Returns lightweight Steps holding only the point name, step name, step date and status.
		// On an exception, the Steps gathered so far are returned.
		List<Step> stepList=new ArrayList<Step>();
		try {
			// Pages are one-based. For example, page 3 with size 10 gives offset 20 and at most 10
			// rows, and page 1 starts at offset 0.
			int pageIndex=condition.getPageIndex()-1;
			int pageSize=condition.getPageSize();
			SQLiteDatabase database = dataBaseHelper.getReadableDatabase();
			StringBuffer sql=new StringBuffer();
			sql.append("select vd.point,vs.stepname,vs.stepdate,vs.status from visitdaily as vd left  join visitstep as vs on vd.uuid=vs.visitdailyid where vd.employeeid=?");
			sql.append(" and (vs.status=1 or vs.status=3) limit ?,?");
			Cursor cursor = database.rawQuery(sql.toString(), new String[]{condition.getEmployeeId(),((pageIndex)*pageSize)+"",pageSize+""});
			if(cursor!=null){
				while (cursor.moveToNext()) {
					String pointname=cursor.getString(cursor.getColumnIndex("point"));
					String stepname=cursor.getString(cursor.getColumnIndex("stepname"));
					String stepdate=cursor.getString(cursor.getColumnIndex("stepdate"));
					String stepstatus=cursor.getString(cursor.getColumnIndex("status"));
					Step s=new Step();
					s.setPoint(pointname);
					s.setStep(stepname);
					s.setStepDate(stepdate);
					s.setStatusCode(stepstatus);
					stepList.add(s);
				}
				cursor.close();
			} 

		} catch (Exception e) {
		}
		return stepList;
	}
}
