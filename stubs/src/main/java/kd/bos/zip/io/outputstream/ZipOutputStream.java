// Stand-in of the host platform's zip output stream (optionally password-protected), wrapping zip4j's.
package kd.bos.zip.io.outputstream;

import java.io.IOException;
import java.io.OutputStream;

public class ZipOutputStream extends net.lingala.zip4j.io.outputstream.ZipOutputStream {

    public ZipOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    public ZipOutputStream(OutputStream out, char[] password) throws IOException {
        super(out, password);
    }
}
