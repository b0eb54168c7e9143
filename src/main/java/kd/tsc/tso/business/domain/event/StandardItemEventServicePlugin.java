/*
 * Handles entity events for standard items and mirrors their changes onto linked offer fields and
 * onto the fieldstatus of message template field scheme entries, all in one transaction.
 * handleEvent loads the changed items whose bizType contains 3. It finds the offer fields linked
 * to them through bizfield and loads the entries of all schemes. It then passes these objects to
 * the helper for the operation, which edits them in memory, and saves both arrays afterwards.
 * newOp also creates and saves field pool records. An exception rolls the transaction back and is
 * only logged.
 */
package kd.tsc.tso.business.domain.event;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * @Description 标准事项插件，将标准项的变更同步到招聘字段及消息模版字段
 */
public class StandardItemEventServicePlugin implements IEventServicePlugin {
    private static final Log log = LogFactory.getLog(StandardItemEventServicePlugin.class);
    /**
     * These shared static helpers each serve one entity number, for offer fields, template field
     * schemes and the field pool.
     */
    private static HRBaseServiceHelper OFFERFIELDHELPER = new HRBaseServiceHelper("tsrbd_offerfield");
    private static HRBaseServiceHelper PAGEMSGFIELDSCHEME = new HRBaseServiceHelper("tsrbd_msgtempfldscm");
    private static HRBaseServiceHelper FIELDPOOLSERVICEHELPER = new HRBaseServiceHelper("tsrbd_fieldpool");
    //业务事件
    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        // Other event types skip all data work and go straight to the default handler.
        if (kdBizEvent instanceof EntityEvent){
            DynamicObject[] standardItems;
            DynamicObject[] offerField;
            DynamicObject[] msgTempFldScms;
            List<DynamicObjectCollection> entryEntity;
            // All loads and both saves run under this handle. The finally block closes it on every
            // path, including the early return below.
            TXHandle tx = TX.required();
            try {
                EntityEvent evt = (EntityEvent)kdBizEvent;
                String operation = evt.getOperation();
                String entityNumber = evt.getEntityNumber();
                // 获取此次操作的单据的主键标识
                List<Long> businessKeys = evt.getBusinesskeys().stream().map(Long::new).collect(Collectors.toList());
                log.info("StandardItemEventServicePlugin.operation：{}，entityNumber：{}，businessKeys：{}", operation, entityNumber, businessKeys);
                // Only items whose bizType contains "3" are loaded, so other items in the batch
                // are not used as sources.
                QFilter qFilter = new QFilter("id", "in",businessKeys).and("bizType","like","%3%");
                standardItems = BusinessDataServiceHelper.load(entityNumber, "id,number,name,status,enable", new QFilter[]{qFilter});
                String needFie = "bizfield,enable,status";
                // An empty result ends every operation except delete, which works from the offer
                // fields alone.
                if (HRObjectUtils.isEmpty(standardItems) && !"delete".equals(operation)) {
                    log.info("hsbs_standarditem data not found businessKeys：{}", businessKeys);
                    return IEventServicePlugin.super.handleEvent(kdBizEvent);
                }
                //查询业务标准项是否建立关联
                offerField = OFFERFIELDHELPER.query(needFie, new QFilter[]{new QFilter("bizfield", "in",evt.getBusinesskeys())});
                entryEntity = null;
                String requiredField = "entryentity.offerfield,entryentity.fieldstatus";
                //查询消息模版字段
                msgTempFldScms = PAGEMSGFIELDSCHEME.query(requiredField, null);
                if (null != msgTempFldScms){
                    entryEntity = Arrays.stream(msgTempFldScms).map(msgTempFldScm -> msgTempFldScm.getDynamicObjectCollection("entryentity")).collect(Collectors.toList());
                }
                // save and submit sync or create fields and set status B. enable and audit sync
                // and set A. disable, unaudit and unsubmit sync and set B. delete disables the
                // fields and sets B. Any other operation changes nothing, but the arrays are still
                // saved.
                switch (operation) {
                    // 保存、提交
                    case "save":case "submit":
                        offerField = saveOrSubmitOp(standardItems, entryEntity, offerField);
                        break;
                    // 启用、审核
                    case "enable":case "audit":
                        enableOp(standardItems, entryEntity, offerField);
                        break;
                    // 禁用、反审核、撤回
                    case "disable":case "unaudit":case "unsubmit":
                        disEnableOp(standardItems, entryEntity, offerField);
                        break;
                    // 删除
                    case "delete":
                        deleteOp(entryEntity, offerField);
                        break;
                    default:
                        break;
                }
                //保存数据，offerField用于更新标准项字段信息
                OFFERFIELDHELPER.save(offerField);
                //msgTempFldScms中的entryentity.fieldstatus用于更新消息模版字段的状态
                PAGEMSGFIELDSCHEME.save(msgTempFldScms);
            } catch (Exception e) {
                // The error is only logged and not rethrown, so the caller still gets the default
                // handler's result.
                tx.markRollback();
                log.error(e);
            } finally {
                tx.close();
            }
        }
        return IEventServicePlugin.super.handleEvent(kdBizEvent);
    }

    /**
     * @param standardItems 事件触发的一个或多个基础资料数据的主键等信息
     * @Description 基础资料新增时，同步到字段池及招聘字段信息
     */
    private DynamicObject[] newOp(DynamicObject[] standardItems) {
        // For each item it builds a pool record with a fresh id and an offer field that points to
        // the pool via fieldpool and to the item via bizfield. Pools are saved here, and the offer
        // fields are returned for handleEvent to save.
        List<DynamicObject> pools = Lists.newArrayListWithExpectedSize(standardItems.length);
        List<DynamicObject> offerFields = Lists.newArrayListWithExpectedSize(standardItems.length);
        DynamicObject pool;
        DynamicObject offerField;
        for (DynamicObject obj : standardItems) {
            pool = BusinessDataServiceHelper.newDynamicObject("tsrbd_fieldpool");
            //同步字段池
            long id = ORM.create().genLongId(FIELDPOOLSERVICEHELPER.getEntityName());
            pool.set("id", id);
            pool.set("status", "C");
            pool.set("enable", "1");
            pool.set("number", obj.get("number"));
            pool.set("name", obj.get("name"));
            pool.set("fieldkey", obj.get("id"));
            pools.add(pool);
            //同步招聘字段信息
            offerField = BusinessDataServiceHelper.newDynamicObject("tsrbd_offerfield");
            offerField.set("enable", obj.get("enable"));
            offerField.set("status", obj.get("status"));
            offerField.set("number", obj.get("number"));
            offerField.set("name", obj.get("name"));
            offerField.set("group", 1564605693112209408L);
            offerField.set("fieldpool", id);
            offerField.set("bizfield",obj.get("id"));
            offerField.set("bizrange", ",0,");
            offerFields.add(offerField);
        }
        FIELDPOOLSERVICEHELPER.save(pools.toArray(new DynamicObject[0]));
        return offerFields.toArray(new DynamicObject[0]);
    }

    /**
     * @param standardItems 标准项基础资料，offerField 招聘字段
     * @Description 保存、提交时做的处理
     **/
    private DynamicObject[] saveOrSubmitOp(DynamicObject[] standardItems, List<DynamicObjectCollection> entryEntity, DynamicObject[] offerField) {
        // New fields are created for the items in the batch that have no linked offer field.
        // Existing fields are updated and their template entries are set to "B".
        if (0 == offerField.length) {
            offerField = newOp(standardItems);
        } else {
            setFieldStatus(standardItems, offerField);
            setFieldSchemeStatus(entryEntity, offerField, "B");
            // offerField is reassigned below, so the lambda needs this effectively final copy.
            DynamicObject[] linked = offerField;
            // Example: with items 1, 2 and 3 and linked fields for 1 and 3, those two fields are
            // synced and their entries set to B, while item 2 gets a new pool and field. The
            // returned array then holds three fields.
            DynamicObject[] unlinked = Arrays.stream(standardItems)
                    .filter(obj -> Arrays.stream(linked).noneMatch(dy -> obj.getLong("id") == dy.getLong("bizfield")))
                    .toArray(DynamicObject[]::new);
            if (unlinked.length > 0) {
                List<DynamicObject> merged = Lists.newArrayList(offerField);
                merged.addAll(Arrays.asList(newOp(unlinked)));
                offerField = merged.toArray(new DynamicObject[0]);
            }
        }
        return offerField;
    }

    /**
     * @param standardItems 标准项基础资料，offerField 招聘字段
     * @Description 启用、审核时做的处理
     **/
    private void enableOp(DynamicObject[] standardItems, List<DynamicObjectCollection> entryEntity, DynamicObject[] offerField) {
        setFieldStatus(standardItems, offerField);
        // Entries whose offerfield matches one of these fields are marked "A".
        setFieldSchemeStatus(entryEntity, offerField, "A");
    }

    /**
     * @param standardItems 标准项基础资料，offerField 招聘字段
     * @Description 反审核、禁用、撤回
     **/
    private void disEnableOp(DynamicObject[] standardItems, List<DynamicObjectCollection> entryEntity, DynamicObject[] offerField) {
        setFieldStatus(standardItems, offerField);
        // Matching entries are marked "B", the same status that save, submit and delete use.
        setFieldSchemeStatus(entryEntity, offerField, "B");
    }

    /**
     * @param entryEntity offerField
     * @Description 删除时做的处理
     **/
    private void deleteOp(List<DynamicObjectCollection> entryEntity, DynamicObject[] offerField) {
        // Delete only sets enable to "0" on the linked fields. No record is removed and status is
        // left as it was.
        for (DynamicObject dy : offerField) {
            dy.set("enable", "0");
        }
        setFieldSchemeStatus(entryEntity, offerField, "B");
    }

    /**
     * @param entryEntity offerField fieldStatus
     * @Description 设置消息模版字段的状态
     **/
    private void setFieldSchemeStatus(List<DynamicObjectCollection> entryEntity, DynamicObject[] offerField, String fieldStatus) {
        // This compares each entry's offerfield id with every offer field id. The work grows with
        // entries times fields, and entries with no offerfield are skipped.
        for (DynamicObjectCollection collection : entryEntity) {
            for (DynamicObject entry : collection) {
                for (DynamicObject dy : offerField) {
                    if (!HRObjectUtils.isEmpty(entry.getDynamicObject("offerfield")) && dy.getLong("id") == entry.getDynamicObject("offerfield").getLong("id")) {
                        entry.set("fieldstatus", fieldStatus);
                    }
                }
            }
        }
    }

    /**
     * @param standardItems 标准项基础资料，offerField 招聘字段
     * @Description 设置标准项和招聘字段信息的状态
     */
    private void setFieldStatus(DynamicObject[] standardItems, DynamicObject[] offerField) {
        for (DynamicObject dy : offerField) {
            for (DynamicObject obj : standardItems) {
                // Matching is by item id equal to bizfield. A field with no loaded item keeps its
                // old values.
                if (obj.getLong("id") == dy.getLong("bizfield")) {
                    dy.set("number", obj.get("number"));
                    dy.set("enable", obj.get("enable"));
                    dy.set("status", obj.get("status"));
                    dy.set("name", obj.get("name"));
                }
            }
        }
    }
}
