/*
 * Holds one note record as Gson maps it to and from JSON, adding its own fields to those inherited
 * from Location. Most fields carry a @SerializedName with a capitalised JSON key, so the Java name
 * may differ from the key, as with zsrId and zsrName, which read RcvPsnId and RcvPsn. Fields
 * without the annotation use their Java name as the key under Gson's default naming. Every value,
 * dates, times and Money included, stays a String, and each accessor reads or writes its field
 * directly with no parsing or checks.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;
import com.dortalio.request.SaveNoteRequest;

public class Note extends Location{

	public String getThisPlan() {
		return thisPlan;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	
	public String getLeaveStartDate() {
		return leaveStartDate;
	}
	public void setLeaveStartDate(String leaveStartDate) {
		this.leaveStartDate = leaveStartDate;
	}
	public String getLeaveEndDate() {
		return leaveEndDate;
	}
	public void setLeaveEndDate(String leaveEndDate) {
		this.leaveEndDate = leaveEndDate;
	}
	public String getLeaveStartTime() {
		return leaveStartTime;
	}
	public void setLeaveStartTime(String leaveStartTime) {
		this.leaveStartTime = leaveStartTime;
	}
	public String getLeaveEndTime() {
		return leaveEndTime;
	}
	public void setLeaveEndTime(String leaveEndTime) {
		this.leaveEndTime = leaveEndTime;
	}
	public void setThisPlan(String thisPlan) {
		this.thisPlan = thisPlan;
	}
	public String getNextPlan() {
		return nextPlan;
	}
	public String getDocDate2() {
		return docDate2;
	}
	public void setDocDate2(String docDate2) {
		this.docDate2 = docDate2;
	}
	public String getZsrName() {
		return zsrName;
	}
	public void setZsrName(String zsrName) {
		this.zsrName = zsrName;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public void setNextPlan(String nextPlan) {
		this.nextPlan = nextPlan;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDocDate() {
		return docDate;
	}
	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}
	public String getTaskId() {
		return taskId;
	}
	
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	/**
	 * Filled from the "Info" key; renaming the field keeps parsing intact, but changing the
	 * annotation value stops the field from being read.
	 */
	@SerializedName("Info")
	private String info;
	public String getInfo() {
		return info;
	}
	public String getoAId() {
		return oAId;
	}
	public void setoAId(String oAId) {
		this.oAId = oAId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDocType() {
		return docType;
	}
	public void setDocType(String docType) {
		this.docType = docType;
	}
	public SaveNoteRequest getNoteSave() {
		return noteSave;
	}
	public void setNoteSave(SaveNoteRequest noteSave) {
		this.noteSave = noteSave;
	}
	public void setInfo(String info) {
		this.info = info;
	}
		/**
		 * The EmployeeId, Employee and MobilePhone keys fill these three fields; a key missing
		 * from the JSON leaves its field null.
		 */
		@SerializedName("EmployeeId")
		private String employeeId;
		@SerializedName("Employee")
		private String employee;
		@SerializedName("MobilePhone")
		private String mobilePhone;
		public String getEmployeeId() {
			return employeeId;
		}
		public void setEmployeeId(String employeeId) {
			this.employeeId = employeeId;
		}
		public String getEmployee() {
			return employee;
		}
		public void setEmployee(String employee) {
			this.employee = employee;
		}
		public String getMobilePhone() {
			return mobilePhone;
		}
	    @SerializedName("Status")
	    private String status;
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getZsrId() {
			return zsrId;
		}
		public void setZsrId(String zsrId) {
			this.zsrId = zsrId;
		}
		/**
		 * The JSON key RcvPsnId, not ZsrId, fills this field; getZsrId and setZsrId pair with
		 * zsrName below, which reads RcvPsn.
		 */
		@SerializedName("RcvPsnId")
		private String zsrId;
		public String getCreatedOn() {
			return createdOn;
		}
		public void setCreatedOn(String createdOn) {
			this.createdOn = createdOn;
		}
		@SerializedName("CreatedOn")
		private String createdOn;
		@SerializedName("RcvPsn")
		private String zsrName;
		@SerializedName("StatusCode")
		private String statusCode;
		@SerializedName("DocDate2")
		private  String docDate2;
		/**
		 * Money arrives as a string, so callers that add or compare amounts must parse it and
		 * handle null.
		 */
		@SerializedName("Money")
		private String money;
		/**
		 * These four leave fields have no annotation, so under Gson's default naming they map to
		 * keys spelled exactly like the field names, unlike the capitalised keys around them.
		 */
		private String leaveStartDate;
		private String leaveEndDate;
		private String  leaveStartTime;
		private String  leaveEndTime;
		@SerializedName("Id")
		private String id;
		@SerializedName("DocDate")
		private String docDate;
		@SerializedName("TaskId")
		private String taskId;
		private String createTime;
		/**
		 * Gson writes this as a nested object holding the SaveNoteRequest's own fields; it stays
		 * null unless setNoteSave is called or the JSON carries a noteSave key.
		 */
		private SaveNoteRequest noteSave;
		private String oAId; 
		private String docType;
		@SerializedName("ThisPlan")
		private String thisPlan;
		@SerializedName("NextPlan")
		private String nextPlan;
		@SerializedName("Type2")
		private String type2;
		@SerializedName("Type2Id")
		private String type2Id;
		public String getType2() {
			return type2;
		}
		public void setType2(String type2) {
			this.type2 = type2;
		}
		public String getType2Id() {
			return type2Id;
		}
		public void setType2Id(String type2Id) {
			this.type2Id = type2Id;
		}
		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}
}
