/*
 * Creates, lists, filters and removes attachment records, tagging each with a numeric code from
 * AttachmentSource. Each saveAttachment overload builds bos_attachment objects with the same field
 * layout (id, owner form and key, timestamps, names, extension, size, creator, panel, source, file
 * id) and persists them through SaveServiceHelper. updateAttachmentSource rewrites the source code
 * inside the page's cached attachment JSON. The source-aware list methods read through
 * AttachmentServiceHelper and keep only entries whose fileSource matches, returning an empty list
 * when an argument is empty or null. The Singleton enum holds one shared instance.
 */
package kd.tsc.tso.business.domain.attachment;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class AttachmentService {
    private static final Log LOG = LogFactory.getLog(AttachmentService.class);

    /**
     * Name of the field set on saved records, and also the key written into each cached attachment
     * map.
     */
    private static final String ATTACHMENT_SOURCE = "filesource";
    /**
     * The cache key is this prefix followed by the page id, so each page keeps its own entry.
     */
    private static final String ATTACHMENT_CACHE_PREFIX = "TampAttCache";
    private static final String PANEL_ATTACHMENTPANELAP = "attachmentpanelap";
    public static final String KEY_FFILEID = "ffileid";
    public static final String KEY_ATTACHMENTNAME = "attachmentname";
    /**
     * Placed between the domain.contextUrl system property and the file id to form the download
     * url that the DynamicObject[] overload logs.
     */
    private static final String DOWNLOAD_URL = "/attachment/download.do?path=";

    /**
     * 附件来源
     */
    public enum AttachmentSource {
        /**
         * 校招
         */
        SCAPPREG(1000),

        /**
         * offers 模块
         */
        OFFER(1001),
        /**
         * 蒙卡附件
         */
        MOKA(1002),

        HCF(1003);
        private int code;

        public int getCode() {
            return code;
        }

        AttachmentSource(int code) {
            this.code = code;
        }

        /**
         * Scans every constant and returns null when none has the code. The == unboxes the Integer
         * argument, so passing null throws NullPointerException.
         */
        public static AttachmentSource getCode(Integer code) {
            for (AttachmentSource value : AttachmentSource.values()) {
                if (value.getCode() == code) {
                    return value;
                }
            }
            return null;
        }
    }

    public enum Singleton {
        INSTANCE;
        /**
         * Created once, when the INSTANCE constant is initialized, and then returned on every
         * getInstance call.
         */
        private final AttachmentService instance ;

        Singleton() {
            instance = new AttachmentService();
        }

        public AttachmentService getInstance() {
            return instance;
        }
    }


    /**
     * 添加附件缓存; 添加附件业务缓存;
     * @param view 表单视图，传本页面视图即可
     * @param attachmentSource 附件业务来源
     */
    public void updateAttachmentSource(IFormView view, AttachmentSource attachmentSource){
        // A null view or source leaves the cache untouched.
        if(view == null){
            return;
        }
        if(attachmentSource == null){
            return;
        }
        String attachmentCacheKey = ATTACHMENT_CACHE_PREFIX + view.getPageId();
        IPageCache cache = (IPageCache) view.getService(IPageCache.class);
        String cacheJsonString = cache.get(attachmentCacheKey);
        // With no cached entry nothing happens. The JSON maps each attachment panel key to a list
        // of attachment maps, and every map in every panel receives the new code.
        if(!StringUtils.isEmpty(cacheJsonString)){
            Map<String/*附件面板key */, List<Map<String,Object>>> attachmentInfo = (Map) SerializationUtils.fromJsonString(cacheJsonString, Map.class);
            for(Map.Entry<String, List<Map<String,Object>>> attachmentEntry : attachmentInfo.entrySet()){
                putAttachmentSource(attachmentSource, attachmentEntry);
            }
            // The changed map is serialized back under the same key. For example, an entry whose
            // maps carry filesource 1000 ends up with 1001 after a call with OFFER.
            cache.remove(attachmentCacheKey);
            cache.put(attachmentCacheKey, SerializationUtils.toJsonString(attachmentInfo));
        }
    }

    /**
     * 附件储存方式
     * @param pkId 要关联的业务主键号
     * @param fileName 文件名称
     * @param url 文件路径
     * @param fileSize 文件大小
     * @param formId 业务单据标识
     * @param attachmentSource 附件来源
     */
    public void saveAttachment(Object pkId, String fileName, String url, int fileSize, String formId, AttachmentSource attachmentSource){
        // Builds and saves one bos_attachment record. The generated id is used for both id and
        // FNUMBER, and the create and modify times share one timestamp.
        ORM orm = ORM.create();
        Date today = DateUtils.nowDateTime();
        DynamicObject dynamicObject =orm.newDynamicObject("bos_attachment");
        long id = orm.genLongId("bos_attachment");
        dynamicObject.set("id",id);
        dynamicObject.set("FNUMBER",id);
        dynamicObject.set("FBillType",formId);
        dynamicObject.set("FInterID",pkId);
        dynamicObject.set("FModifyTime", today);
        dynamicObject.set("fcreatetime", today);
        dynamicObject.set("FaliasFileName", fileName);
        dynamicObject.set("FAttachmentName", fileName);
        // The extension is taken from the url, not from fileName.
        dynamicObject.set("FExtName", extensionOf(url));
        dynamicObject.set("FATTACHMENTSIZE", fileSize);
        dynamicObject.set("FCREATEMEN", TSCRequestContext.getUserId());
        // Every record created by this class is attached to the attachmentpanelap panel.
        dynamicObject.set("fattachmentpanel", PANEL_ATTACHMENTPANELAP);
        dynamicObject.set("fdescription", fileName);
        // A null attachmentSource throws NullPointerException here, before anything is saved.
        dynamicObject.set(ATTACHMENT_SOURCE, attachmentSource.getCode());
        dynamicObject.set("FFileId", url);
        Object[] save = SaveServiceHelper.save(new DynamicObject[] { dynamicObject });
        LOG.info("AttachmentService.uploadAttachment success: {}", save.length);
    }



    /**
     * The extension keeps its dot: "files/cv.pdf" gives ".pdf". A url without a '.' gives "".
     */
    private static String extensionOf(String url) {
        // A null url throws NullPointerException. Because the last dot anywhere in the url is
        // used, "a.b/file" gives ".b/file".
        int dotIndex = url.lastIndexOf('.');
        return dotIndex < 0 ? "" : url.substring(dotIndex);
    }

    /**
     * Sets filesource to the source's code on every map in one panel's list, replacing any earlier
     * value.
     */
    private void putAttachmentSource(AttachmentSource attachmentSource, Map.Entry<String, List<Map<String, Object>>> attachmentEntry) {
        for(Map<String,Object> attachmentMap : attachmentEntry.getValue()){
            Object sourceValue = attachmentMap.get(ATTACHMENT_SOURCE);
            if(sourceValue != null){
                attachmentMap.remove(ATTACHMENT_SOURCE);
            }
            attachmentMap.put(ATTACHMENT_SOURCE, attachmentSource.getCode());
        }
    }

    /**
     * Saves one record per array element in a single SaveServiceHelper call. Name, size,
     * description and file id come from the element's attachmentname, attachmentsize,
     * customfilename and ffileid fields, and each id comes from ID.genLongId. An empty array still
     * calls save, with no objects.
     */
    public void saveAttachment(Object pkId, String formId, AttachmentSource attachmentSource, DynamicObject[] attachments){
        Date today = DateUtils.nowDateTime();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_attachment");
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(attachments.length);
        for (DynamicObject attachmentObj : attachments) {
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            Long attachId = ID.genLongId();
            String attachmentUrl = attachmentObj.getString(KEY_FFILEID);
            // If domain.contextUrl is not set, string concatenation puts "null" at the start of
            // the logged url.
            String downUrl = System.getProperty("domain.contextUrl") +DOWNLOAD_URL + attachmentUrl;
            LOG.error("CreateMkOfferServiceImpl.initAttachment downUrl {}:", downUrl);
            String attachmentName = attachmentObj.getString(KEY_ATTACHMENTNAME);
            Integer attachmentsize = attachmentObj.getInt("attachmentsize");
            String customfilename = attachmentObj.getString("customfilename");
            LOG.error("CreateMkOfferServiceImpl.initAttachment customfilename {} attachmentName {} attachmentsize {}",customfilename,attachmentName,attachmentsize);
            dynamicObject.set("id",attachId);
            dynamicObject.set("FNUMBER",attachId);
            dynamicObject.set("FBillType", formId);
            dynamicObject.set("FInterID", pkId);
            dynamicObject.set("FModifyTime", today);
            dynamicObject.set("fcreatetime", today);
            dynamicObject.set("FaliasFileName", attachmentName);
            dynamicObject.set("FAttachmentName", attachmentName);
            // The extension comes from the ffileid value, using the same last-dot rule as
            // extensionOf.
            dynamicObject.set("FExtName", extensionOf(attachmentUrl));
            dynamicObject.set("FATTACHMENTSIZE", attachmentsize);
            dynamicObject.set("FCREATEMEN", TSCRequestContext.getUserId());
            dynamicObject.set("fattachmentpanel", PANEL_ATTACHMENTPANELAP);
            // The description is the custom file name, while both name fields use attachmentname.
            dynamicObject.set("fdescription", customfilename);
            dynamicObject.set(ATTACHMENT_SOURCE, attachmentSource.getCode());
            dynamicObject.set("FFileId", attachmentUrl);
            dynamicObjects.add(dynamicObject);
        }
        Object[] save = SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
        LOG.info("AttachmentService.uploadAttachment success: {}", save.length);
    }

    /**
     * Each map must carry a uid, or toString throws NullPointerException. The uid is resolved
     * through AttachmentServiceHelper.getAttCreatorByUID, and that record supplies the name, size,
     * extension and file id. Only the description comes from the map itself.
     */
    public void saveAttachment(Object pkId, String formId, AttachmentSource attachmentSource, List<Map<String, Object>> attachments) {
        Date today = DateUtils.nowDateTime();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_attachment");
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(attachments.size());
        for (Map<String, Object> attachment : attachments) {
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            Long attachId = ID.genLongId();
            DynamicObject attachmentObj = AttachmentServiceHelper.getAttCreatorByUID(attachment.get("uid").toString());
            Object fileName = attachmentObj.getString("fattachmentname");
            Object fileSize = attachmentObj.getInt("fattachmentsize");
            String url = attachmentObj.getString("ffileid");
            Object description = attachment.get("description");
            LOG.info("AttachmentService.saveAttachment description: {}", description);
            dynamicObject.set("id",attachId);
            dynamicObject.set("FNUMBER",attachId);
            dynamicObject.set("FBillType", formId);
            dynamicObject.set("FInterID", pkId);
            dynamicObject.set("FModifyTime", today);
            dynamicObject.set("fcreatetime", today);
            dynamicObject.set("FaliasFileName", fileName);
            dynamicObject.set("FAttachmentName", fileName);
            // The extension is copied from the looked-up record rather than derived from the url.
            dynamicObject.set("FExtName", attachmentObj.get("fextname"));
            dynamicObject.set("FATTACHMENTSIZE", fileSize);
            dynamicObject.set("FCREATEMEN", TSCRequestContext.getUserId());
            dynamicObject.set("fattachmentpanel", PANEL_ATTACHMENTPANELAP);
            dynamicObject.set("fdescription", description);
            dynamicObject.set(ATTACHMENT_SOURCE, attachmentSource.getCode());
            dynamicObject.set("FFileId", url);
            dynamicObjects.add(dynamicObject);
        }
        Object[] save = SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
        LOG.info("AttachmentService.saveAttachment success: {}", save.length);
    }

    /**
     * 删除附件
     * @param formId 单据id
     * @param pkId 主业务数据主键编号
     * @param fileUid 文件uid
     */
    public void deleteAttachment(String formId, Object pkId, Object fileUid) {
        // A missing argument makes the call a silent no-op instead of reaching
        // AttachmentServiceHelper.remove.
        if (HRStringUtils.isEmpty(formId)) {
            return;
        }
        if (pkId == null) {
            return;
        }
        if (fileUid == null) {
            return;
        }
        AttachmentServiceHelper.remove(formId,pkId,fileUid);
    }

    /**
     * Returns a new empty list on any empty argument. Otherwise the result is whatever
     * AttachmentServiceHelper.getAttachments returns with false as its fourth argument, unfiltered
     * by source.
     */
    public List<Map<String,Object>> getAttachmentList(String formId, Object pkId, String attachKey) {
        if (HRStringUtils.isEmpty(formId)) {
            return new ArrayList<>();
        }
        if (pkId == null) {
            return new ArrayList<>();
        }
        if (HRStringUtils.isEmpty(attachKey)) {
            return new ArrayList<>();
        }
        return AttachmentServiceHelper.getAttachments(formId, pkId, attachKey, false);
    }

    public List<Map<String,Object>>  getAttachmentList(String formId, Object pkId, String attachKey, AttachmentSource attachmentSource) {
        if (HRStringUtils.isEmpty(formId)) {
            return new ArrayList<>();
        }
        if (pkId == null) {
            return new ArrayList<>();
        }
        if (HRStringUtils.isEmpty(attachKey)) {
            return new ArrayList<>();
        }
        if(attachmentSource == null){
            return new ArrayList<>();
        }

        // Called without the boolean argument used by the other overload.
        List<Map<String,Object>> attachments = AttachmentServiceHelper.getAttachments(formId, pkId, attachKey);
        LOG.info("AttachmentService.getAttachmentList attachments : {} by pkId : {}", attachments, pkId);
        // Both a null and an empty result from the helper become a new empty list.
        if(attachments == null || attachments.size() == 0){
            return new ArrayList<>();
        }
        // Filters the returned list in place. fileSource is concatenated to a string and parsed,
        // so both 1001 and "1001" match OFFER. A missing fileSource becomes "null", and parseInt
        // then throws NumberFormatException.
        attachments.removeIf(attachment -> attachmentSource.getCode() != Integer.parseInt("" + attachment.get("fileSource")));
        LOG.info("AttachmentService.getAttachmentList attachments : {} by pkId : {}", attachments, pkId);
        return attachments;
    }

    public List<Object> getAttachmentUidList(String formId, Object pkId, String attachKey, AttachmentSource attachmentSource) {
        if (HRStringUtils.isEmpty(formId)) {
            return new ArrayList<>();
        }
        if (pkId == null) {
            return new ArrayList<>();
        }
        if (HRStringUtils.isEmpty(attachKey)) {
            return new ArrayList<>();
        }
        if(attachmentSource == null){
            return new ArrayList<>();
        }
        // Uses the overload without source filtering, so the loop below compares each entry's
        // fileSource itself and keeps the uids of the given source only.
        List<Map<String,Object>> attachments = getAttachmentList(formId, pkId, attachKey);
        // Sized for every attachment, although only those with a matching source are added.
        List<Object> attachmentUIDs = new ArrayList<>(attachments.size());
        for(Map<String, Object> attachment : attachments){
            // Uses the same parse as the filtering overload, so a missing fileSource throws
            // NumberFormatException here too.
            if(attachmentSource.getCode() != Integer.parseInt("" + attachment.get("fileSource"))) {
                continue;
            }
            // Uids are kept in the order the helper listed the attachments.
            attachmentUIDs.add(attachment.get("uid"));
        }
        return attachmentUIDs;
    }

}
