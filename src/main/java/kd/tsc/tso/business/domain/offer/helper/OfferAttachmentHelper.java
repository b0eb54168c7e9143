/*
 * Packages an offer letter's PDF and its existing attachments into a zip, or takes a rendered PDF,
 * and stores the result as the offer letter's attachment. getZipFileStream reads the files named
 * by bos_attachment rows, gives them distinct names, and writes them through ZipFileWithPwdHelper,
 * using AES-256 when the letter's isepannex flag is set. upLoadFile, pdfUpLoadFile and
 * mokaUpLoadFile each first call deleteOldDataIfExist, then upload the bytes to the attachment
 * file service and insert a bos_attachment row that points at the returned path. The verifycode
 * field is the password for both zip and PDF encryption.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.bos.zip.model.ZipParameters;
import kd.bos.zip.model.enums.AesKeyStrength;
import kd.bos.zip.model.enums.EncryptionMethod;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Has no instance fields; each method works only on its arguments, the request context and
 * platform services.
 */
public class OfferAttachmentHelper {

    private OfferAttachmentHelper() {
    }

    private static final Log logger = LogFactory.getLog(OfferAttachmentHelper.class);

    /**
     * Matches a parenthesised number such as (3); getFinalFileName applies it only to a
     * three-character suffix, so in practice it matches a single digit.
     */
    private static final Pattern COMPILE = Pattern.compile("\\(\\d+\\)");
    /**
     * Initial size in bytes of the zip output buffer; ByteArrayOutputStream grows past it as
     * needed.
     */
    private static final int CAPACITY = 4096;
    private static final String DOWNLOAD_URL = "/attachment/download.do?path=";


    /**
     * [Lazy holder] Singleton's instance getter
     *
     * @return instance
     */
    public static OfferAttachmentHelper getInstance() {
        return OfferAttachmentHelper.Instance.ATTACH_INSTANCE;
    }

    /**
     * 单例模式 instance lazy holder
     */
    private static class Instance {
        /**
         * Lazy holder: the JVM initialises this class, and so creates the instance, only when
         * getInstance first touches it, and class initialisation runs once.
         */
        private static OfferAttachmentHelper ATTACH_INSTANCE = new OfferAttachmentHelper();
    }

    /**
     * 通过业务id，业务单据类型获取附件数据
     *
     * @param pkId            业务id
     * @param entityId        业务单据类型
     * @param selectProperties 返回字段, 可以为空
     * @return 附件数据
     */
    public DynamicObject[] getAttachInfoFromBosAttach(Long pkId, String entityId, String... selectProperties) {
        HRBaseServiceHelper bosAttachmentHelper = new HRBaseServiceHelper("bos_attachment");
        // finterid is compared as text, so the id is converted with String.valueOf before
        // filtering.
        QFilter qFilterPkId = new QFilter("finterid", "=", String.valueOf(pkId));
        QFilter qFilterBillType = new QFilter("fbilltype", "=", entityId);
        // With no requested fields the query falls back to selecting only id.
        if (selectProperties.length == 0) {
            selectProperties = new String[]{"id"};
        }
        List<String> list = Arrays.asList(selectProperties);
        // The fields become one comma-separated select string with null entries dropped, and a row
        // must match both the bill type and the business id.
        DynamicObject[] attachments = bosAttachmentHelper.query(Joiner.on(',').skipNulls().join(list),
                new QFilter[]{qFilterBillType, qFilterPkId});

        return attachments;
    }

