package net.dalrero.wsiValidation.wsSTester;

/**
 * This class will call the webservice tester methods which 
 * get the WSDL URL service URL from the database and read 
 * the stored operation and sample request for the service
 *
 */
public class RunWsTester{

    public static void main(String[] args) throws Exception{
        
        int WsID = 2 ;
        Boolean result = false;
        String wsdlURL = null;
        
        //Get the service from the database querying again the service ID and retrieve the operation corresponded
      WsTesterImp testerimp = new WsTesterImp();
      wsdlURL = testerimp.getWsdlURL(WsID);
      if(wsdlURL != null){
          result = testerimp.testWebServiceOperation(WsID);
          System.out.println(result);
      }
      else{
          System.out.println("Please provide a valid ID.");
      }
     
    }
}
