/*
 * Calls SOAP web services for login, sign-in settings, update checks, employee locations and
 * tracks, SMS codes, registration, and profile and password changes. Each call gets a SoapService
 * from GetWebService for a server and method name. Calls made after login pass a header list of
 * account, corp and employee ids taken from Header. Request fields go in a JSON string under the
 * body key "model", and replies are parsed with org.json or Gson. Login and initSign copy reply
 * values into the "loginvalue" preferences, Header, PictureUtil statics and the application
 * object. Failures become empty results, error text or null instead of exceptions.
 */
package com.dortalio.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dortalio.entity.Employee;
import com.dortalio.entity.Header;
import com.dortalio.entity.Menu;
import com.dortalio.entity.MenuGroup;
import com.dortalio.entity.MyEmploy;
import com.dortalio.entity.TrackData;
import com.dortalio.entity.User;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.response.CheckUpdateResponse;
import com.dortalio.response.LoginResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GetWebService;
import com.dortalio.util.GsonUtils;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务于Employee相关需求,
 * 
 * 这是一个单例类,要在程序启动时赋opcAplication值
 */
public class EmployeeService {
	/**
	 * Serves as the Context for preferences and device lookups, and receives the sign-in and
	 * sign-out photo flags after login.
	 */
	public OPCAplication opcAplication;

	/**
	 * Holds the single shared instance that getInstance creates.
	 */
	public static EmployeeService employeeService;

	private EmployeeService() {
	}

	/**
	 * Only the argument of the first call is stored. Later calls return the existing instance and
	 * ignore their argument.
	 */
	public static EmployeeService getInstance(OPCAplication opcAplication) {
		if (employeeService == null) {
			employeeService = new EmployeeService();
			employeeService.opcAplication = opcAplication;
		}
		return employeeService;

	}

	/**
	 * Text that does not start with "{" is treated as an error message from the server: "账号不存在"
	 * gives an Employee whose errorInfo is that text. Any missing key makes getString throw, which
	 * yields an Employee with a generic error instead.
	 */
	private Employee jsonToEmployee(String json) {
		Employee employee;
		try {
			//暂时这么判断
			if(!json.startsWith("{")){
				employee=new Employee();
				employee.setErrorInfo(json);
				return employee;
			}
			JSONObject jsonObject = new JSONObject(json);
			String accountId = jsonObject.getString("AccountId");
			String corpId = jsonObject.getString("CorpId");
			String corpName = jsonObject.getString("CorpName");
			String employeeId = jsonObject.getString("EmployeeId");
			String employeeName = jsonObject.getString("EmployeeName");
			String orgId = jsonObject.getString("OrgId");
			String orgName = jsonObject.getString("OrgName");
			String roleId = jsonObject.getString("RoleId");
			String roleName = jsonObject.getString("RoleName");
			String isSignMark = jsonObject.getString("IsSignMark");
			String isTodayMark = jsonObject.getString("IsTodayMark");
			String isSignInPhoto = jsonObject.getString("IsSignInPhoto");
			String isSignOutPhoto = jsonObject.getString("IsSignOutPhoto");
			String signTimer = jsonObject.getString("SignTimer");
			String waterMark = jsonObject.getString("IsWaterMark");
			String photoSize=jsonObject.getString("PhotoSize");
			String isTrackRole=jsonObject.getString("IsTrackRole");
			employee = new Employee(accountId, corpId, corpName, employeeId,
					employeeName, orgId, orgName, roleId, roleName, isSignMark,
					isTodayMark);
			//其他字段
			employee.setIsSignInPhoto(isSignInPhoto);
			employee.setIsSignOutPhoto(isSignOutPhoto);
			employee.setSignTimer(signTimer);
			employee.setIsWaterMark(waterMark);
			employee.setPhotoSize(photoSize);
			employee.setIsTrackRole(isTrackRole);
		} catch (Exception e) {
			employee = new Employee();
			employee.setErrorInfo("未知错误");
		}
		return employee;
	}
	/**
	 * Sends the credentials with the device IMEI, SIM id, model and local time. A reply that is
	 * not JSON comes back as a LoginResponse whose errorInfo is that text. A JSON reply is parsed
	 * and then stored through initParam. Any exception, including one thrown inside initParam,
	 * makes this return null, so callers must check for null.
	 */
	public LoginResponse Login(String userName,String password)
	{
		LoginResponse login;
		try {
			SoapService ss=GetWebService.SoapService("userserver","Login");
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			json.put("UserName", userName);
			json.put("PassWord", password);
			String imei=DisplayUtil.getIMei(opcAplication);
			String mobleModel=DisplayUtil.getMobileModel(opcAplication);
			String ccId=DisplayUtil.getSimCardInfo(opcAplication);
			json.put("IMEI", imei);
			json.put("CCId", ccId);
			json.put("MobileModel", mobleModel);
			json.put("LocalDate", AllDate.get24DateTime());
			bodys.put("model", json.toString());
			// Headers are null because the session ids in Header are not known until this reply is
			// stored.
			String str=ss.getResponseWebSerivce(null, bodys);
			if(!str.startsWith("{")){
				login=new LoginResponse();
				login.setErrorInfo(str);
				return login;
			}
			login=GsonUtils.fromJson(str, LoginResponse.class);
			initParam(login);
			return login;
		} catch (Exception e) {
			return null;
		}
	}
		
