/*
 * Carries one visit step: its form and step names, dates, location and coordinates, status,
 * attached images and Dot lists, mapped by Gson through @SerializedName keys. It extends
 * BaseRequest and implements Serializable, so for Java serialization to succeed, the Dot and Image
 * objects in its lists must be serializable too. Several fields, such as id, title, org, point and
 * the local flags, carry no annotation and so use their own names as keys under Gson's default
 * naming.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;
import com.dortalio.request.BaseRequest;

import java.io.Serializable;
import java.util.List;

public class Step extends BaseRequest implements Serializable {

	/**
	 * A plain int with no annotation, so it reads 0 until set and cannot represent a missing
	 * value.
	 */
	private int id;

	/**
	 * Filled from SonCommonDot, a second Dot list kept apart from the one under the Dot key.
	 */
	@SerializedName("SonCommonDot")
	private List<Dot> sonCommonDots;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * queryConditionDocDate has no annotation and no link to docDate; each is set on its own.
	 */
	private String queryConditionDocDate;
	/**
	 * Sets only form and step; every other field keeps its default: null for objects, 0 for id and
	 * false for isEnableUp.
	 */
	public Step(String form, String step) {
		super();
		this.form = form;
		this.step = step;
	}
	public Step() {
		super();
	}
	public String getQueryConditionDocDate() {
		return queryConditionDocDate;
	}
	public void setQueryConditionDocDate(String queryConditionDocDate) {
		this.queryConditionDocDate = queryConditionDocDate;
	}
	/**
	 * isUpLoad and iscommited hold flags as strings, so callers compare text; both are null until
	 * set.
	 */
	private String isUpLoad;
	private String iscommited;
	/**
	 * The JSON key is IsNull while the accessors say MustStep; keep both names in mind when
	 * matching server data to getIsMustStep.
	 */
	@SerializedName("IsNull")
	private String isMustStep;
	
	@SerializedName("Image")
	private List<Image> images;
	
	@SerializedName("CustStatusId")
	private String custStatusId;
	
	/**
	 * The only boolean flag here, defaulting to false; its setter is setEnableUp and its getter
	 * isEnableUp, following the bean style for boolean properties.
	 */
	private boolean isEnableUp;
	public String getIsMustStep() {
		return isMustStep;
	}
	public void setIsMustStep(String isMustStep) {
		this.isMustStep = isMustStep;
	}
	public List<Image> getImages() {
		return images;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	public String getCustStatusId() {
		return custStatusId;
	}
	
	public boolean isEnableUp() {
		return isEnableUp;
	}
	public void setEnableUp(boolean isEnableUp) {
		this.isEnableUp = isEnableUp;
	}
	private String org;
	public String getOrg() {
		return org;
	}
	public void setOrg(String org) {
		this.org = org;
	}
	public void setCustStatusId(String custStatusId) {
		this.custStatusId = custStatusId;
	}
	public String getIscommited() {
		return iscommited;
	}
	public void setIscommited(String iscommited) {
		this.iscommited = iscommited;
	}
	public String getStepDate() {
		return stepDate;
	}
	public void setStepDate(String stepDate) {
		this.stepDate = stepDate;
	}
	public String getIsUpLoad() {
		return isUpLoad;
	}
	public void setIsUpLoad(String isUpLoad) {
		this.isUpLoad = isUpLoad;
	}
	private String point;

	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getVisitdailyId() {
		return visitdailyId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setVisitdailyId(String visitdailyId) {
		this.visitdailyId = visitdailyId;
	}
	private String visitdailyId;
	@SerializedName("Form")
	private String form;
	private String title;
	
	public String getForm() {
		return form;
	}
	private String visitDocDate;
	
	public String getVisitDocDate() {
		return visitDocDate;
	}
	public void setVisitDocDate(String visitDocDate) {
		this.visitDocDate = visitDocDate;
	}
	public String getDocDate() {
		return docDate;
	}
	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}
	@SerializedName("StatusCode")
	private String statusCode;
	@SerializedName("DocDate")
	private String docDate;
	
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public void setForm(String form) {
		this.form = form;
	}
	private String employeeId;

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	@SerializedName("Step")
	private String step;

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	/**
	 * EnterDate, StepDate and DocDate are three separate string dates with no ordering enforced
	 * between them.
	 */
	@SerializedName("EnterDate")
	private String enterDate;

	@SerializedName("StepDate")
	private String stepDate;

	@SerializedName("StepId")
	private String stepId;

	public String getEnterDate() {
		return enterDate;
	}

	public void setEnterDate(String enterDate) {
		this.enterDate = enterDate;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	/**
	 * Filled from the Dot key; getDot and getSonCommonDots return the lists themselves, so changes
	 * made through either reach this Step.
	 */
	@SerializedName("Dot")
	private List<Dot> dot;

	public List<Dot> getDot() {
		return dot;
	}

	public void setDot(List<Dot> dot) {
		this.dot = dot;
	}

	@SerializedName("Address")
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Longitude and latitude stay strings, so distance or range checks must parse them first and
	 * handle null.
	 */
	@SerializedName("LON")
	private String lON;

	@SerializedName("LAT")
	private String lAT;


	public String getlON() {
		return lON;
	}

	public void setlON(String lON) {
		this.lON = lON;
	}

	public String getlAT() {
		return lAT;
	}

	public void setlAT(String lAT) {
		this.lAT = lAT;
	}

	@SerializedName("Province")
	private String province;

	@SerializedName("City")
	private String city;

	@SerializedName("County")
	private String county;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	@SerializedName("PointId")
	private String pointId;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	@SerializedName("VisitTypeId")
	private String visitTypeId;

	public String getVisitTypeId() {
		return visitTypeId;
	}

	public void setVisitTypeId(String visitTypeId) {
		this.visitTypeId = visitTypeId;
	}

	@SerializedName("Description")
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * NextPlan and NextDate are stored as given; nothing here checks that the date parses.
	 */
	@SerializedName("NextPlan")
	private String nextPlan;

	@SerializedName("NextDate")
	private String nextDate;

	public String getNextPlan() {
		return nextPlan;
	}

	public void setNextPlan(String nextPlan) {
		this.nextPlan = nextPlan;
	}

	public String getNextDate() {
		return nextDate;
	}

	public void setNextDate(String nextDate) {
		this.nextDate = nextDate;
	}


	public List<Dot> getSonCommonDots() {
		return sonCommonDots;
	}

	public void setSonCommonDots(List<Dot> sonCommonDots) {
		this.sonCommonDots = sonCommonDots;
	}
}
