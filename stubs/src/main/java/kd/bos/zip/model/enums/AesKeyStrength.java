// Stand-in of the host platform's zip AES key strength (mapped onto zip4j's).
package kd.bos.zip.model.enums;

public enum AesKeyStrength {
    KEY_STRENGTH_256(net.lingala.zip4j.model.enums.AesKeyStrength.KEY_STRENGTH_256);

    private final net.lingala.zip4j.model.enums.AesKeyStrength zip4j;

    AesKeyStrength(net.lingala.zip4j.model.enums.AesKeyStrength zip4j) {
        this.zip4j = zip4j;
    }

    public net.lingala.zip4j.model.enums.AesKeyStrength toZip4j() {
        return zip4j;
    }
}