	/**
	 * Sends the three session ids plus the literal "2.0" as headers, with no body. A JSON reply
	 * refreshes only the subset of settings that initParam2 writes.
	 */
	public LoginResponse initSign()
	{
		LoginResponse login;
		try {
			SoapService ss=GetWebService.SoapService("userserver","InitSign");
			List<String> heads=new ArrayList<String>();
			heads.add(Header.getInstance(opcAplication).getAccountId());
			heads.add(Header.getInstance(opcAplication).getCorpId());
			heads.add(Header.getInstance(opcAplication).getEmployeeId());
			heads.add("2.0");
			
			String str=ss.getResponseWebSerivce(heads, null);
			Log.i("Test", str);
			if(!str.startsWith("{")){
				login=new LoginResponse();
				login.setErrorInfo(str);
				return login;
			}
			login=GsonUtils.fromJson(str, LoginResponse.class);
			initParam2(login);
			return login;
		} catch (Exception e) {
			return null;
		}
	}
	

	/**
	 * Each value is written with its own edit().commit(), which is one synchronous write per key.
	 */
	private void initParam(LoginResponse loginResponse ) {
		// Header is cleared with destory before this login's values are written into it.
		Header.getInstance(opcAplication).destory();
		SharedPreferences sp=opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);//登录后值
		sp.edit().putString("AccountId", loginResponse.getAccountId()).commit();
		sp.edit().putString("CorpId", loginResponse.getCorpId()).commit();
		sp.edit().putString("EmployeeId", loginResponse.getEmployeeId()).commit();
		sp.edit().putString("EmployeeName", loginResponse.getEmployeeName()).commit();	
		sp.edit().putString("IsSignMark", loginResponse.getIsSignMark()).commit();
		sp.edit().putString("IsWaterMark", loginResponse.getIsWaterMark()).commit();
		sp.edit().putString("PhotoSize", loginResponse.getPhotoSize()).commit();
		sp.edit().putString("IsTrackRole", loginResponse.getIsTrackRole()).commit();

		sp.edit().putString("IsAdmin", loginResponse.getIsAdmin()).commit();
		sp.edit().putString("IsInRail", loginResponse.getIsInRail()).commit();
		sp.edit().putString("InRailR", loginResponse.getInRailR()).commit();
		sp.edit().putString("IsOutRail", loginResponse.getIsOutRail()).commit();
		sp.edit().putString("OutRailR", loginResponse.getOutRailR()).commit();
		sp.edit().putString("ProductType",loginResponse.getCorpBiz()).commit();
		//保存负责人
		sp.edit().putString("LeaderId", loginResponse.getId()).commit();
		sp.edit().putString("LeaderName", loginResponse.getName()).commit();
		// Only this method sets IsJustLogin.
		sp.edit().putBoolean("IsJustLogin", true).commit();
		
		Header.getInstance(opcAplication).setIsInRail(loginResponse.getIsInRail());
		Header.getInstance(opcAplication).setInRailR(loginResponse.getInRailR());
		Header.getInstance(opcAplication).setIsOutRail(loginResponse.getIsOutRail());
		Header.getInstance(opcAplication).setOutRailR(loginResponse.getOutRailR());
		Header.getInstance(opcAplication).setIsAdmin(loginResponse.getIsAdmin());
		// This must run before changeUpLocationStatus below, because that method reads the sign
		// mark back from Header.
		Header.getInstance(opcAplication).setIsSignMark(loginResponse.getIsSignMark());