    /**
     * 保存附件信息到 BosAttachment
     *
     * @param path
     * @param letterId
     * @param fileNameWithExt
     * @param fileSize
     */
    private void saveAttachmentInfoToBasAttachment(String path, Long letterId,
                                                   String fileNameWithExt, String fileSize) {
        // Builds a bos_attachment row by hand under a newly generated id and ties it to the offer
        // letter through FBillType tso_offerletter and FInterID; only FExtName differs from
        // savePdfAttachmentInfoToBasAttachment.
        ORM orm = ORM.create();
        Date today = DateUtils.nowDateTime();
        DynamicObject dynamicObject = orm.newDynamicObject("bos_attachment");
        long id = orm.genLongId("bos_attachment");
        dynamicObject.set("id", id);
        // FNUMBER is the fixed value uid, the same key that deleteOldDataIfExist passes to
        // AttachmentServiceHelper.remove.
        dynamicObject.set("FNUMBER", "uid");
        dynamicObject.set("FBillType", "tso_offerletter");
        dynamicObject.set("FInterID", letterId);
        dynamicObject.set("FModifyTime", today);
        dynamicObject.set("fcreatetime", today);
        dynamicObject.set("FaliasFileName", fileNameWithExt);
        dynamicObject.set("FAttachmentName", fileNameWithExt);
        dynamicObject.set("FExtName", "zip");
        // fileSize arrives as the decimal string of the byte count, e.g. "2048" for a 2048-byte
        // zip.
        dynamicObject.set("FATTACHMENTSIZE", fileSize);
        dynamicObject.set("FCREATEMEN", TSCRequestContext.getUserId());
        dynamicObject.set("fattachmentpanel", "attachmentpanel_offerletter");
        dynamicObject.set("fdescription", fileNameWithExt);
        // FFileId holds the path returned by the file service upload; getZipFileStream reads files
        // back through this column as ffileid.
        dynamicObject.set("FFileId", path);
        // Saved at once; the log records how many objects the save returned.
        Object[] save = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        logger.info("saveToFile success: {}", save.length);
    }

    /**
     * 保存附件信息到 BosAttachment
     * @param path
     * @param letterId
     * @param fileNameWithExt
     * @param fileSize
     */
    private void savePdfAttachmentInfoToBasAttachment(String path, Long letterId,
                                                       String fileNameWithExt, String fileSize) {
        // Same row layout as the zip variant except FExtName pdf; used by pdfUpLoadFile and
        // mokaUpLoadFile.
        ORM orm = ORM.create();
        Date today = DateUtils.nowDateTime();
        DynamicObject dynamicObject = orm.newDynamicObject("bos_attachment");
        long id = orm.genLongId("bos_attachment");
        dynamicObject.set("id", id);
        dynamicObject.set("FNUMBER", "uid");
        dynamicObject.set("FBillType", "tso_offerletter");
        dynamicObject.set("FInterID", letterId);
        dynamicObject.set("FModifyTime", today);
        dynamicObject.set("fcreatetime", today);
        dynamicObject.set("FaliasFileName", fileNameWithExt);
        dynamicObject.set("FAttachmentName", fileNameWithExt);
        dynamicObject.set("FExtName", "pdf");
        dynamicObject.set("FATTACHMENTSIZE", fileSize);
        dynamicObject.set("FCREATEMEN", TSCRequestContext.getUserId());
        dynamicObject.set("fattachmentpanel", "attachmentpanel_offerletter");
        dynamicObject.set("fdescription", fileNameWithExt);
        dynamicObject.set("FFileId", path);
        Object[] save = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        logger.info("saveToFile success: {}", save.length);
    }

