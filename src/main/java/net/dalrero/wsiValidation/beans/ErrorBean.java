package net.dalrero.wsiValidation.beans;

//Class to get the error information. 
public class ErrorBean {
	
	private String errorStr = null;
	
	public void setErrorStr(String error){
		
		errorStr = error;
	}
	
	
	public String getErrorStr(){
		
		return errorStr;
	}

}
