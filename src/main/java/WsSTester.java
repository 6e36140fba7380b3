public class WsSTester {

	/**
	 * @param args 
	 * The main entry point for the tester. 
	 */
	public static void main(String[] args) {
			System.out.println("Please enter the Web service ID"); 
			String serviceId = "1";					
			
    }
}
