/*
 * Holds one WSDL service's description and test data in mutable fields with plain getters and
 * setters: port, service name, target namespace, WSDL location, numeric service ID, operation name
 * and analyzer summary result. No value is validated; string fields start null and the ID starts
 * at 0.
 */
package net.dalrero.wsiValidation.beans;

public class WSDLParamBean {
	
    private String port = null;
    
    private String serviceName = null;
    
    private String tNamespace = null;
    
    private String wsdlLocation = null;
    
    /**
     * Starting at 0 matches the 0 that DBConnectionImpl.getServiceID returns when it finds or
     * creates no row.
     */
    private int service_id = 0;
    
    private String operationName = null;
    
    private String summaryResult = null;
    
        
    public void setPort(String port){
  	
        this.port = port ;
    } 
    
    public String getPort() {  	
    	
    	return port;  
	}
     
    public void setServiceName(String name){   	
    
    	this.serviceName = name;
    }
    
    public String getServiceName() {
    	
    	return serviceName;    	
    }
    
    /**
     * The setter and getter names differ (setNamespace against gettNamespace), so search for both
     * when renaming.
     */
    public void setNamespace(String namespace){
      	
    	this.tNamespace = namespace;
    }
    
    public String gettNamespace() {    	
    	
    	return tNamespace;
    }
    
    public void setWsdlLocation(String location){
      	
    	this.wsdlLocation = location;
    }
    
    public String getWsdlLocation() {    	
    	
    	return wsdlLocation;
    }    
    
    
    public void setServiceID(int id){
    	
    	this.service_id = id;
    }
    
    public int getServiceID(){
    	
    	return service_id;
    }
    
  
    public void setOperationName(String operation) {    	
    	
    	this.operationName =operation;
    }
    
    public String getOperationName() {    	
    	
    	return operationName;
    }
    
    
    /**
     * The setter is named setSummaryResults, while the getter is getSummaryResult.
     */
    public void setSummaryResults(String result){
    	
    	this.summaryResult = result;
    }
    
    public String getSummaryResult(){
    	
    	return summaryResult;
    }

}
