/**
 * Looks up the WSDL URL for service ID "1" and prints it. It then calls each stored operation of
 * that service with its stored sample request and prints each response.
 */
public class WsSTester {

	/**
	 * @param args 
	 * The main entry point for the tester. 
	 */
	public static void main(String[] args) throws Exception {
			System.out.println("Please enter the Web service ID"); 
			String serviceId = "1";					
			WsTesterImp tester = new WsTesterImp();
			String wsdlURL = tester.getWsdlURL(serviceId);
			System.out.println(wsdlURL);
			// Each element is cast to String because the list is raw.
			for (Object operation : tester.getWSOperationsList(serviceId))
				System.out.println(tester.invokeOperation(wsdlURL, (String) operation, tester.getSampleRequest(serviceId, (String) operation)));
    }
}
