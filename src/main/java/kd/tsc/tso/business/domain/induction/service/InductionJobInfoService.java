/*
 * Supplies the field logic for an onboarding job-information form: it narrows the lookup lists
 * behind base-data pickers and reacts to field changes by filling, clearing, locking, unlocking,
 * showing and hiding related fields. Picker filters for job level and job grade come from a
 * recruitment position, from the chosen standard job's bounds or from its job line and family, and
 * the two range lists are cached in the page cache under "joblevelrange" and "jobgraderange". The
 * standard-job change handler resets both caches and then reuses the picker methods to auto-fill a
 * level or grade when only one candidate remains. The posting-mode value ("1", "2" or "3") steers
 * most handlers. Probation-length handlers clamp the term to a per-unit range, and the class is a
 * lazily created singleton.
 */
package kd.tsc.tso.business.domain.induction.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.hr.service.HBJMServiceImpl;
import kd.tsc.tso.business.domain.induction.helper.InductionFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferQFilterHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferJobInfoService;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.OfferPPeriodTermEnum;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.position.service.HbssJobAdapter;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 入职信息表单相关的常用服务，
 *
 */
public class InductionJobInfoService {

    /**
     * 入职表单中字段编辑控制助手类
     */
    private static final InductionFieldEditSwitchHelper FIELD_EDIT_SWITCH_HELPER;
    /**
     * OfferServiceHelper
     */
    private static final OfferServiceHelper OFFER_SERVICE_HELPER;

    /**
     * LOG
     */
    private static final Log LOG;