        /**
         * 将附件以及pdf压缩为一个zip输入流
         *
         * @param dataEntity
         * @param bosAttachmentObjs
         * @param pdfInputStream
         * @return
         * @throws IOException
         */
    public ByteArrayOutputStream getZipFileStream(DynamicObject dataEntity,
                                                  DynamicObject[] bosAttachmentObjs, InputStream pdfInputStream)
            throws IOException {
        // isgtannex decides whether the generated PDF goes into the zip, isepannex decides
        // encryption, and verifycode is the password.
        boolean isSendPdf = dataEntity.getBoolean("isgtannex");
        String verifyCode = dataEntity.getString("verifycode");
        boolean isEpAnnex = dataEntity.getBoolean("isepannex");
        // 如果isEpAnnex为真, ZipParameters需要设置加密
        ZipParameters parameters = getZipParameters(isEpAnnex);
        // Keys are entry names inside the zip; the expected size covers every attachment plus the
        // optional PDF.
        Map<String, InputStream> nameAndStreamMap = Maps
                .newHashMapWithExpectedSize(bosAttachmentObjs.length + 1);
        // The PDF is put in first, so an attachment with the same name is the one that gets
        // renamed.
        if (isSendPdf) {
            nameAndStreamMap.put(
                    ResManager.loadKDString("录用通知书","OfferAttachmentHelper_0", "tsc-tso-business") + ".pdf",
                    pdfInputStream);
        }
        // 防止文件名重复
        for (int i = 0; i < bosAttachmentObjs.length; i++) {
            // The entry name is the last path segment of ffileid, e.g. a/b/contract.docx gives
            // contract.docx.
            String url = bosAttachmentObjs[i].getString("ffileid");
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            InputStream inputStream = fileService.getInputStream(url);
            String[] urlArr = url.split("/");
            String fileName = urlArr[urlArr.length - 1];
            // Renaming before put keeps an earlier entry from being overwritten when two paths end
            // in the same file name.
            fileName = getFinalFileName(nameAndStreamMap, fileName);
            nameAndStreamMap.put(fileName, inputStream);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(CAPACITY);
        // The verifycode text becomes the password; isEpAnnex and the parameters together decide
        // whether entries are encrypted.
        ZipFileWithPwdHelper.INSTANCE.getZipOutputStream(byteArrayOutputStream, nameAndStreamMap, parameters,
                String.valueOf(verifyCode).toCharArray(), isEpAnnex);

        // The returned buffer holds the finished zip, in the form upLoadFile expects.
        return byteArrayOutputStream;
    }


    /**
     * 获取文件名尾字数(1),防止出现重复的文件名
     *
     * @param nameAndStreamMap
     * @param fileName
     * @return
     */
    private String getFinalFileName(Map<String, InputStream> nameAndStreamMap, String fileName) {
        String fileNameWithoutExt;
        String fileExt;
        // Each pass splits off the extension at the last dot, returns the name if the map lacks
        // it, and otherwise raises a trailing (n) or appends (1) and tries again; e.g. with
        // report.pdf taken it becomes report(1).pdf, and if that is taken too, (1) becomes (2).
        while (true) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex < 0) {
                // No dot means no extension: the whole name is the base and fileExt is empty.
                dotIndex = fileName.length();
            }
            fileNameWithoutExt = fileName.substring(0, dotIndex);
            fileExt = fileName.substring(dotIndex);
            // 不存在则返回当前值
            if (!nameAndStreamMap.containsKey(fileName)) {
                return fileName;
            }
            // A base shorter than three characters cannot end in (n), so the loop stops and (1) is
            // appended, e.g. ab.txt becomes ab(1).txt.
            if (fileNameWithoutExt.length() < 3) {
                break;
            }
            // dotIndex equals the base length here, so this takes the last three characters of the
            // base.
            String hasRepeatName = fileNameWithoutExt.substring(dotIndex - 3, dotIndex);
            Matcher matcher = COMPILE.matcher(hasRepeatName);
            if (matcher.find()) {
                // The digit sits at index 1 between the parentheses, e.g. (3) is read as 3 and
                // written back as (4).
                int repeatTime = Integer.parseInt(hasRepeatName.substring(1, 2));
                fileNameWithoutExt = fileNameWithoutExt.replace(hasRepeatName,
                        "(" + ++repeatTime + ")");
            } else {
                fileNameWithoutExt += "(" + 1 + ")";
            }
            fileName = fileNameWithoutExt + fileExt;
        }
        fileName = fileNameWithoutExt + "(" + 1 + ")" + fileExt;
        return fileName;
    }


    /**
     * 获取压缩文件名称的方法（含后缀名）
     *
     * @param offerInfo
     * @return
     */
    private String getFileNameWithExt(DynamicObject offerInfo) {
        // The zip is named with the localized Offer Letter text followed by the candidate name in
        // parentheses, e.g. Offer Letter(name).zip.
        String candidateName = offerInfo.getString("candidatename");
        return ResManager.loadKDString("Offer Letter","OfferAttachmentHelper_0", "tsc-tso-business")
                + "(" + candidateName + ").zip";
    }

    /**
     * 获取pdf文件名称的方法（含后缀名）
     * @param offerInfo
     * @return
     */
    private String getPdfFileNameWithExt(DynamicObject offerInfo){
        // Same pattern as the zip name but ending in .pdf.
        String candidateName = offerInfo.getString("candidatename");
        return ResManager.loadKDString("Offer Letter","OfferAttachmentHelper_0", "tsc-tso-business")
                + "(" + candidateName + ").pdf";
    }

    /**
     * 获取存储到文件服务的一个路径参数
     *
     * @param letterId
     * @param zipFileNameWithExt
     * @return
     */
    private String getFilePathParam(Long letterId, String zipFileNameWithExt) {
        // The storage path is built from the current tenant and account, the tsc app, the
        // tso_offerletter entity, the letter id and the file name.
        RequestContext requestContext = RequestContext.get();
        return FileNameUtils
                .getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), "tsc",
                        "tso_offerletter", letterId, zipFileNameWithExt);
    }

    /**
     * 上传pdf
     *
     * @param dataEntity
     * @param byteArrayOutputStream
     */
    public void pdfUpLoadFile(DynamicObject dataEntity, ByteArrayOutputStream byteArrayOutputStream)
            throws Exception {
        // byteArrayOutputStream must already hold a complete PDF; when isepannex is set it is
        // encrypted in place before upload.
        String verifyCode = dataEntity.getString("verifycode");
        boolean isEpAnnex = dataEntity.getBoolean("isepannex");
        if (isEpAnnex) {
            logger.info("pdfUpLoadFile.pdfReader");
            // The reader gets a byte copy first, which is what lets the buffer be reset and reused
            // as the stamper's output.
            PdfReader reader = new PdfReader(byteArrayOutputStream.toByteArray());
            // 加密后的内容替换原始内容
            byteArrayOutputStream.reset();
            PdfStamper stamper = new PdfStamper(reader, byteArrayOutputStream);
            // verifycode is used as both the user and the owner password; the other two arguments
            // pass permission and encryption settings to PdfStamper.
            stamper.setEncryption(verifyCode.getBytes(), verifyCode.getBytes(), 0, 2);
            reader.close();
            // Closing the stamper writes the encrypted PDF into byteArrayOutputStream, so the
            // upload below sends the encrypted bytes.
            stamper.close();
        }
        long letterId = dataEntity.getLong("letterid");
        // The letter's existing attachment rows are removed before the new one is stored, so
        // sending again replaces them instead of adding another.
        deleteOldDataIfExist(letterId);
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        long offerId = dataEntity.getLong("offerid");
        // Only candidatename is loaded, since it is needed just for the file name.
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne("candidatename", offerId);
        String pdfFileNameWithExt = getPdfFileNameWithExt(offerInfo);
        String pathParam = getFilePathParam(letterId, pdfFileNameWithExt);
        FileItem fileItem = new FileItem(pdfFileNameWithExt, pathParam,
                new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
        fileItem.setCreateNewFileWhenExists(false);
        String path = fileService.upload(fileItem);
        // The recorded size is the byte length of the final PDF, encrypted when isepannex is set.
        savePdfAttachmentInfoToBasAttachment(path, letterId, pdfFileNameWithExt,
                String.valueOf(byteArrayOutputStream.toByteArray().length));
    }

    /**
     * 上传压缩包
     *
     * @param dataEntity
     * @param byteArrayOutputStream
     */
    public void upLoadFile(DynamicObject dataEntity, ByteArrayOutputStream byteArrayOutputStream) {
        // Stores a zip from getZipFileStream the same way pdfUpLoadFile stores a PDF, with no
        // encryption step here because the zip already applies its own.
        long letterId = dataEntity.getLong("letterid");
        deleteOldDataIfExist(letterId);
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        long offerId = dataEntity.getLong("offerid");
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne("candidatename", offerId);
        String zipFileNameWithExt = getFileNameWithExt(offerInfo);
        String pathParam = getFilePathParam(letterId, zipFileNameWithExt);
        FileItem fileItem = new FileItem(zipFileNameWithExt, pathParam,
                new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
        fileItem.setCreateNewFileWhenExists(false);
        String path = fileService.upload(fileItem);
        // The bos_attachment row is written only after upload returns, so FFileId is the path the
        // file service gave back.
        saveAttachmentInfoToBasAttachment(path, letterId, zipFileNameWithExt,
                String.valueOf(byteArrayOutputStream.toByteArray().length));
    }

    /**
     * 上传pdf
     *
     * @param offer
     * @param byteArrayOutputStream
     */
    public void mokaUpLoadFile(DynamicObject offer, ByteArrayOutputStream byteArrayOutputStream) {
        // Takes an offer record instead of a letter record: the letter id comes from the
        // offerletter reference, the offer id from the offer's own id, and no encryption is
        // applied.
        long letterId = offer.getLong("offerletter.id");
        deleteOldDataIfExist(letterId);
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        long offerId = offer.getLong("id");
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne("candidatename", offerId);
        String pdfFileNameWithExt = getPdfFileNameWithExt(offerInfo);
        String pathParam = getFilePathParam(letterId, pdfFileNameWithExt);
        FileItem fileItem = new FileItem(pdfFileNameWithExt, pathParam,
                new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
        fileItem.setCreateNewFileWhenExists(false);
        String path = fileService.upload(fileItem);
        savePdfAttachmentInfoToBasAttachment(path, letterId, pdfFileNameWithExt,
                String.valueOf(byteArrayOutputStream.toByteArray().length));
    }

    /**
     * 存在，删除旧附件
     *
     * @param letterId
     */
    public void deleteOldDataIfExist(Long letterId) {
        // Finds the bos_attachment rows with bill type tso_offerletter and this letter id.
        DynamicObject[] offerLetterAttachObjs = getAttachInfoFromBosAttach(letterId,
                "tso_offerletter", "ffileid");
        // Nothing is removed when the letter has no attachment rows.
        if (offerLetterAttachObjs != null && offerLetterAttachObjs.length > 0) {
            List<Object> offerLetterPkIds = new ArrayList<>(offerLetterAttachObjs.length);
            for (int i = 0; i < offerLetterAttachObjs.length; i++) {
                offerLetterPkIds.add(offerLetterAttachObjs[i].getLong("id"));
            }
            HRBaseServiceHelper bosAttachmentHelper = new HRBaseServiceHelper("bos_attachment");
            // Rows are deleted by primary key, then AttachmentServiceHelper.remove is called with
            // the same bill type and letter id and the uid number that the save methods set.
            bosAttachmentHelper.delete(offerLetterPkIds.toArray());
            AttachmentServiceHelper.remove("tso_offerletter", letterId, "uid");
        }
    }

    /**
     * 获取压缩文件设置
     *
     * @param isEpAnnex
     * @return
     */
    private ZipParameters getZipParameters(Boolean isEpAnnex) {
        // Without isEpAnnex the default parameters are returned; with it, entries are set to AES
        // with a 256-bit key.
        ZipParameters parameters = new ZipParameters();
        // 如果需要加密
        if (isEpAnnex) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }
        return parameters;
    }
}
