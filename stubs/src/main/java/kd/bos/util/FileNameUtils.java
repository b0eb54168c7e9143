// Stand-in of the host platform's file-name helper: a unique storage path for an attachment of a record.
package kd.bos.util;

import kd.bos.id.ID;

public final class FileNameUtils {

    private FileNameUtils() {
    }

    /** "/tenant/account/app/entity/pk/<unique>/fileName": the file name stays the last segment. */
    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String entityNumber,
                                               Object pkId, String fileName) {
        return "/" + tenantId + "/" + accountId + "/" + appId + "/" + entityNumber + "/" + pkId + "/"
                + ID.genLongId() + "/" + fileName;
    }
}
