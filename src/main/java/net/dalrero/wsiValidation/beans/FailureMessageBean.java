package net.dalrero.wsiValidation.beans;

//class to get the validate failure message
public class FailureMessageBean {
	
	private String failureMessage;
	
	public void setFailureMessage(String fMessage){
		
		failureMessage = fMessage;
	}
	
	
	public String getFailureMessage(){
		
		return failureMessage;
	}

}
