package net.dalrero.wsiValidation.beans;

//Class to get the failure details          
public class FailureDetailBean {
	
	private String failureDetail;
	
	public void setFailureDetail(String msg){
		
		failureDetail = msg;
	}
	
	 public String getFailureDetail(){
		 
		 return failureDetail;
	 }
	 


}