    /**
     * 入职表单中岗位的F7点击事件
     *
     * @param beforeF7SelectEvent BeforeF7SelectEvent
     * @param jobInfoView Offer页面上下文
     */
    public void handlePePositionBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent,
        IFormView jobInfoView) {

        // The posting mode is compared as a string, and "2" is the only mode that ties the
        // position list to the chosen employing organization.
        String postAssignMode = (String)jobInfoView.getModel().getValue("postassignmode");
        DynamicObject peAdminorgDy = (DynamicObject)jobInfoView.getModel().getValue("peadminorg");
        // 任职方式为负责组织的
        if (HRStringUtils.equals(postAssignMode, "2")
                && !HRObjectUtils.isEmpty(peAdminorgDy)) {
            // Active, audited positions are narrowed to those whose adminorg id matches the
            // organization picked on the form.
            QFilter validAndAuditFilter = OfferQFilterHelper.getValidAndAuditFilter();
            validAndAuditFilter.and(new QFilter("adminorg.id", "in", peAdminorgDy.get("id")));
            beforeF7SelectEvent.addCustomQFilter(validAndAuditFilter);
        } else {
            // 找工作岗位
            QFilter pePositionFilter = OfferQFilterHelper.getPePositionFilter();
            // The general position filter is also used in mode "2" while no employing organization
            // has been chosen yet.
            beforeF7SelectEvent.addCustomQFilter(pePositionFilter);
        }
    }

    /**
     * 入职表单中用工组织的F7点击事件
     *
     * @param beforeF7SelectEvent BeforeF7SelectEvent
     */
    public void handlePeAdminOrgBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent) {

        // 1. 创建Qfilter
        QFilter peAdminOrgFilter = OfferQFilterHelper.getPeAdminorgFilter();
        // 2. 添加点击事件
        beforeF7SelectEvent.addCustomQFilter(peAdminOrgFilter);
    }

    /**
     * 入职表单中职务职级的F7点击事件
     *
     * @param jobInfoView Offer页面上下文
     * @param beforeF7SelectEvent BeforeF7SelectEvent
     * @param getLevelFilter boolean 若是true 单独获取filter 不添加到事件中；若是false 获取filter 添加到事件中
     */
    public QFilter handleJobLevelF7SelectEvt(IFormView jobInfoView,
        BeforeF7SelectEvent beforeF7SelectEvent, boolean getLevelFilter) {

        // The range is resolved in order: recruitment-position bounds first, then the standard
        // job's own bounds, and finally the job line and family.
        List<Long> levelRangeIdList = null;
        // 如果是由招聘岗位转入，直接使用招聘岗位上的职务职级数据
        Pair<Boolean, DynamicObject> pair = verifyPePositionIsFromRecruitPosition(jobInfoView);
        // The left value is true only when the form's recruitment position has an entry job whose
        // id equals the current standard job.
        if (pair.getLeft()) {
            DynamicObject recruitPosition = pair.getRight();
            // 校验职务职级是否维护
            DynamicObject lowLevel = recruitPosition.getDynamicObject("lowjoblevel");
            DynamicObject highLevel = recruitPosition.getDynamicObject("highjoblevel");
            // Both the low and high bound must be set on the recruitment position; if either is
            // missing, the standard job's bounds are used instead.
            if (lowLevel != null && highLevel != null) {
                // 由岗位转入的招聘岗位处理职务职级的范围
                levelRangeIdList = HbssJobAdapter.getJobLevelRangeByLevelId(recruitPosition.getLong("id"));
            } else {
                // 根据岗位的标准岗位处理职务职级
                levelRangeIdList = handleJobLevelByPeJob(jobInfoView);
            }
        } else {
            // 根据岗位的标准岗位处理职务职级
            levelRangeIdList = handleJobLevelByPeJob(jobInfoView);
        }
        // The job is read again here because the last fallback needs its job line and job family
        // ids.
        DynamicObject peJob = jobInfoView.getModel().getDataEntity(true).getDynamicObject("pejob");

        // This default filter is built from the resolved list, which may be empty when the job has
        // no usable bounds.
        QFilter levelFilter = new QFilter("id", "in", levelRangeIdList);
        // 岗位不为空，并且levelRangeIdList 为空，那么就根据职务条线筛选所有职务职级
        if (Objects.nonNull(peJob) && (levelRangeIdList == null || levelRangeIdList.isEmpty())) {
            // 获取职务条线
            long jobscmId = peJob.getLong("jobscm.id");
            // 获取职务序列
            long jobfamilyId = peJob.getLong("jobfamily.id");

            // When the job yields no ids, every level of the job's job line and family becomes
            // selectable. If the helper returns null, the id-in filter built above is kept.
            QFilter jobLevelFilter = HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds(
                    Collections.singletonList(jobscmId),
                    Collections.singletonList(jobfamilyId));
            if (Objects.nonNull(jobLevelFilter)) {
                levelFilter = jobLevelFilter;
            }
        }
        // When the flag is true the event is never touched, so callers such as the standard-job
        // change handler pass null for it and only use the returned filter.
        if (!getLevelFilter) {
            beforeF7SelectEvent.addCustomQFilter(levelFilter);
        }
        // Callers that read the value back expect the list of ids from the id-in filter.
        return levelFilter;
    }

    /**
     * 入职表单中职务职等的F7点击事件
     *
     * @param jobInfoView Offer页面上下文
     * @param beforeF7SelectEvent BeforeF7SelectEvent
     * @param getGradeFilter boolean 若是true 单独获取filter 不添加到事件中；若是false 获取filter 添加到事件中
     */
    public QFilter handleJobGradeF7SelectEvt(IFormView jobInfoView,
        BeforeF7SelectEvent beforeF7SelectEvent, boolean getGradeFilter) {

        // Mirrors the job-level method step for step, using the grade fields, the grade range
        // lookup and the "jobgraderange" cache.
        List<Long> gradeRangeIdList;
        // 如果是由招聘岗位转入，直接使用招聘岗位上的职务职等数据
        Pair<Boolean, DynamicObject> pair = verifyPePositionIsFromRecruitPosition(jobInfoView);
        if (pair.getLeft()) {
            DynamicObject recruitPosition = pair.getRight();
            // 校验职务职等是否维护
            DynamicObject lowGrade = recruitPosition.getDynamicObject("lowjobgrade");
            DynamicObject highGrade = recruitPosition.getDynamicObject("highjobgrade");
            // Both grade bounds on the recruitment position must be present; if either is missing,
            // the range falls back to the standard job.
            if (lowGrade != null && highGrade != null) {
                gradeRangeIdList = HbssJobAdapter.getJobGradeRangeByGradeId(recruitPosition.getLong("id"));
            } else {
                gradeRangeIdList = handleJobGradeByPeJob(jobInfoView);
            }
        } else {
            gradeRangeIdList = handleJobGradeByPeJob(jobInfoView);
        }

        // The job is needed for the job line and family fallback below.
        DynamicObject peJob = jobInfoView.getModel().getDataEntity(true).getDynamicObject("pejob");

        // The default filter starts from the possibly empty grade id list.
        QFilter gradeFilter = new QFilter("id", "in", gradeRangeIdList);
        // 岗位不为空，并且gradeRangeIdList 为空，那么就根据职务条线筛选所有职务职等
        if (Objects.nonNull(peJob) && (gradeRangeIdList == null || gradeRangeIdList.isEmpty())) {
            // 获取职务条线
            long jobscmId = peJob.getLong("jobscm.id");
            // 获取职务序列
            long jobfamilyId = peJob.getLong("jobfamily.id");
            // This fallback applies when there is a job but no grade ids. If the helper returns
            // null, the id-in filter stays in place.
            QFilter jobGradeFilter = HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds(
                    Collections.singletonList(jobscmId),
                    Collections.singletonList(jobfamilyId));
            if (Objects.nonNull(jobGradeFilter)) {
                gradeFilter = jobGradeFilter;
            }
        }
        // With the flag true, the filter is only returned and a null event is allowed.
        if (!getGradeFilter) {
            beforeF7SelectEvent.addCustomQFilter(gradeFilter);
        }
        // The caller may cast this filter's value back to a list of grade ids.
        return gradeFilter;
    }

    /**
     * 校验该岗位是否由招聘岗位转入
     *
     * @param formView Offer页面上下文
     * @return Pair
     **/
    private Pair<Boolean, DynamicObject> verifyPePositionIsFromRecruitPosition(IFormView formView) {
        // The flag stays false unless both jobs are present and their ids match.
        Boolean flag = Boolean.FALSE;
        // The data entity is read with true so that the current in-memory values are used.
        DynamicObject offerBaseInfoDt = formView.getModel().getDataEntity(true);
        DynamicObject peJob = offerBaseInfoDt.getDynamicObject("pejob");
        DynamicObject recruitPosition = offerBaseInfoDt.getDynamicObject("recruposi");
        // Without a recruitment position there is nothing to inherit, so the pair carries no
        // object.
        if (recruitPosition == null) {
            return Pair.of(Boolean.FALSE, null);
        }
        DynamicObject peJobFromRecruitPosition =
                recruitPosition.getDynamicObject("entryjob");
        // A recruitment position with no entry job cannot supply level or grade bounds.
        if (peJobFromRecruitPosition == null) {
            return Pair.of(Boolean.FALSE, null);
        }
        // The ids are compared as primitive longs, so equal ids match even when they come from
        // different object instances.
        if (peJob != null && peJobFromRecruitPosition.getLong("id") == peJob.getLong("id")) {
            flag = Boolean.TRUE;
        }
        // The recruitment position is returned even when the flag is false, but callers only use
        // it when the flag is true.
        return Pair.of(flag, recruitPosition);
    }

    /**
     * 如果当前岗位不由招聘岗位转入，那么就直接根据岗位的标准上的职务职级获取范围
     *
     * @param jobInfoView Offer页面上下文
     * @return List
     **/
    private List<Long> handleJobLevelByPeJob(IFormView jobInfoView) {
        // This method returns ids of levels between the standard job's low and high level, and it
        // stores them in the page cache for later picker opens.
        DynamicObject peJob = (DynamicObject)jobInfoView.getModel().getValue("pejob");
        List<Long> rangeIdList = new ArrayList<>(8);
        // With no job selected, an empty list is returned and nothing is cached.
        if (Objects.isNull(peJob)) {
            return rangeIdList;
        }
        // 选择的标准岗位如果没有发生改变，那么直接从pageCache中获取最新职务职级范围
        String jobLevelRange = jobInfoView.getPageCache().get("joblevelrange");
        // A cached entry is reused until the standard-job change handler sets it to null.
        if (jobLevelRange != null) {
            rangeIdList = SerializationUtils.fromJsonStringToList(jobLevelRange, Long.class);
            return rangeIdList;
        }

        Long lowId = OfferUtils.getDynamicObjectFieldId(peJob, "lowjoblevel");
        Long highId = OfferUtils.getDynamicObjectFieldId(peJob, "highjoblevel");
        // A zero id counts as a missing bound. Nothing is cached in that case, so the next call
        // looks again.
        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }
        // When both bounds are equal, no range lookup is made. For example, low 1001 and high 1001
        // give the list [1001].
        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
        } else {
            rangeIdList = HbssJobAdapter.getJobLevelRangeByLevelId(peJob.getLong("id"));
        }
        // Both the single-id result and a looked-up range are cached as a JSON list of longs.
        jobInfoView.getPageCache().put("joblevelrange", SerializationUtils.toJsonString(rangeIdList));
        return rangeIdList;
    }

    /**
     * 如果当前岗位不由招聘岗位转入，那么就直接根据岗位的标准上的职务职等获取范围
     *
     * @param jobInfoView Offer页面上下文
     * @return List
     **/
    private List<Long> handleJobGradeByPeJob(IFormView jobInfoView) {
        // This method returns ids of grades between the standard job's low and high grade. Only a
        // looked-up range is written to the page cache.
        DynamicObject peJob = (DynamicObject)jobInfoView.getModel().getValue("pejob");
        List<Long> rangeIdList = new ArrayList<>(8);
        // With no job selected, the result is an empty, uncached list.
        if (Objects.isNull(peJob)) {
            return rangeIdList;
        }
        // 选择的标准岗位如果没有发生改变，那么直接从pageCache中获取最新职务职等范围
        String jobGradeRange = jobInfoView.getPageCache().get("jobgraderange");
        // A cached grade range is reused until the standard-job change handler resets it.
        if (jobGradeRange != null) {
            rangeIdList = SerializationUtils.fromJsonStringToList(jobGradeRange, Long.class);
            return rangeIdList;
        }

        Long lowId = OfferUtils.getDynamicObjectFieldId(peJob, "lowjobgrade");
        Long highId = OfferUtils.getDynamicObjectFieldId(peJob, "highjobgrade");

        // A zero id for either grade bound means there is no range, and nothing is cached.
        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }
        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
            // A single grade is returned without being cached, so each call recomputes it from the
            // job.
            return rangeIdList;
        }
        // The range lookup is keyed by the standard job's id.
        rangeIdList = HbssJobAdapter.getJobGradeRangeByGradeId(peJob.getLong("id"));
        // Only multi-grade ranges reach the page cache.
        jobInfoView.getPageCache().put("jobgraderange", SerializationUtils.toJsonString(rangeIdList));
        return rangeIdList;
    }

    /**
     * 【任职类型】BeforeF7Select事件
     *
     * @param formView Offer表单上下文
     * @param beforeF7SelectEvent BeforeF7SelectEvent任职类型F7弹出前触发事件
     */
    public void handlePositionTypeF7SelectEvt(IFormView formView, BeforeF7SelectEvent beforeF7SelectEvent) {

        // 1.构造基础Qfilter
        QFilter positionTypeFilter = OfferQFilterHelper.getPositionTypeFilter();
        // 2. 根据招聘类型构建筛选条件
        DynamicObject recruitType = (DynamicObject)formView.getModel().getValue("recrutyp");
        // With no recruitment type chosen, the method returns before adding any filter, including
        // the base one.
        if (Objects.isNull(recruitType)) {
            return;
        }
        long recruitTypeId = recruitType.getLong("id");
        // For the normal and elite recruitment types, the choice is limited to the part-time,
        // full-time and other-time posting types.
        if (recruitTypeId == TSOPreDataEnum.RECRUIT_TYPE_NORMAL.getId()
            || recruitTypeId == TSOPreDataEnum.RECRUIT_TYPE_ELITE.getId()) {

            // The id restriction is combined with the base filter using AND.
            positionTypeFilter.and(
                new QFilter("id", "in",
                    Arrays.asList(TSOPreDataEnum.HOLD_OFFICE_TYPE_PART_TIME.getId(),
                        TSOPreDataEnum.HOLD_OFFICE_TYPE_FULL_TIME.getId(), TSOPreDataEnum.HOLD_OFFICE_TYPE_OTHER_TIME
                            .getId())));
        }
        // 3.返回定制Qfilter
        beforeF7SelectEvent.addCustomQFilter(positionTypeFilter);
    }

    /**
     * 根据当前单据选择的业务单元，给其职务条线添加过滤条件
     *
     * @param beforeF7SelectEvent 点击前事件
     * @param formView 表单的上下文
     */
    public void handleJobScmBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent,
        IFormView formView) {

        // 得到当前单据数据
        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        // 获取业务单元数据
        DynamicObject busunit = dataEntity.getDynamicObject("busunit");

        // 根据业务单元过滤职务条线
        beforeF7SelectEvent.setCustomQFilters(OfferQFilterHelper.getJobScmFilter(busunit.getLong("id")));
    }

    /**
     * 根据当前单据选择的职务条线和业务单元，给其标准岗位添加过滤条件
     *
     * @param beforeF7SelectEvent 点击前事件
     * @param jobInfoView 表单的上下文
     */
    public void handlePeJobBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent,
        IFormView jobInfoView) {

        // 得到当前单据数据
        DynamicObject jobInfo = jobInfoView.getModel().getDataEntity(true);
        // 获取当前选择的职务条线
        DynamicObject jobScm = jobInfo.getDynamicObject("jobscm");

        // Without a job line, the picker opens with no preselection and no business-unit filter.
        if (Objects.isNull(jobScm)) {
            return;
        }
        // 将当前职务条线作为选中行传给列表
        final ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // The list receives the job line id as a string under the custom parameter
        // "selectedRowIds".
        showParameter.setCustomParam("selectedRowIds", String.valueOf(jobScm.getLong("id")));
        // 获取业务单元数据
        DynamicObject busunit = jobInfoView.getModel().getDataEntity(true).getDynamicObject("busunit");
        // 根据业务单元过滤标准岗位
        beforeF7SelectEvent.setCustomQFilters(OfferQFilterHelper.getPeJobFilter(busunit.getLong("id")));
    }

    /**
     * 改变员工关系后的聘用类型限制更改当前员工关系-聘用类型的数据范围
     *
     * @param beforeF7SelectEvent BeforeF7SelectEvent
     * @param jobInfoView Offer页面上下文
     */
    public void handleEmpRelationTypeBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent,
        IFormView jobInfoView) {

        // 获取用工关系大类
        DynamicObject laborRelTypeCls =
                (DynamicObject)jobInfoView.getModel().getValue("laborreltypecls");
        // 1.判空
        if (null == laborRelTypeCls) {
            // Without a labor-relation category, the picker keeps its default filters.
            return;
        }
        // 2.获取映射类型
        DynamicObject[] mappingEmpRelationType =
                OFFER_SERVICE_HELPER.getMappingEmpRelationType(laborRelTypeCls.getLong("id"));
        // 3.映射类型的ID，拼接成filter
        List<Long> results = Arrays.stream(mappingEmpRelationType).map(dy -> dy.getLong("id"))
            .collect(Collectors.toList());
        // 4.构造filter调用helper构造
        beforeF7SelectEvent.setCustomQFilters(
            Arrays.asList(OfferQFilterHelper.getEmpRelationTypeFilter(results).toArray()));
    }

    /**
     * 处理标准岗位属性的改变事件
     *
     * @param propertyChangedArgs propertyChangedArgs
     * @param jobInfoView Offer页面上下文
     */
    public void handlePeStdPositionPropertyChangedEvt(PropertyChangedArgs propertyChangedArgs,
        IFormView jobInfoView) {
        // 获取最新的值
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // Only the first entry of the change set is read.
        Object newValue = changeData.getNewValue();
        // 1.岗位id为null，清空岗位字段，字段改为开放的
        if (newValue == null) {
            // A cleared standard position empties the field and may reopen the job line.
            handlePeStdPositionPropertyChangeEvtWhenPeStdPositionIsNull(jobInfoView);
        } else {
            // A chosen standard position drives job line and job according to the posting mode.
            handlePeStdPositionPropertyChangedWhenIsNotNull(jobInfoView, (DynamicObject)newValue);
        }
    }

    // peStdPosition为空
    private void handlePeStdPositionPropertyChangeEvtWhenPeStdPositionIsNull(IFormView jobInfoView) {
        // 设置岗位为空
        OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "pestdposition");
        // 获取职务条线缓存
        OfferFieldEnableEnum jobScmEnable =
            FIELD_EDIT_SWITCH_HELPER.getInfoFormCache(jobInfoView, "jobscm");
        // 职务条线不可编辑时清空并改为开放
        if (jobScmEnable == OfferFieldEnableEnum.NOT_ENABLE) {
            // The job line is cleared and reopened only when it was locked, meaning it had been
            // derived from a position. A value the user entered while the field was editable is
            // kept.
            OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE, jobInfoView,
                "jobscm");
        }
    }

    // peStdPosition不为空
    private void handlePeStdPositionPropertyChangedWhenIsNotNull(IFormView jobInfoView,
        DynamicObject PeStdPosition) {
        // 获取任职方式
        Object value = jobInfoView.getModel().getValue("postassignmode");
        // Every mode other than "1", including no mode at all, takes the job from the standard
        // position.
        if (!"1".equals(value)) {
            // 获取标准岗位上的职务数据
            DynamicObject peJobFromPosition = PeStdPosition.getDynamicObject("job");
            if (peJobFromPosition != null) {
                // 根据职务设置职务条线字段
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
                // Only the jobscm property of the job record is loaded, and the record is looked
                // up by the position's job id.
                DynamicObject jobDyn = serviceHelper.queryOne("jobscm", peJobFromPosition.getLong("id"));
                // A job without a job line writes 0 to the jobscm field.
                long jobScmId = jobDyn.getDynamicObject("jobscm") == null
                    ? 0L : jobDyn.getDynamicObject("jobscm").getLong("id");
                jobInfoView.getModel().setValue("jobscm", jobScmId);

                // Job line is written before job. If the job-line change handler runs on that
                // write, it clears pejob, and this order lets the job value survive.
                jobInfoView.getModel().setValue("pejob", peJobFromPosition.getLong("id"));
                // 将该字段改为不可点击，并置灰
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    jobInfoView, "pejob", "jobscm");

            } else {
                // 清空职务条线字段，并置灰
                OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
                // When the position has no job, both job line and job are locked with the job line
                // left empty.
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    jobInfoView, "jobscm", "pejob");

            }
        } else {
            // 任职方式为职能时，将职务职务条线字段，改为可点击
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                jobInfoView, "jobscm", "pejob");
        }
    }

    /**
     * 处理岗位属性的改变事件
     *
     * @param propertyChangedArgs propertyChangedArgs
     * @param jobInfoView Offer页面上下文
     */
    public void handlePepositionPropertyChangedEvt(PropertyChangedArgs propertyChangedArgs, IFormView jobInfoView) {

        // 获取最新的值
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // Only the first entry of the change set is used.
        Object newValue = changeData.getNewValue();

        // 1.岗位id为null
        if (newValue == null) {
            // A cleared position clears the field and any locked job line.
            handlePepositionPropertyChangeEvtWhenPepositionIsNull(jobInfoView);
        } else {
            // A chosen position fills the employing organization, job line and job.
            handlePepositionPropertyChangedWhenIsNotNull(jobInfoView, (DynamicObject)newValue);
        }
    }

    // peposition不为空
    private void handlePepositionPropertyChangedWhenIsNotNull(IFormView jobInfoView, DynamicObject pePosition) {
        // 获取岗位上的用工组织数据
        DynamicObject peAdminOrgFromPosition = pePosition.getDynamicObject("adminorg");
        // 获取任职方式
        Object value = jobInfoView.getModel().getValue("postassignmode");
        // 设置用工组织
        if (peAdminOrgFromPosition != null && "2".equals(value)) {
            // The position's organization is copied only in mode "2", the mode in which the
            // position list is filtered by organization.
            jobInfoView.getModel().setValue("peadminorg", peAdminOrgFromPosition.getLong("id"));
        }

        // For every mode except "1", the job and job line are derived from the position, as in the
        // standard-position handler.
        if (!"1".equals(value)) {
            // 获取岗位上的职务数据
            DynamicObject peJobFromPosition = pePosition.getDynamicObject("job");

            if (peJobFromPosition != null) {
                // 根据职务设置职务条线字段

                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
                // Only jobscm is loaded from the job record, using the position's job id.
                DynamicObject jobDyn = serviceHelper.queryOne("jobscm", peJobFromPosition.getLong("id"));
                long jobScmId = jobDyn.getDynamicObject("jobscm") == null
                    ? 0L : jobDyn.getDynamicObject("jobscm").getLong("id");
                // The job line id is written before the job, for the same reason as in the
                // standard-position handler.
                jobInfoView.getModel().setValue("jobscm", jobScmId);

                jobInfoView.getModel().setValue("pejob", peJobFromPosition.getLong("id"));
                // 将该字段改为不可点击，并置灰
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    jobInfoView, "pejob", "jobscm");

            } else {
                // 清空职务条线字段，并置灰
                OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
                // When the position has no job, the job line is emptied and both fields are
                // locked.
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    jobInfoView, "jobscm", "pejob");

            }
        } else {
            // 任职方式为职能时，将职务职务条线字段，改为可点击
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE, jobInfoView,
                "jobscm", "pejob");
        }
    }

    // peposition为空
    private void handlePepositionPropertyChangeEvtWhenPepositionIsNull(IFormView jobInfoView) {
        // Unlike the standard-position path, the job line stays locked after being cleared here.
        OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "peposition");
        OfferFieldEnableEnum jobScmEnable =
            FIELD_EDIT_SWITCH_HELPER.getInfoFormCache(jobInfoView, "jobscm");
        // 职务条线不可编辑时清空
        if (jobScmEnable == OfferFieldEnableEnum.NOT_ENABLE) {
            // A job line the user could edit keeps its value.
            OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
        }
    }

    /**
     * 处理用工组织的属性改变的事件
     *
     * @param propertyChangedArgs PropertyChangedArgs
     * @param jobInfoView Offer页面上下文
     */
    public void handlePeAdminOrgPropertyChangedEvt(PropertyChangedArgs propertyChangedArgs,
        IFormView jobInfoView) {

        // 获取最新的值
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // The direct supervisor is cleared on every organization change, including a change to
        // empty.
        Object newValue = changeData.getNewValue();
        // 清空直属上级
        jobInfoView.getModel().setValue("supervisor", null);
        if (newValue == null) {
            // 清空法人公司和岗位，岗位置灰
            OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "pecompany",
                "peposition");
            // With no employing organization, the legal company and position are emptied and the
            // position is locked until an organization is chosen.
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                jobInfoView, "peposition");

        } else {
            // The legal company is copied from the organization's company field as it is, which
            // may be empty.
            DynamicObject peAdminOrg = (DynamicObject)newValue;
            // 获取用工组织上的法人公司
            DynamicObject peCompany = peAdminOrg.getDynamicObject("company");
            // 设置法人公司
            jobInfoView.getModel().setValue("pecompany", peCompany);
            // Only mode "2" clears and reopens the position field. Other modes leave the position
            // value and its edit state alone.
            String postAssignMode =
                    (String)jobInfoView.getModel().getValue("postassignmode");
            // 任职方式为负责组织的时候才开放岗位
            if (HRStringUtils.equals(postAssignMode, "2")) {
                // 找工作岗位置开放
                OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "peposition");
                // Clearing before unlocking makes the user pick a position that matches the new
                // organization's filter.
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE, jobInfoView,
                    "peposition");
            }
        }
    }

    /**
     * 处理职务条线的属性改变的事件
     *
     * @param propertyChangedArgs PropertyChangedArgs
     * @param jobInfoView Offer页面上下文
     */
    public void handleJobScmPropertyChangedEvt(PropertyChangedArgs propertyChangedArgs, IFormView jobInfoView) {

        // 获取最新的值
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // The job is cleared on every job-line change, so a job from another line can never
        // remain.
        Object newValue = changeData.getNewValue();
        // 1.当前职务条线为null，职务置不可点击
        OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "pejob");
        OfferFieldEnableEnum enableEnum;
        if (Objects.isNull(newValue)) {
            enableEnum = OfferFieldEnableEnum.NOT_ENABLE;
        } else {
            enableEnum = OfferFieldEnableEnum.ENABLE;
        }
        // The job field can be edited only while a job line is chosen.
        FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(enableEnum, jobInfoView, "pejob");
    }

    /**
     * 处理标准岗位的属性改变事件
     *
     * @param propertyChangedArgs PropertyChangedArgs
     * @param jobInfoView Offer页面上下文
     */
    public void handlePeJobPropertyChangedEvt(PropertyChangedArgs propertyChangedArgs, IFormView jobInfoView) {

        // 获取最新的值
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // Only the first entry of the change set is read.
        Object newValue = changeData.getNewValue();
        // 清空职务职级 和 职务职等字段
        OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobgrade",
            "joblevel");
        // 让级联数据失效
        jobInfoView.getPageCache().put("jobgraderange", null);
        // Resetting both cache keys makes the job-based range methods recompute for the new job
        // instead of returning the old job's ranges.
        jobInfoView.getPageCache().put("joblevelrange", null);

        OfferFieldEnableEnum enableEnum;
        // 联动标准岗位是否为空，赋予字段可点击和不可点击的状态
        if (newValue == null) {
            enableEnum = OfferFieldEnableEnum.NOT_ENABLE;
        } else {
            enableEnum = OfferFieldEnableEnum.ENABLE;
        }
        // Level and grade can be edited only while a job is set.
        FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(enableEnum, jobInfoView,
            "joblevel", "jobgrade");

        // 判断标准岗位的职务职级是否已经足够定位
        QFilter jobLevelQFilter = handleJobLevelF7SelectEvt(jobInfoView, null, true);
        // Calling the picker method with a null event and true returns the filter without applying
        // it. Its value is cast to the list of candidate level ids.
        ArrayList<Long> jobLevelList = (ArrayList<Long>)jobLevelQFilter.getValue();
        // Exactly one candidate is filled in directly. For example, a job whose low and high level
        // are both 1001 produces [1001], and joblevel is set to 1001.
        if (1 == jobLevelList.size()) {
            jobInfoView.getModel().setValue("joblevel", jobLevelList.get(0));
            // This call fills the "joblevelrange" cache from the job's own bounds when the list
            // came from a recruitment position. Otherwise it reads back the entry the picker
            // method already cached.
            handleJobLevelByPeJob(jobInfoView);

        }
        // 判断标准岗位的职务职等是否已经足够定位
        QFilter jobGradeQFilter = handleJobGradeF7SelectEvt(jobInfoView, null, true);
        // The same single-candidate check is done for grades, again without touching any event.
        ArrayList<Long> jobGradeList = (ArrayList<Long>)jobGradeQFilter.getValue();
        if (1 == jobGradeList.size()) {
            jobInfoView.getModel().setValue("jobgrade", jobGradeList.get(0));
            // A single grade is never cached, so this call recomputes it from the job.
            handleJobGradeByPeJob(jobInfoView);

        }

    }

    /**
     * 处理用工关系大类的属性改变的事件
     *
     * @param propertyChangedArgs PropertyChangedArgs
     * @param formView 详细信息表单的视图
     */
    public void handleLaborrelTypeClsPropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
        IFormView formView) {

        // Only the first change-set entry matters, and it is cast to the chosen category.
        DynamicObject newValue = (DynamicObject)propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (newValue != null) {
            // The relation type is cleared first so that it can be filled again from the new
            // category's mapping.
            formView.getModel().setValue("emprelationtype", null);
            long newId = newValue.getLong("id");
            // 劳动/与劳务 劳务 直接实习 设置是否有试用期为是
            if (newId == TSOPreDataEnum.LABORRELRELTYPECLS_LABOR.getId()
                    || newId == TSOPreDataEnum.LABORRELRELTYPECLS_EMPLOY.getId()
                    || newId == TSOPreDataEnum.LABORRELRELTYPECLS_OUT.getId()) {
                // For the labor, employment and "out" categories, probation is set to "1" and the
                // probation switch is unlocked.
                formView.getModel().setValue("ishaveperiodterm", "1");
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                    formView, "flex_haveperiodterm");
                // 返聘/临时外方人员 则设置是否有试用期为否
            } else if (newId == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId()
                    || newId == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()) {
                // For the rehire and probation categories, probation is set to "0" and the switch
                // is locked. Any other category leaves the probation value and the switch state
                // unchanged.
                formView.getModel().setValue("ishaveperiodterm", "0");
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    formView, "flex_haveperiodterm");
            }
            // 根据用工关系大类只取一个值
            DynamicObject[] mappingEmpRelationType = OFFER_SERVICE_HELPER.getMappingEmpRelationType(newId);
            // The relation type is filled only when the category maps to exactly one type.
            // Otherwise the user picks from the filtered list.
            if (mappingEmpRelationType.length == 1) {
                formView.getModel().setValue("emprelationtype", mappingEmpRelationType[0]);
            }
            // The relation type becomes editable for any non-empty category.
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                formView, "emprelationtype");

        } else {
            // When the category is cleared, probation is written as "0" and then as "", so the
            // field ends empty, and both the switch and the relation type are locked.
            formView.getModel().setValue("ishaveperiodterm", "0");
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, formView,
                "flex_haveperiodterm",
                "emprelationtype");
            formView.getModel().setValue("ishaveperiodterm", "");
            formView.getModel().setValue("emprelationtype", null);

        }
    }

    /**
     * 是否包含试用期字段切换试用期相关字段的显示和必填
     *
     * @param propertyChangedArgs PropertyChangedArgs
     * @param formView 详细信息表单的视图
     */
    public void handleHavePeriodTermPropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
        IFormView formView) {
        // The value "1" means the hire has a probation period. Any other value, including null,
        // takes the no-probation branch.
        String newValue = (String)propertyChangedArgs.getChangeSet()[0].getNewValue();
        DynamicObject dataEntity = formView.getModel().getDataEntity(true);

        // The probation-term control is needed to switch its mandatory flag.
        DecimalEdit pPeriodTermEdit = (DecimalEdit)formView.getControl("pperiodterm");

        if ("1".equals(newValue)) {

            // 让表单上'试用期(pPeriodTerm)'字段编辑为必填
            pPeriodTermEdit.setMustInput(true);
            // 设置成可点击状态
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                formView, "pperiodterm", "pperiodtermunit");

            // 设置 试用期 相关的字段为可见的
            formView.setVisible(Boolean.TRUE, "pperiodtermunit", "pperiodterm",
                "prpesalaryinfo", "flexpanelap2");
            // The probation panel is shown and enabled only here. The no-probation path hides the
            // three fields but leaves the panel as it was.
            formView.setEnable(Boolean.TRUE, "flexpanelap2");
            // 劳动关系状态设为试用
            dataEntity.set("labrelstatuscls", TSOPreDataEnum.LABRESTATULCLS_PROBATION.getId());
        } else {
            // 劳动关系状态设为入职
            dataEntity.set("labrelstatuscls", TSOPreDataEnum.LABRESTATULCLS_ONBOARDING.getId());
            // Without probation, the labor-relation status is set to onboarding and the probation
            // fields become optional and hidden.
            handlePrpeInfoWhenNotHaveProbation(formView, pPeriodTermEdit);
        }

    }

    /**
     * The term and unit values stay on the model. Only the mandatory flag and the visibility of
     * the three fields change.
     */
    private void handlePrpeInfoWhenNotHaveProbation(IFormView offerView, DecimalEdit pPeriodTermEdit) {
        pPeriodTermEdit.setMustInput(false);
        // 全额隐藏
        offerView.setVisible(Boolean.FALSE, "pperiodtermunit", "pperiodterm",
                "prpesalaryinfo"
        );
    }

    /**
     * 处理试用期unit属性改变的事件
     *
     * @param propertyChangedArgs PropertyChangedArgs
     * @param jobInfoView Offer页面上下文
     */
    public void handlePeriodTermUnitPropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
        IFormView jobInfoView) {
        // 获取最新的值
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // A null value becomes null rather than the string "null", so the empty check below
        // catches it.
        String pPeriodTermUnitNewValue = Objects.toString(changeData.getNewValue(), null);
        if (HRStringUtils.isEmpty(pPeriodTermUnitNewValue)) {
            return;
        }
        Object pPeriodTermObj = jobInfoView.getModel().getValue("pperiodterm");
        // With no term entered, a unit change has nothing to check.
        if (pPeriodTermObj == null) {
            return;
        }
        // The model returns the term as an Integer.
        int pPeriodTerm = (Integer)pPeriodTermObj;
        Pair<Boolean, Integer> pair = getPeriodTermInDataRange(pPeriodTermUnitNewValue, pPeriodTerm);

        // The term is rewritten only when it falls outside the new unit's range. For example, 90
        // days switched to months becomes 6.
        if (!pair.getLeft()) {
            jobInfoView.getModel().setValue("pperiodterm", pair.getRight());
        }

    }

    /**
     * 处理试用期month属性改变的事件
     *
     * @param propertyChangedArgs PropertyChangedArgs
     * @param jobInfoView Offer页面上下文
     */
    public void handlePeriodTermPropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
        IFormView jobInfoView) {
        // 获取最新的试用期类型
        String pPeriodTermUnit =
                (String)jobInfoView.getModel().getValue("pperiodtermunit");
        // 获取最新的值

        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // 如果试用期为空则直接返回
        if (changeData.getNewValue() == null) {
            // A cleared term is left empty and is not forced to 1.
            return;
        }
        // The unit read above may be null or unknown, and the range check then treats it as
        // months.
        int pPeriodTerm = (Integer)changeData.getNewValue();
        // The term is checked against the unit that is currently on the form.
        Pair<Boolean, Integer> pair = getPeriodTermInDataRange(pPeriodTermUnit, pPeriodTerm);

        if (!pair.getLeft()) {
            // The clamped value is already in range, so if this handler runs again for it, it
            // writes nothing.
            jobInfoView.getModel().setValue("pperiodterm", pair.getRight());
        }

    }

    /**
     * 处理任职方式属性改变的事件
     *
     * @param propertyChangedArgs PropertyChangedArgs
     * @param jobInfoView Offer页面上下文
     */
    public void handlePostAssignModePropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
        IFormView jobInfoView) {

        // 任职方式相关的清空字段
        IDataModel model = jobInfoView.getModel();
        // All four position-related fields are cleared before the new mode is read, so clearing
        // also happens when the mode is set to empty.
        model.setValue("peposition", null);
        model.setValue("pestdposition", null);
        model.setValue("jobscm", null);
        model.setValue("pejob", null);

        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if (null == newValue) {
            // An empty mode leaves the mandatory flags, visibility and edit states as they were.
            return;
        }
        // The mode is compared by its string form, matching the "1", "2" and "3" checks used in
        // the other handlers.
        String postMode = newValue.toString();

        // 如果是'负责组织',那么则将岗位设置为必填，同时显示职务条线字段
        if ("2".equals(postMode)) {
            // In mode "2" the position becomes mandatory and drives the job and job line, which
            // are locked along with the company.
            BasedataEdit pePosition =
                    (BasedataEdit)jobInfoView.getControl("peposition");
            pePosition.setMustInput(true);
            // 显示岗位和职务条线
            jobInfoView.setVisible(Boolean.TRUE, "peposition", "jobscm");
            // 隐藏标准岗位
            jobInfoView.setVisible(Boolean.FALSE, "pestdposition");
            // 职务条线字段，职务相关的内容，置灰
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                jobInfoView, "pejob", "jobscm",
                    "pecompany");
            DynamicObject peAdminOrgValue =
                    (DynamicObject)jobInfoView.getModel().getValue("peadminorg");
            // The position stays locked until an employing organization is chosen, because its
            // list is filtered by that organization.
            if (HRObjectUtils.isEmpty(peAdminOrgValue)) {
                // 找工作岗位置灰
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    jobInfoView, "peposition");
            } else {
                // 找工作岗位开放
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                    jobInfoView, "peposition");
            }

        }
        // 当任职方式改为标准岗位时
        if ("3".equals(postMode)) {
            // In mode "3" the standard position becomes mandatory and drives job and job line. The
            // employing organization stays editable.
            BasedataEdit peStdPosition =
                    (BasedataEdit)jobInfoView.getControl("pestdposition");
            peStdPosition.setMustInput(true);
            // 隐藏找工作岗位
            jobInfoView.setVisible(Boolean.FALSE, "peposition");
            // 显示标准岗位
            jobInfoView.setVisible(Boolean.TRUE, "pestdposition",
                "jobscm");
            // 用工组织可编辑
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                jobInfoView, "peadminorg");
            // 职务，职务条线，法人公司不可编辑
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    jobInfoView, "pejob",
                    "jobscm", "pecompany");
        }
        // 当任职方式改为职能时
        if ("1".equals(postMode)) {
            // 将职务条线设为空
            OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
            // 职务设为必填并可编辑
            BasedataEdit peJobEdit = (BasedataEdit)jobInfoView.getControl("pejob");
            // In mode "1" the job is chosen by hand, so it is made mandatory and editable both
            // directly and through the edit-switch cache.
            peJobEdit.setMustInput(true);
            // The enable flag is also set on the view directly, in addition to the cached switch
            // state written next.
            jobInfoView.setEnable(Boolean.TRUE, "pejob");
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                jobInfoView, "pejob",
                "peadminorg");
            // 隐藏找工作岗位，标准岗位，职务条线
            jobInfoView.setVisible(Boolean.FALSE, "peposition",
                "pestdposition", "jobscm");
            // 将法人公司置灰
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    jobInfoView, "pecompany");
        }

    }

    /**
     * 获取校验后的试用期
     *
     * @param pPeriodTermUnit String
     * @param pPeriodTerm int
     * @return Pair
     */
    private Pair<Boolean, Integer> getPeriodTermInDataRange(String pPeriodTermUnit, int pPeriodTerm) {

        // A zero term is returned as valid and unchanged, so it skips the lower bound of 1 applied
        // below.
        if (pPeriodTerm == 0) {
            return Pair.of(Boolean.TRUE, pPeriodTerm);
        }

        // The left value tells whether the term was already in range, and the right value is the
        // term to keep or write back.
        Pair<Boolean, Integer> pair;
        // 根据单位的类型校验范围，未知单位按月处理
        if (HRStringUtils.equals(pPeriodTermUnit, OfferPPeriodTermEnum.MONTH.getCode())) {
            // For each known unit code, the term is checked against that unit's upper bound.
            pair = verifyPeriodTermRange(OfferPPeriodTermEnum.MONTH, pPeriodTerm);
        } else if (HRStringUtils.equals(pPeriodTermUnit, OfferPPeriodTermEnum.DAY.getCode())) {
            pair = verifyPeriodTermRange(OfferPPeriodTermEnum.DAY, pPeriodTerm);
        } else if (HRStringUtils.equals(pPeriodTermUnit, OfferPPeriodTermEnum.WEEK.getCode())) {
            pair = verifyPeriodTermRange(OfferPPeriodTermEnum.WEEK, pPeriodTerm);
        } else {
            // An unknown or null unit is checked against the month limit.
            pair = verifyPeriodTermRange(OfferPPeriodTermEnum.MONTH, pPeriodTerm);
        }
        return pair;
    }

    /**
     * Clamps a term into the range from 1 to the unit's upper bound and reports whether any change
     * was needed.
     */
    private Pair<Boolean, Integer> verifyPeriodTermRange(OfferPPeriodTermEnum offerPeriodTermEnum,
        int pPeriodTerm) {

        // The original term is kept for the comparisons, and only this copy is changed.
        int pPeriodTermFinal = pPeriodTerm;

        boolean flag = true;
        // 如果试用期 <1 ,将试用期设为1
        if (pPeriodTerm < 1) {
            // Negative terms are raised to 1 and flagged as changed. Zero never reaches here from
            // the caller.
            pPeriodTermFinal = 1;
            flag = false;
        }
        // 试用期上限：月6，周24，日180
        switch (offerPeriodTermEnum) {
            case DAY:
                // Days are capped at 180. For example, 200 days becomes 180 and is flagged.
                if (pPeriodTerm > 180) {
                    pPeriodTermFinal = 180;
                    flag = false;
                }
                break;
            case WEEK:
                // Weeks are capped at 24. For example, 30 weeks becomes 24.
                if (pPeriodTerm > 24) {
                    pPeriodTermFinal = 24;
                    flag = false;
                }
                break;
            case MONTH:
                // Months are capped at 6. For example, 8 months becomes 6, while 3 months comes
                // back unchanged with true.
                if (pPeriodTerm > 6) {
                    pPeriodTermFinal = 6;
                    flag = false;
                }
                break;
            default:
                break;
        }

        // When neither bound applied, the result is the original term paired with true.
        return Pair.of(flag, pPeriodTermFinal);
    }

    /**
     * Every caller shares one instance, and the instance holds no per-form state.
     */
    public static InductionJobInfoService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {

        /**
         * Built when Instance is first loaded, which happens on the first getInstance call, under
         * the JVM's class-initialization rules.
         */
        private static final InductionJobInfoService INSTANCE = new InductionJobInfoService();
    }

    /**
     * The private constructor stops other classes from creating instances.
     */
    private InductionJobInfoService() {
    }

    static {
        // The two helper singletons are fetched once when the class is initialized and are shared
        // by every call.
        FIELD_EDIT_SWITCH_HELPER = InductionFieldEditSwitchHelper.getInstance();
        OFFER_SERVICE_HELPER = OfferServiceHelper.getInstance();
        LOG = LogFactory.getLog(OfferJobInfoService.class);
    }
}
