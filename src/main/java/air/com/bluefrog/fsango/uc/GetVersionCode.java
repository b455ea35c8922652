/*
 * Prints the fixed version string "0.0.19" to standard output when run.
 */
package air.com.bluefrog.fsango.uc;

public class GetVersionCode {
	public static void main( String[] args ) {
		String vc = "0.0.19";
		System.out.println(vc);
	}
}
