// Stand-in for the serial/USB driver of the cash register that drives its cash drawer and its
// customer display (no such device can be had here): the bytes the driver would send to the
// port are appended to the file named by the port setting (opercassa_portname), or to
// cassa.out in the temporary folder when the setting is empty.
package program.cassa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PortaCassa {

	public static void scrivi(String portname, byte[] data) throws IOException {
		File file = portname == null || portname.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "cassa.out") : new File(portname);
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(data);
		}
	}
}
