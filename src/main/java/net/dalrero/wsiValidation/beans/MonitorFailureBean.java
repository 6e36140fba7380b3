package net.dalrero.wsiValidation.beans;

//class to get the monitor failure information
public class MonitorFailureBean {
	
	private String mFailureDetail;
	
	public void setMFailureDetail(String msg){
		
		mFailureDetail =msg;
	}
	
	public String getMFailureDetail(){
		
		return mFailureDetail;
	}

}
