/*
 * Keeps one process-wide Header that holds the login identity and rail settings. getInstance
 * creates it on the first call and, when given the application, copies values out of the
 * loginvalue SharedPreferences. Later calls return that same object without rereading the
 * preferences. destory clears the static reference, so the next getInstance builds a fresh copy
 * from whatever the preferences hold at that time.
 */
package com.dortalio.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortalio.kqtong.common.OPCAplication;

public class Header {

    private Header() {
    }

    public static Header header;
    private static OPCAplication opcAplication;

    /**
     * If the creating call passes null, the instance is cached with only its field initial values.
     * Later calls with a real application still skip the preference load until destory runs.
     */
    public static Header getInstance(OPCAplication oa) {
        if (header == null) {
            header = new Header();
            if (oa == null) {
                return header;
            }
            SharedPreferences pre = oa.getSharedPreferences("loginvalue",
                    Context.MODE_PRIVATE);
            if (pre != null) {
                String accountId = pre.getString("AccountId", "");
                header.setAccountId(accountId);
                String corpId = pre.getString("CorpId", "");
                header.setCorpId(corpId);

                String employeeId = pre.getString("EmployeeId", "");
                header.setEmployeeId(employeeId);

                String employeeName = pre.getString("EmployeeName", "");
                header.setEmployeeName(employeeName);
                String isSignMark = pre.getString("IsSignMark", "");
                header.setIsSignMark(isSignMark);

                // Missing keys fall back to defaults: empty text for the identity values and the
                // sign mark, "0" for the admin, rail and product type flags, and "500" for both
                // rail radii.
                String isAdmin = pre.getString("IsAdmin", "0");
                header.setIsAdmin(isAdmin);

                String isInRail = pre.getString("IsInRail", "0");
                header.setIsInRail(isInRail);
                // The radii are kept as text, so whoever uses the default "500" as a distance must
                // parse it.
                String inRailR = pre.getString("InRailR", "500");
                header.setInRailR(inRailR);

                String isOutRail = pre.getString("IsOutRail", "0");
                header.setIsOutRail(isOutRail);
                String outRailR = pre.getString("OutRailR", "500");
                header.setOutRailR(outRailR);
                String productType = pre.getString("ProductType", "0");
                header.setProductType(productType);
            }
            // The application reference is stored only on the creating call, and only when that
            // call's argument is non-null.
            opcAplication = oa;
        }
        return header;
    }

    /**
     * The identity fields start as empty strings, so a Header built without an application returns
     * "" rather than null for them; the fields declared without an initial value start null.
     */
    private String accountId = "";
    private String corpId = "";
    private String product;
    private String employeeId = "";
    private String employeeName = "";
    private String version;
    private String isSignMark;
    private String isInRail;
    private String inRailR;
    private String isAdmin;
    private String isOutRail;
    private String productType;

    private String outRailR;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getVersion() {
        return "2.7";
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProduct() {
        return product;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * Only the static reference is cleared. Code that still holds the old object keeps its values,
     * while the next getInstance call reloads from the preferences.
     */
    public void destory() {
        if (header != null) {
            header = null;
        }
    }

    public String getIsSignMark() {
        return isSignMark;
    }

    public void setIsSignMark(String isSignMark) {
        this.isSignMark = isSignMark;
    }

    public String getIsInRail() {
        return isInRail;
    }

    public void setIsInRail(String isInRail) {
        this.isInRail = isInRail;
    }

    public String getInRailR() {
        return inRailR;
    }

    public void setInRailR(String inRailR) {
        this.inRailR = inRailR;
    }

    public String getIsOutRail() {
        return isOutRail;
    }

    public void setIsOutRail(String isOutRail) {
        this.isOutRail = isOutRail;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getOutRailR() {
        return outRailR;
    }

    public void setOutRailR(String outRailR) {
        this.outRailR = outRailR;
    }

}