		//判断上传定位数据状态
		this.changeUpLocationStatus(loginResponse.getIsTodayMark(),sp);
		//初始化一次，还原最新
		Header.getInstance(opcAplication).setProductType(loginResponse.getCorpBiz());
		// The picture settings are reset to null here, but initParam2 fills them from its reply.
		// The preference keys PhotoSize and IsWaterMark still hold this login's values.
		PictureUtil.photoSize=null;
		PictureUtil.isWaterMark=null;
		opcAplication.isSignInPhoto=loginResponse.getIsSignInPhoto();
		opcAplication.isSignOutPhoto=loginResponse.getIsSignOutPhoto();
		// The reply must carry a menu list. A null list throws in log, and Login's catch then
		// turns the whole login into null.
		log(loginResponse);
	}
	

	/**
	 * Does not clear Header or touch the ids, so it depends on state left by an earlier initParam.
	 * It also fills the PictureUtil fields that initParam clears.
	 */
	private void initParam2(LoginResponse loginResponse ) {
		SharedPreferences sp=opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);//登录后值

		sp.edit().putString("IsWaterMark", loginResponse.getIsWaterMark()).commit();
		sp.edit().putString("PhotoSize", loginResponse.getPhotoSize()).commit();

		sp.edit().putString("IsInRail", loginResponse.getIsInRail()).commit();
		sp.edit().putString("InRailR", loginResponse.getInRailR()).commit();
		sp.edit().putString("IsOutRail", loginResponse.getIsOutRail()).commit();
		sp.edit().putString("OutRailR", loginResponse.getOutRailR()).commit();

		Header.getInstance(opcAplication).setIsInRail(loginResponse.getIsInRail());
		Header.getInstance(opcAplication).setInRailR(loginResponse.getInRailR());
		Header.getInstance(opcAplication).setIsOutRail(loginResponse.getIsOutRail());
		Header.getInstance(opcAplication).setOutRailR(loginResponse.getOutRailR());
		opcAplication.isSignInPhoto=loginResponse.getIsSignInPhoto();
		opcAplication.isSignOutPhoto=loginResponse.getIsSignOutPhoto();
		PictureUtil.photoSize=loginResponse.getPhotoSize();
		PictureUtil.isWaterMark=loginResponse.getIsWaterMark();
	}
	
	
	/**
	 * Logs the name of each top-level menu, then the name, code and url of each menu inside its
	 * groups. Null group or submenu lists are skipped, but the top-level list itself must not be
	 * null.
	 */
	void log(LoginResponse loginResponse) {
		List<Menu> menus = loginResponse.getMenus();
		for (Menu m : menus) {
			Log.i("menu", m.getName()+"");
			List<MenuGroup> group = m.getSonMenus();
			if (group != null) {
				for (MenuGroup mg : group) {
					List<Menu> menuson = mg.getSonMenus();
					if (menuson != null) {
						for (Menu ms : menuson) {
							Log.i("menu", ms.getName() +"---"+ ms.getCode()+"--"
									+ ms.getUrl());
						}
					}

				}
			}
		}
	}

	/**
	 * The flag is set as follows. If Header's sign mark is "0", IsCanLocation is true. If it is
	 * "1" and myToday is "1", the flag is true. If it is "1" and myToday is anything else, for
	 * example "0", the flag is false. Any other mark, null included, gives false.
	 */
	public void changeUpLocationStatus(String myToday, SharedPreferences sp) {
		// 根据考勤标记决定是否可以上传定位
		if("0".equals(Header.getInstance(opcAplication).getIsSignMark()))
			sp.edit().putBoolean("IsCanLocation", true).commit();
		else if("1".equals(Header.getInstance(opcAplication).getIsSignMark()))
		{
			if("1".equals(myToday))//当可以考勤时，该员工已经考勤
			{
				sp.edit().putBoolean("IsCanLocation", true).commit();
			}
			else{
				//员工有考勤权限 但是被禁止了
				sp.edit().putBoolean("IsCanLocation", false).commit();
			}
		}
		else
			sp.edit().putBoolean("IsCanLocation", false).commit();
	
	}
	
	/**
	 * Sends an empty model. Any exception gives a new CheckUpdateResponse rather than null.
	 */
	public CheckUpdateResponse checkUpdate()
	{
		
		CheckUpdateResponse c;
		try {
			SoapService ss=GetWebService.SoapService("userserver","CheckPatch");
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			// An empty JSONObject turns into the string "{}".
			bodys.put("model", json.toString());
			String responser=ss.getResponseWebSerivce(null, bodys);
			c=GsonUtils.fromJson(responser, CheckUpdateResponse.class);
		} catch (Exception e) {
			c=new CheckUpdateResponse();
		}
		return c;
	}
	
	/**
	 * str[0] is the search text and str[1] the page index, and the page size is fixed at 20. Fewer
	 * than two arguments throws ArrayIndexOutOfBoundsException, which is caught and gives an empty
	 * list.
	 */
	public ArrayList<MyEmploy> getEmplpoyList(String... str)
	{
		ArrayList<MyEmploy> employList;
		try {
			employList=new ArrayList<MyEmploy>();
			SoapService ss=GetWebService.SoapService("employeeserver", "LocateAll");
			List<String> heads=new ArrayList<String>();
			heads.add(Header.getInstance(opcAplication).getAccountId());
			heads.add(Header.getInstance(opcAplication).getCorpId());
			heads.add(Header.getInstance(opcAplication).getEmployeeId());
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			json.put("EmployeeText", str[0]);
			json.put("PageIndex", str[1]);
			json.put("PageSize", 20);
			bodys.put("model", json.toString());
			String result=ss.getResponseWebSerivce(heads, bodys);
			// A null reply, or one with no "{", gives an empty list.
			if(result==null||!result.contains("{"))
				return employList;				
			// If any element lacks a key, getString throws and the catch drops the rows already
			// parsed, returning an empty list.
			JSONArray jsonArray=new JSONArray(result);
   				for(int i=0;i<jsonArray.length();i++)
   				{
   					JSONObject jsonObject=jsonArray.getJSONObject(i);
   					String name=jsonObject.getString("EmployeeName");
   					String LAT=jsonObject.getString("LAT");
   					String LON=jsonObject.getString("LON");
   					String mobilePhone=jsonObject.getString("MobilePhone");
   					String address=jsonObject.getString("Address");
   					String time=jsonObject.getString("DocDate");
   					String id=jsonObject.getString("EmployeeId");
   					// Each MyEmploy receives both the E6-converted coordinates and the original
   					// LAT and LON strings.
   					employList.add(new MyEmploy(id, name, mobilePhone, Parsent.toE6(LAT), Parsent.toE6(LON), address, time,LAT,LON));
   				}
			
		} catch (Exception e) {
			employList=new ArrayList<MyEmploy>();
		}

		return employList;
	}
	
	/**
	 * str[0] is the employee id and str[1] the date. A null reply throws on contains, and the
	 * catch gives an empty list, as does any parse error.
	 */
	public ArrayList<TrackData> getTrackList(String... str)
	{
		ArrayList<TrackData> trackList;
		try {
			trackList=new ArrayList<TrackData>();
			SoapService ss=GetWebService.SoapService("employeeserver","FindTrack");
			
			List<String> heads=new ArrayList<String>();
			heads.add(Header.getInstance(opcAplication).getAccountId());
			heads.add(Header.getInstance(opcAplication).getCorpId());
			heads.add(Header.getInstance(opcAplication).getEmployeeId());
			
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			json.put("EmployeeId", str[0]);
			json.put("DocDate", str[1]);
			bodys.put("model", json.toString());
			String result=ss.getResponseWebSerivce(heads, bodys);
			
			if(!result.contains("{"))
				return trackList;//一个不满足的判断条件 返回空
				JSONArray jsonArray=new JSONArray(result);
   			for(int i=0;i<jsonArray.length();i++)
   				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.getString("EmployeeId");
					String LAT = jsonObject.getString("LAT");
					String LON = jsonObject.getString("LON");
					String name = jsonObject.getString("EmployeeName");
					String tel = jsonObject.getString("MobilePhone");
					String time = jsonObject.getString("DocDate");
					String address = jsonObject.getString("Address");
					// Points whose LAT or LON value is zero are skipped and never reach the
					// list.
					if(isZeroCoord(LAT) || isZeroCoord(LON))
						   continue;
					trackList.add(new TrackData(id, name, tel, time, Parsent.toE6(LAT),
									Parsent.toE6(LON), address));
				}
			
		} catch (Exception e) {
			trackList=new ArrayList<TrackData>();
		}
	
		return trackList;
	}
	
	/**
	 * " 0 ", "0.0" and "-0" all count as zero. Text that does not parse as a number, such as
	 * "abc", returns false, so that point is kept and passed to Parsent.toE6.
	 */
	private static boolean isZeroCoord(String s) {
		try {
			return Double.parseDouble(s.trim()) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The reply is parsed without the "{" check used elsewhere. Any exception leaves the result
	 * null.
	 */
	public SaveResponse requestSMSCode(String telNum)
	{
		SaveResponse result=null;
		try {
			SoapService ss=GetWebService.SoapService("smsserver", "SendMobileCheck2");
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			json.put("Mobile", telNum);
			bodys.put("model", json.toString());
			
			String response=ss.getResponseWebSerivce(null, bodys);
			
			result=GsonUtils.fromJson(response, SaveResponse.class);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	/**
	 * The arguments are, in order: corp name, leader, mobile, check code, password and corp
	 * business type. Fewer than six throws, and the method returns null.
	 */
	public SaveResponse regis(String... str)
	{
		SaveResponse result=null;
		try {
			SoapService ss=GetWebService.SoapService("corpserver", "Register2");
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			json.put("CorpName", str[0]);
			json.put("Leader", str[1]);
			json.put("Mobile", str[2]);//确认手机号
			json.put("CheckCode",str[3]);
			json.put("PassWord", str[4]);
			json.put("CorpBiz", str[5]);
			bodys.put("model", json.toString());
			
			String response=ss.getResponseWebSerivce(null, bodys);
			
			result=GsonUtils.fromJson(response, SaveResponse.class);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * The own employee id from Header goes in both the header list and the body. A reply with no
	 * "{", a null reply or a missing key each yields an empty User.
	 */
	public User getUserInfo()
	{
		User user;
		try {
			SoapService ss=GetWebService.SoapService("employeeserver", "Find");
			
			List<String> heads=new ArrayList<String>();
			heads.add(Header.getInstance(opcAplication).getAccountId());
			heads.add(Header.getInstance(opcAplication).getCorpId());
			heads.add(Header.getInstance(opcAplication).getEmployeeId());
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			json.put("EmployeeId", Header.getInstance(opcAplication).getEmployeeId());
			bodys.put("model", json.toString());
			
			String result=ss.getResponseWebSerivce(heads, bodys);
			if(!result.contains("{"))
			{
				user=new User();
			}
			else{
				JSONObject jb=new JSONObject(result);
				String name=jb.getString("Name");
				String tel=jb.getString("MobilePhone");
				String sex=jb.getString("Sex");
				String identityCardNo=jb.getString("IdentityCardNo");
				user=new User(name, sex, identityCardNo, tel);
			}
			
		} catch (Exception e) {
			user=new User();
		}
		return user;
	}
	
	
	/**
	 * str[0] is the current code and str[1] the new one. A reply of "1" becomes the success text.
	 * Any other reply text is returned unchanged, and an exception, including a null reply, gives
	 * the failure text.
	 */
	public String motifyPassword(String... str)
	{
		String result;
		try {
			SoapService ss=GetWebService.SoapService("userserver", "ChangePassword");
			List<String> heads=new ArrayList<String>();
			heads.add(Header.getInstance(opcAplication).getAccountId());
			heads.add(Header.getInstance(opcAplication).getCorpId());
			heads.add(Header.getInstance(opcAplication).getEmployeeId());
			
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			json.put("ThisCode", str[0]);
			json.put("NewCode", str[1]);
			bodys.put("model", json.toString());
			
			result=ss.getResponseWebSerivce(heads, bodys);
			if(result.equals("1"))
				result="修改成功";
		} catch (Exception e) {
			result="修改失败";
		}
		return result;	
	}
	
	/**
	 * Only a reply of exactly "1" counts as success. Every other reply keeps the failure text set
	 * at the start.
	 */
	public String motifyUserInfo(User user)
	{
		String healthResult="修改失败";
		try {
			SoapService ss=GetWebService.SoapService("employeeserver", "Save");
			List<String> heads=new ArrayList<String>();
			heads.add(Header.getInstance(opcAplication).getAccountId());
			heads.add(Header.getInstance(opcAplication).getCorpId());
			heads.add(Header.getInstance(opcAplication).getEmployeeId());
			
			HashMap<String, Object> bodys=new HashMap<String, Object>();
			JSONObject json=new JSONObject();
			json.put("Name", user.getName());
			json.put("MobilePhone", user.getTel());
			json.put("Sex", user.getSex());
			json.put("IdentityCardNo", user.getCarenum());
			bodys.put("model", json.toString());
			
			String result=ss.getResponseWebSerivce(heads, bodys);
			
			if(result.equals("1"))
				healthResult="修改成功";
			
		} catch (Exception e) {
			healthResult="修改失败";
		}
		return healthResult;
	}
}
