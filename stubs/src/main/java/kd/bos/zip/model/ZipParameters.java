// Stand-in of the host platform's zip entry parameters, wrapping zip4j's.
package kd.bos.zip.model;

import kd.bos.zip.model.enums.AesKeyStrength;
import kd.bos.zip.model.enums.EncryptionMethod;

public class ZipParameters extends net.lingala.zip4j.model.ZipParameters {

    public void setEncryptionMethod(EncryptionMethod method) {
        setEncryptionMethod(method.toZip4j());
    }

    public void setAesKeyStrength(AesKeyStrength strength) {
        setAesKeyStrength(strength.toZip4j());
    }
}
