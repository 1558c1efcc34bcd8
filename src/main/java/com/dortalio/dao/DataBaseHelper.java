/*
 * Owns the single SQLite file that the DAOs share: it creates every table on a fresh install and
 * migrates older files up to schema version 15. Callers go through getInstance, which builds the
 * helper once. The framework then calls onCreate when the file is new, or onUpgrade when the
 * stored version is lower. onUpgrade climbs one version at a time from the stored version, and
 * files older than 10 are rebuilt from scratch. Table definitions appear both in onCreate and in
 * the rebuild branch, so a schema change has to be made in both places and get a new upgrade step.
 */
package com.dortalio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The constructor is private, so instances come only from getInstance.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Process-wide instance, null until the first getInstance call.
	 */
	private static DataBaseHelper dataBaseHelper;
	/**
	 * File name inside the app's private databases directory; every DAO reaches this one file
	 * through the singleton.
	 */
	private static String DB_NAME = "dortalio.db";
	private final Context myContext;

	private DataBaseHelper(Context context) {
		// 15 is the schema version. On first open, SQLiteOpenHelper compares it with the version
		// stored in the file: a new file runs onCreate, and an older one runs onUpgrade(db,
		// stored, 15). Raising this number is what starts a migration, and each new version needs
		// its own step in onUpgrade.
		super(context, DB_NAME, null, 15);
		this.myContext = context;
	}

	/**
	 * Builds the helper on the first call and returns that same object afterwards. The context
	 * passed on later calls is ignored, so the helper keeps whichever context came first.
	 */
	public static DataBaseHelper getInstance(Context context) {
		if (dataBaseHelper == null)
			dataBaseHelper = new DataBaseHelper(context);
		return dataBaseHelper;
	}

	/**
	 * Runs once, when the file does not exist yet, and creates every table at the current schema;
	 * the framework wraps it in a transaction and records version 15 on success. SQLite does not
	 * enforce the varchar lengths, so these columns take text affinity and longer values are
	 * stored whole.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// integer primary key autoincrement makes _id an alias of the rowid, which SQLite assigns
		// and does not reuse after a deletion.
		db.execSQL("create table if not exists location(_id integer primary key autoincrement,lat varchar(10),lon varchar(10),province varchar(10),city varchar(10),county varchar(10),address varchar(10),time varchar(10),id varchar(20),employeid varchar(20),signtype varchar(5),status varchar(5),v varchar(5),stay varchar(5))");

		db.execSQL("create table if not exists notice(id integer primary key autoincrement,isread varchar(2),noticeid varchar(10))");
		// enumtype is the key, which lets EnumDao's REPLACE swap the stored json for a type
		// instead of adding a second row.
		db.execSQL("create table if not exists emumdata(enumtype varchar(20) primary key ,json text,url varchar(20))");
		// Each row gets a generated _id; uuid is a plain column with no uniqueness constraint.
		db.execSQL("create table if not exists offlinedata(_id integer primary key autoincrement,json text,datastatus varchar(10),employeeid varchar(20),version varchar(10),url varchar(20),uuid varchar(20),servername varchar(20),methodname varchar(20))");

		db.execSQL("create table if not exists point(id varchar(20) primary key,code varchar(20),line text,createdon varchar(20),modifiedon varchar(20),name varchar(20),qq varchar(20),weixin varchar(20) ,mobilephone varchar(20),coverarea varchar(20), buyerperson varchar(20),buyerphone varchar(20),promotionpsn varchar(20),promotionphone varchar(20),opendate varchar(20),visitday varchar(20),visitseq varchar(20),visitrate varchar(20),linkperson varchar(20),telephone varchar(20),address varchar(20),housenumber varchar(20),channelid varchar(20),channel varchar(20),statusid varchar(20),status varchar(20),abcid varchar(20),abc varchar(20),province varchar(20),city varchar(20),county varchar(20),description varchar(20),lat varchar(20),lon varchar(20),employeeid varchar(20),employee varchar(20),orgfullname varchar(20),lastvisit  varchar(20),orgid   varchar(20),orgname varchar(20),isdelete varchar(5),isvalid varchar(5),seg1  varchar(20),seg2  varchar(20),seg3  varchar(20),seg4  varchar(20),seg5  varchar(20),seg6  varchar(20),seg7 varchar(20),seg8 varchar(20),seg9 varchar(20))");
		// line has no key at all, so the same line and point pair can be stored any number of
		// times.
		db.execSQL("create table if not exists line(lineid varchar(20),employeeid varchar(20),line varchar(20),pointid varchar(20),seqnum varchar(10))");

		// visitdaily, visitstep and visititem have no primary key, so repeated uuid values are not
		// rejected.
		db.execSQL("create table if not exists visitdaily(uuid varchar(20),docdate varchar(20),description varchar(20),province varchar(10),city varchar(10),county varchar(10),address varchar(20),lon varchar(10),lat varchar(10),enterdate varchar(15),title text,nextplan text,nextdate varchar(15),org varchar(20),employeeid varchar(15),pointid varchar(20),point varchar(20),visittype varchar(20),custstatus varchar(20),isupload varchar(5),createtime varchar(20))");
		// iscommited is part of the fresh schema; files at version 10 get it from the ALTER TABLE
		// step in onUpgrade instead.
		db.execSQL("create table if not exists visitstep(uuid varchar(20),docdate varchar(20),province varchar(10),city varchar(10),county varchar(10),address varchar(20),lon varchar(10),lat varchar(10),visitdailyid varchar(20),stepcode varchar(20),stepname text,status varchar(20),stepdate varchar(20),ismuststep varchar(5),iscommited varchar(5),createtime varchar(5))");


		db.execSQL("create table if not exists visititem(uuid varchar(20),isok varchar(5),idecimal varchar(10),istring text,seqnum varchar(5),visitdailyid varchar(20),stepid varchar(20),stepname text,dotid varchar(20),dotname text,category varchar(20),parentitem varchar(20),compete varchar(20),asset varchar(20),enumid varchar(20),inputmodel varchar(5),itemvalue text,createtime varchar(5))");
		// Image rows are unique by uuid, unlike the visititem rows they point to through
		// visititemid.
		db.execSQL("create table if not exists visititemimage(uuid varchar(20) primary key ,url varchar(30),visititemid varchar(20),stepcode varchar(20),taketime varchar(20),createtime varchar(5))");

		db.execSQL("create table if not exists product(id varchar(20) primary key ,code varchar(20),name varchar(30),employeeid varchar(15),categoryid varchar(20),category varchar(20),spec varchar(10),uom varchar(10),price varchar(10))");
		// channelprice has a generated key, while product and the order tables use text keys that
		// the caller supplies.
		db.execSQL("create table if not exists channelprice(_id integer primary key autoincrement,produceid varchar(20),channelid varchar(20),channel varchar(10),price varchar(10),employeeid varchar(15))");
		db.execSQL("create table if not exists orderheader(orderid varchar(20) primary key,pointid varchar(20),point varchar(20),employeeid varchar(10),orderstatus varchar(5),receivename varchar(15),receivephone varchar(15),receiveaddress varchar(15),info varchar(15),createon varchar(15))");
		db.execSQL("create table if not exists orderproduct(uuid varchar(20) primary key,orderid varchar(20),product varchar(20),productid varchar(10),createon varchar(15))");
		db.execSQL("create table if not exists ordercategory(uuid varchar(20) primary key,productid varchar(20),orderid varchar(20),category varchar(10),categoryid varchar(15),price varchar(15),amount varchar(15),createon varchar(15))");
		db.execSQL("create table if not exists dynamic(id varchar(20) primary key,employeeid varchar(20),doctype varchar(5),status varchar(10),info text,createon varchar(20),fqrid varchar(20),zsrid varchar(20),isread varchar(5),isccme varchar(5))");
		// Keyed by id, so saving an error note whose id is already present makes the insert fail.
		db.execSQL("create table if not exists error(id varchar(20) primary key,info text,mobilemodel varchar(20))");
		// int primary key, unlike integer primary key, is not a rowid alias: _id is an ordinary
		// unique column whose value ContactsDao supplies. Column order matters because ContactsDao
		// writes this table without naming columns.
		db.execSQL("create table if not exists contacts(_id int primary key,isinvite varchar(5))");
		db.execSQL("create table if not exists oa(oa_id varchar(20) primary key,employeeid varchar(20),employeename varchar(20),info text,savenote text,oatype varchar(5),zsrid varchar(20),zsrname varchar(20),leavestartdate varchar(10),leavestarttime varchar(10),leaveenddate varchar(10),leaveendtime varchar(10),createtime varchar(10))");
		
		
		// Unlike most of this schema, the day, switch and ahead columns are declared integer, so
		// they keep numeric affinity.
		db.execSQL("create table if not exists signset(_id integer primary key autoincrement,employeeid varchar(20),day1 integer,day2 integer,day3 integer,day4 integer,day5 integer,day6 integer,day7 integer,isopen integer,sound integer,vibration integer,ahead1 integer,ahead2 integer,ahead3 integer)");
		db.execSQL("create table if not exists signinfo(_id integer primary key autoincrement,employeeid varchar(20),docdate varchar(10),starttime varchar(10),endtime varchar(10),signtype varchar(5),actioncode varchar(10),issigned integer,isclosealert integer)");
		// The tables from here to emumdata2 are the ones the version 14 step adds in onUpgrade.
		db.execSQL("create table if not exists line_schedule(id varchar(20) primary key ,employeeid varchar(20),name varchar(10),visit_type varchar(10),visit_seq varchar(10),ver integer)");
		db.execSQL("create table if not exists line_point(_id integer primary key autoincrement,pointid varchar(20),employeeid varchar(20),seqnum varchar(10),line_id varchar(20))");
		// id is the key across all types, so two values with the same id cannot coexist even under
		// different enumtype values.
		db.execSQL("create table if not exists emumdata2(id varchar(20) primary key ,name varchar(20),ispricezero integer,enumtype varchar(10))");
	}

	/**
	 * Called inside the framework's transaction when the stored version is below 15. Versions 10
	 * to 14 each have one step that moves the file to the next version; older files skip the steps
	 * and are rebuilt instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step advances this counter so that the next block matches; starting from 12, for
		// example, the 12, 13 and 14 steps run and the counter ends at 15.
		int upgradeVersion = oldVersion;
		// The first failing statement skips every remaining step. The exception goes on to the
		// helper, which rolls the upgrade back and keeps the old version, so the next open
		// upgrades again.
		try {
			if (10 == upgradeVersion) {
				// ADD COLUMN appends iscommited to the existing visitstep table, and rows already
				// present get null in it.
				db.execSQL("ALTER TABLE visitstep ADD COLUMN iscommited varchar(5)");
				upgradeVersion++;
			}
			// The contacts table first appears in the schema that follows version 11, so files
			// stored at 11 create it here.
			if (11 == upgradeVersion) {
				db.execSQL("create table if not exists contacts(_id int primary key,isinvite varchar(5))");
				upgradeVersion++;
			}

			if (12 == upgradeVersion) {
				db.execSQL("create table if not exists oa(oa_id varchar(20) primary key,employeeid varchar(20),employeename varchar(20),info text,savenote text,oatype varchar(5),zsrid varchar(20),zsrname varchar(20),leavestartdate varchar(10),leavestarttime varchar(10),leaveenddate varchar(10),leaveendtime varchar(10),createtime varchar(10))");
				upgradeVersion++;
			}
			// Each block compares against the counter, not oldVersion, which is what lets one call
			// run every later step in order.
			if(13==upgradeVersion){
				db.execSQL("create table if not exists signset(_id integer primary key autoincrement,employeeid varchar(20),day1 integer,day2 integer,day3 integer,day4 integer,day5 integer,day6 integer,day7 integer,isopen integer,sound integer,vibration integer,ahead1 integer,ahead2 integer,ahead3 integer)");
				db.execSQL("create table if not exists signinfo(_id integer primary key autoincrement,employeeid varchar(20),docdate varchar(10),starttime varchar(10),endtime varchar(10),signtype varchar(5),actioncode varchar(10),issigned integer,isclosealert integer)");
				upgradeVersion++;
			}
			// The last step: afterwards the counter equals 15, the constructor's version. A future
			// version would add a block here that matches 15.
			if(14==upgradeVersion){
				db.execSQL("create table if not exists line_schedule(id varchar(20) primary key ,employeeid varchar(20),name varchar(10),visit_type varchar(10),visit_seq varchar(10),ver integer)");
				db.execSQL("create table if not exists line_point(_id integer primary key autoincrement,pointid varchar(20),employeeid varchar(20),seqnum varchar(10),line_id varchar(20))");
				db.execSQL("create table if not exists emumdata2(id varchar(20) primary key ,name varchar(20),ispricezero integer,enumtype varchar(10))");
				upgradeVersion++;
			}
			// Only files older than 10 reach this branch, because none of the steps above match
			// them and the counter stays unchanged. Their data is discarded: each listed table is
			// dropped, and then every table is created again at the current schema.
			if (upgradeVersion < 10) {
				// notice is not in the drop list; it is only created if missing, so an existing
				// notice table keeps its rows.
				db.execSQL("DROP TABLE IF EXISTS location");
				db.execSQL("DROP TABLE IF EXISTS emumdata");
				db.execSQL("DROP TABLE IF EXISTS offlinedata");
				db.execSQL("DROP TABLE IF EXISTS point");
				db.execSQL("DROP TABLE IF EXISTS line");
				db.execSQL("DROP TABLE IF EXISTS visitdaily");

				db.execSQL("DROP TABLE IF EXISTS visitstep");

				db.execSQL("DROP TABLE IF EXISTS visititem");
				db.execSQL("DROP TABLE IF EXISTS visititemimage");
				db.execSQL("DROP TABLE IF EXISTS product");
				db.execSQL("DROP TABLE IF EXISTS channelprice");
				db.execSQL("DROP TABLE IF EXISTS orderheader");
				db.execSQL("DROP TABLE IF EXISTS orderproduct");
				db.execSQL("DROP TABLE IF EXISTS ordercategory");
				db.execSQL("DROP TABLE IF EXISTS dynamic");
				db.execSQL("DROP TABLE IF EXISTS error");
				db.execSQL("DROP TABLE IF EXISTS contacts");
				// From here the create statements repeat those in onCreate, including the tables
				// that later versions added, so the rebuilt file has the same set of tables as a
				// fresh install.
				db.execSQL("create table if not exists location(_id integer primary key autoincrement,lat varchar(10),lon varchar(10),province varchar(10),city varchar(10),county varchar(10),address varchar(10),time varchar(10),id varchar(20),employeid varchar(20),signtype varchar(5),status varchar(5),v varchar(5),stay varchar(5))");

				db.execSQL("create table if not exists notice(id integer primary key autoincrement,isread varchar(2),noticeid varchar(10))");
				db.execSQL("create table if not exists emumdata(enumtype varchar(20) primary key ,json text,url varchar(20))");
				db.execSQL("create table if not exists offlinedata(_id integer primary key autoincrement,json text,datastatus varchar(10),employeeid varchar(20),version varchar(10),url varchar(20),uuid varchar(20),servername varchar(20),methodname varchar(20))");
				db.execSQL("create table if not exists point(id varchar(20) primary key,code varchar(20),line text,createdon varchar(20),modifiedon varchar(20),name varchar(20),qq varchar(20),weixin varchar(20) ,mobilephone varchar(20),coverarea varchar(20), buyerperson varchar(20),buyerphone varchar(20),promotionpsn varchar(20),promotionphone varchar(20),opendate varchar(20),visitday varchar(20),visitseq varchar(20),visitrate varchar(20),linkperson varchar(20),telephone varchar(20),address varchar(20),housenumber varchar(20),channelid varchar(20),channel varchar(20),statusid varchar(20),status varchar(20),abcid varchar(20),abc varchar(20),province varchar(20),city varchar(20),county varchar(20),description varchar(20),lat varchar(20),lon varchar(20),employeeid varchar(20),employee varchar(20),orgfullname varchar(20),lastvisit  varchar(20),orgid   varchar(20),orgname varchar(20),isdelete varchar(5),isvalid varchar(5),seg1  varchar(20),seg2  varchar(20),seg3  varchar(20),seg4  varchar(20),seg5  varchar(20),seg6  varchar(20),seg7 varchar(20),seg8 varchar(20),seg9 varchar(20))");
				db.execSQL("create table if not exists line(lineid varchar(20),employeeid varchar(20),line varchar(20),pointid varchar(20),seqnum varchar(10))");
				db.execSQL("create table if not exists visitdaily(uuid varchar(20),docdate varchar(20),description varchar(20),province varchar(10),city varchar(10),county varchar(10),address varchar(20),lon varchar(10),lat varchar(10),enterdate varchar(15),title text,nextplan text,nextdate varchar(15),org varchar(20),employeeid varchar(15),pointid varchar(20),point varchar(20),visittype varchar(20),custstatus varchar(20),isupload varchar(5),createtime varchar(20))");
				db.execSQL("create table if not exists visitstep(uuid varchar(20),docdate varchar(20),province varchar(10),city varchar(10),county varchar(10),address varchar(20),lon varchar(10),lat varchar(10),visitdailyid varchar(20),stepcode varchar(20),stepname text,status varchar(20),stepdate varchar(20),ismuststep varchar(5),iscommited varchar(5),createtime varchar(5))");
				db.execSQL("create table if not exists visititem(uuid varchar(20),isok varchar(5),idecimal varchar(10),istring text,seqnum varchar(5),visitdailyid varchar(20),stepid varchar(20),stepname text,dotid varchar(20),dotname text,category varchar(20),parentitem varchar(20),compete varchar(20),asset varchar(20),enumid varchar(20),inputmodel varchar(5),itemvalue text,createtime varchar(5))");
				db.execSQL("create table if not exists visititemimage(uuid varchar(20) primary key ,url varchar(30),visititemid varchar(20),stepcode varchar(20),taketime varchar(20),createtime varchar(5))");
				db.execSQL("create table if not exists product(id varchar(20) primary key ,code varchar(20),name varchar(30),employeeid varchar(15),categoryid varchar(20),category varchar(20),spec varchar(10),uom varchar(10),price varchar(10))");
				db.execSQL("create table if not exists channelprice(_id integer primary key autoincrement,produceid varchar(20),channelid varchar(20),channel varchar(10),price varchar(10),employeeid varchar(15))");
				db.execSQL("create table if not exists orderheader(orderid varchar(20) primary key,pointid varchar(20),point varchar(20),employeeid varchar(10),orderstatus varchar(5),receivename varchar(15),receivephone varchar(15),receiveaddress varchar(15),info varchar(15),createon varchar(15))");
				db.execSQL("create table if not exists orderproduct(uuid varchar(20) primary key,orderid varchar(20),product varchar(20),productid varchar(10),createon varchar(15))");
				db.execSQL("create table if not exists ordercategory(uuid varchar(20) primary key,productid varchar(20),orderid varchar(20),category varchar(10),categoryid varchar(15),price varchar(15),amount varchar(15),createon varchar(15))");
				db.execSQL("create table if not exists dynamic(id varchar(20) primary key,employeeid varchar(20),doctype varchar(5),status varchar(10),info text,createon varchar(20),fqrid varchar(20),zsrid varchar(20),isread varchar(5),isccme varchar(5))");
				db.execSQL("create table if not exists error(id varchar(20) primary key,info text,mobilemodel varchar(20))");
				db.execSQL("create table if not exists contacts(_id int primary key,isinvite varchar(5))");
				db.execSQL("create table if not exists oa(oa_id varchar(20) primary key,employeeid varchar(20),employeename varchar(20),info text,savenote text,oatype varchar(5),zsrid varchar(20),zsrname varchar(20),leavestartdate varchar(10),leavestarttime varchar(10),leaveenddate varchar(10),leaveendtime varchar(10),createtime varchar(10))");
				db.execSQL("create table if not exists signset(_id integer primary key autoincrement,employeeid varchar(20),day1 integer,day2 integer,day3 integer,day4 integer,day5 integer,day6 integer,day7 integer,isopen integer,sound integer,vibration integer,ahead1 integer,ahead2 integer,ahead3 integer)");
				db.execSQL("create table if not exists signinfo(_id integer primary key autoincrement,employeeid varchar(20),docdate varchar(10),starttime varchar(10),endtime varchar(10),signtype varchar(5),actioncode varchar(10),issigned integer,isclosealert integer)");
				db.execSQL("create table if not exists line_schedule(id varchar(20) primary key ,employeeid varchar(20),name varchar(10),visit_type varchar(10),visit_seq varchar(10),ver integer)");
				db.execSQL("create table if not exists line_point(_id integer primary key autoincrement,pointid varchar(20),employeeid varchar(20),seqnum varchar(10),line_id varchar(20))");
				db.execSQL("create table if not exists emumdata2(id varchar(20) primary key ,name varchar(20),ispricezero integer,enumtype varchar(10))");
			}
		} catch (Exception e) {
			// Rethrowing the caught Exception compiles without a throws clause because the try
			// body can only throw unchecked exceptions; the effect is the same as having no catch.
			throw e;
		}

	}
}
