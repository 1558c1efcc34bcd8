/*
 * Builds and sends a SOAP 1.1 request with ksoap2 and returns the reply as text. A constructor
 * fixes the namespace, method name, URL and SOAP action. getResponseWebSerivce then wraps the
 * caller's identity values in a SecurityToken header, adds each body map entry as a string
 * property and posts the envelope. Any failure is logged and replaced by a fixed network-failure
 * message, which callers spot because it has no '{'.
 */
package com.dortalio.webservice;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class SoapService{
	private HttpTransportSE ht ;
	private SoapSerializationEnvelope envelope ;
	/**
	 * Default namespace used by the two-argument constructor; the three-argument constructor
	 * replaces it.
	 */
	private String nameSpace = "http://tempuri.org/";
	private String soapAction;
	private String url;
	private SoapPrimitive detail;
	private String methodName;
	/**
	 * Text of the Product header element, sent in every header layout.
	 */
	private static String appName="客勤通";
	/**
	 * Text of the Version header element, sent instead of any version value the caller passes.
	 */
	private static String versionCodeString = "4.2.1";
	
	public SoapService(){
		// The URL is empty here; the real one is set just before the call. 2*60*1000 = 120000 ms,
		// a two-minute timeout.
		ht = new HttpTransportSE("", 2*60*1000);
		envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11);
	}
	
	public SoapService(String methodname,String url){
		this();
		this.methodName=methodname;
		this.url=url;
		// soapAction is namespace plus method name, computed once here. A later setNameSpace or
		// setMethodName does not change it; only setSoapAction does.
		this.soapAction = nameSpace + methodname;
	}
	
	public SoapService(String namespace,String methodname,String url){
		this();
		this.nameSpace=namespace;
		this.methodName=methodname;
		this.url=url;
		this.soapAction = namespace + methodname;
	}
	
	public void setNameSpace(String nameSpace){
		this.nameSpace=nameSpace;
	}
	
	public void setSoapAction(String soapAction){
		this.soapAction=soapAction;
	}
	
	public void setUrl(String url){
		this.url=url;
	}
	
	public void setMethodName(String methodName){
		this.methodName=methodName;
	}
	
	public String getResponseWebSerivce(List<String> headers,HashMap<String,Object> body){
		try {
			SoapObject rpc = new SoapObject(nameSpace,methodName);
			Element[] header = new Element[1]  ; 
			header[0] = new Element().createElement(nameSpace, "SecurityToken");  //创建头信息  
		  
			// The header layout depends on list size. One entry gives only Product. Two or more
			// entries are read as AccountId, CorpId and EmployeeId, so exactly two throws and
			// returns the failure text. Four entries add Version. A null list sends Version,
			// Product and OS.
			if(headers != null ){
				if(headers.size() ==1){
					Element id = new Element().createElement(nameSpace, "Product"); 
					id.addChild(Element.TEXT, appName); 
					header[0].addChild(Node.ELEMENT, id);
				}else{
					Element accountId = new Element().createElement(nameSpace, "AccountId"); 
					accountId.addChild(Element.TEXT, headers.get(0).toString()); 
					header[0].addChild(Node.ELEMENT, accountId);
					
					Element corpId = new Element().createElement(nameSpace, "CorpId"); 
					corpId.addChild(Element.TEXT, headers.get(1).toString()); 
					header[0].addChild(Node.ELEMENT, corpId);
					
					Element employeeId = new Element().createElement(nameSpace, "EmployeeId"); 
					employeeId.addChild(Element.TEXT, headers.get(2).toString()); 
					header[0].addChild(Node.ELEMENT, employeeId);
					Element id = new Element().createElement(nameSpace, "Product"); 
					id.addChild(Element.TEXT, appName); 
					header[0].addChild(Node.ELEMENT, id);
				}
				if(headers.size()==4){
					Element version = new Element().createElement(nameSpace, "Version"); 
					version.addChild(Element.TEXT, versionCodeString); 
					header[0].addChild(Node.ELEMENT, version);
				}
			}else{
				Element version = new Element().createElement(nameSpace, "Version"); 
				version.addChild(Element.TEXT, versionCodeString); 
				header[0].addChild(Node.ELEMENT, version);				
				Element id = new Element().createElement(nameSpace, "Product"); 
				id.addChild(Element.TEXT, appName); 
				header[0].addChild(Node.ELEMENT, id);
				Element OS = new Element().createElement(nameSpace, "OS"); 
				OS.addChild(Element.TEXT, "Android"); 
				header[0].addChild(Node.ELEMENT, OS);
				
			}
					
		    if(body != null){
		        HashMap<String,Object> hash = (HashMap<String, Object>) body;
				for (Iterator<String> iterator = hash.keySet().iterator(); iterator
						.hasNext();) {
					String key = iterator.next();
					// Each value is sent through toString, so a null value throws and the failure
					// text is returned.
					String value = hash.get(key).toString();
					PropertyInfo pi = new PropertyInfo();
					pi.setName(key);
			        pi.setValue(value);
					rpc.addProperty(pi);
				}
		    }		       
	        
	        if(header != null){  
	            envelope.headerOut = header;  //为SOAP请求其他信息
	      }  
	        
	        envelope.bodyOut = rpc;
	        envelope.dotNet = true; //指明是.net webservice
	        envelope.setOutputSoapObject(rpc); //加入soap body 
	        
	        ht.setUrl(url);
			ht.call(soapAction, envelope);
			// The reply must be a simple value; a complex response fails this cast and falls to
			// the failure text.
			detail = (SoapPrimitive) envelope.getResponse();	
			String result = detail.toString();
			ServiceConnection  con = ht.getServiceConnection();
			if(con!=null){
				con.disconnect();
				// ht is set to null after the connection closes. A second call on this instance
				// then throws at setUrl and returns the failure text.
				ht=null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Test", e.getMessage() + "");
		}
		// Reached only through the catch. This text contains no '{', which is what the SoService
		// callers test for.
		return "您的网络不给力";
	}

}
