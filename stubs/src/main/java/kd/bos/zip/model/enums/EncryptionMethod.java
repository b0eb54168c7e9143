// Stand-in of the host platform's zip encryption method (mapped onto zip4j's).
package kd.bos.zip.model.enums;

public enum EncryptionMethod {
    AES(net.lingala.zip4j.model.enums.EncryptionMethod.AES);

    private final net.lingala.zip4j.model.enums.EncryptionMethod zip4j;

    EncryptionMethod(net.lingala.zip4j.model.enums.EncryptionMethod zip4j) {
        this.zip4j = zip4j;
    }

    public net.lingala.zip4j.model.enums.EncryptionMethod toZip4j() {
        return zip4j;
    }
}
