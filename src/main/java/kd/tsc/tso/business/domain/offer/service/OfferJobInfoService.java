/*
 * Drives the field logic of an offer's job-information form. Before-F7 handlers narrow the
 * base-data lists a user can pick from, and property-changed handlers clear, fill, require, show
 * or lock dependent fields when a value changes. The position, the standard position and the
 * assignment mode decide the job scheme and the job. The job, or a recruitment position that names
 * the same job, then decides which job level and grade ids are allowed. Level and grade ranges are
 * cached in the page cache under "joblevelrange" and "jobgraderange", and the job change handler
 * nulls both keys before recomputing them. Lock state is recorded through the edit-switch helper,
 * and probation terms are clamped per unit.
 */
package kd.tsc.tso.business.domain.offer.service;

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
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferQFilterHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.OfferPPeriodTermEnum;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.position.service.HbssJobAdapter;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds no instance state; every handler works on the IFormView passed in, on its data model and
 * on its page cache, and callers reach it through getInstance.
 */
public class OfferJobInfoService {

    /**
     * Shared edit-switch helper; getInfoFormCache reads, and updateFieldSrcToPageCache writes, the
     * OfferFieldEnableEnum state of named fields for a view.
     */
    private static final OfferFieldEditSwitchHelper FIELD_EDIT_SWITCH_HELPER = OfferFieldEditSwitchHelper
        .getInstance();
    /**
     * Shared helper used here to null fields through setControlToNull and to look up the
     * employment relation types mapped to a labor relation class.
     */
    private static final OfferServiceHelper OFFER_SERVICE_HELPER = OfferServiceHelper.getInstance();

    private static final Log LOG = LogFactory.getLog(OfferJobInfoService.class);

    public void handlePePositionBeforeF7SelectEvt(IFormView jobInfoView,
                                                  BeforeF7SelectEvent beforeF7SelectEvent) {

        // Mode "2" limits positions to valid, audited ones under the chosen administrative
        // organization; any other mode, null included, gets the general position filter. In mode
        // "2" peadminorg is read without a null check, so it must already be set; the admin-org
        // change handler disables peposition whenever that organization is cleared.
        String postAssignMode = (String) jobInfoView.getModel().getValue("postassignmode");
        // 不是任务分配
        if (HRStringUtils.equals(postAssignMode, "2")) {
            // 任免行政组织
            DynamicObject peAdminorgDy = (DynamicObject) jobInfoView.getModel().getValue("peadminorg");
            QFilter validAndAuditFilter = OfferQFilterHelper.getValidAndAuditFilter();
            // get("id") yields a single id, so the "in" condition matches positions of exactly
            // that organization.
            validAndAuditFilter.and(new QFilter("adminorg.id", "in", peAdminorgDy.get("id")));
            beforeF7SelectEvent.addCustomQFilter(validAndAuditFilter);
        } else {
            QFilter pePositionFilter = OfferQFilterHelper.getPePositionFilter();
            beforeF7SelectEvent.addCustomQFilter(pePositionFilter);
        }
    }

    public void handlePeAdminOrgBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter peAdminOrgFilter = OfferQFilterHelper.getPeAdminorgFilter();
        beforeF7SelectEvent.addCustomQFilter(peAdminOrgFilter);
    }

    /**
     * Returns the filter of selectable job levels. When getLevelFilter is true the event is not
     * touched, which is why handlePeJobPropertyChangedEvt can pass null for it and read the ids
     * back from the returned filter.
     */
    public QFilter handleJobLevelF7SelectEvt(IFormView jobInfoView,
                                             BeforeF7SelectEvent beforeF7SelectEvent, boolean getLevelFilter) {
        List<Long> levelRangeIdList;
        //判断职位是否来自招聘职位
        Pair<Boolean, DynamicObject> pair = verifyPePositionIsFromRecruitPosition(jobInfoView);
        //是招聘职位
        Boolean flag = pair.getLeft();
        if (flag) {
            DynamicObject recruitPosition = pair.getRight();
            // Both bounds must be set on the recruitment position; if either is missing, the range
            // comes from the job's own bounds instead.
            DynamicObject lowLevel = recruitPosition.getDynamicObject("lowjoblevel");
            DynamicObject highLevel = recruitPosition.getDynamicObject("highjoblevel");
            //招聘职位设置了职级信息，则就从招聘职位反查数据
            //如果没有设置，则反查根据职系和职族过来的数据
            if (lowLevel != null && highLevel != null) {
                // The range lookup is given the recruitment position's own id, not a level id.
                levelRangeIdList = HbssJobAdapter.getJobLevelRangeByLevelId(recruitPosition.getLong("id"));
            } else {
                levelRangeIdList = handleJobLevelByPeJob(jobInfoView);
            }
        } else {
            levelRangeIdList = handleJobLevelByPeJob(jobInfoView);
        }
        LOG.info("OfferJobInfoService#handleJobLevelF7SelectEvt_levelRangeIdList：{}",
            levelRangeIdList);

        DynamicObject peJob = jobInfoView.getModel().getDataEntity(true).getDynamicObject("pejob");
        // Default filter built from the computed ids, e.g. [3, 4, 5] allows just those three
        // levels.
        QFilter levelFilter = new QFilter("id", "in", levelRangeIdList);
        // When a job is chosen but no range came back (unset bounds or nothing from the service),
        // the filter is replaced by one built from the job's scheme and family. If that helper
        // returns null, the id filter stays.
        if (peJob != null && (levelRangeIdList == null || levelRangeIdList.isEmpty())) {
            // Dotted property paths read the ids of the scheme and family referenced by the job.
            long jobscmId = peJob.getLong("jobscm.id");
            long jobfamilyId = peJob.getLong("jobfamily.id");
            LOG.info("OfferJobInfoService#handleJobLevelF7SelectEvt_jobscmId：{}", jobscmId);
            LOG.info("OfferJobInfoService#handleJobLevelF7SelectEvt_jobfamilyId：{}", jobfamilyId);
            QFilter jobLevelFilter = HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds(
                Collections.singletonList(jobscmId), Collections.singletonList(jobfamilyId));
            if (jobLevelFilter != null) {
                levelFilter = jobLevelFilter;
            }
        }
        // True means the caller only wants the filter, e.g. to auto-fill a single value, so
        // nothing is added to the event.
        if (!getLevelFilter) {
            beforeF7SelectEvent.addCustomQFilter(levelFilter);
        }
        LOG.info("OfferJobInfoService#handleJobLevelF7SelectEvt_levelFilter：{}", levelFilter);
        return levelFilter;
    }

    /**
     * Same flow as handleJobLevelF7SelectEvt but for grades: recruitment-position bounds first
     * when that position matches the job, then the job's own bounds, then the scheme/family
     * fallback. getGradeFilter true skips the event, so a null event is allowed.
     */
    public QFilter handleJobGradeF7SelectEvt(IFormView jobInfoView,
                                             BeforeF7SelectEvent beforeF7SelectEvent, boolean getGradeFilter) {

        //判断职位是否来自招聘职位
        Pair<Boolean, DynamicObject> pair = verifyPePositionIsFromRecruitPosition(jobInfoView);
        List<Long> gradeRangeIdList;
        Boolean flag = pair.getLeft();
        //是招聘职位生成的
        if (flag) {
            DynamicObject recruitPosition = pair.getRight();
            DynamicObject lowGrade = recruitPosition.getDynamicObject("lowjobgrade");
            DynamicObject highGrade = recruitPosition.getDynamicObject("highjobgrade");
            //招聘职位设置了职等信息，则就从招聘职位反查数据
            //如果没有设置，则反查根据职系和职族过来的数据
            if (lowGrade != null && highGrade != null) {
                // As with levels, the grade range is requested with the recruitment position's id.
                gradeRangeIdList = HbssJobAdapter.getJobGradeRangeByGradeId(recruitPosition.getLong("id"));
            } else {
                gradeRangeIdList = handleJobGradeByPeJob(jobInfoView);
            }
        } else {
            gradeRangeIdList = handleJobGradeByPeJob(jobInfoView);
        }
        DynamicObject peJob = jobInfoView.getModel().getDataEntity(true).getDynamicObject("pejob");
        QFilter gradeFilter = new QFilter("id", "in", gradeRangeIdList);
        // The fallback to the scheme/family grade filter applies only when a job is chosen and the
        // id list is null or empty; a null fallback keeps the id filter.
        if (peJob != null && (gradeRangeIdList == null || gradeRangeIdList.isEmpty())) {
            long jobscmId = peJob.getLong("jobscm.id");
            long jobfamilyId = peJob.getLong("jobfamily.id");
            QFilter jobGradeFilter = HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds(
                Collections.singletonList(jobscmId), Collections.singletonList(jobfamilyId));
            if (jobGradeFilter != null) {
                gradeFilter = jobGradeFilter;
            }
        }

        if (!getGradeFilter) {
            beforeF7SelectEvent.addCustomQFilter(gradeFilter);
        }
        return gradeFilter;
    }

    /**
     * 判断职位是否来自招聘职位
     */
    private Pair<Boolean, DynamicObject> verifyPePositionIsFromRecruitPosition(IFormView formView) {
        // Result cases: (false, null) when the recruitment position has no entry job; (true,
        // position) only when the entry job id equals the pejob id, e.g. both 1001; (false,
        // position) otherwise, including when pejob is empty.
        Boolean flag = Boolean.FALSE;
        DynamicObject offerBaseInfoDt = formView.getModel().getDataEntity(true);
        DynamicObject peJob = offerBaseInfoDt.getDynamicObject("pejob");
        // recruposi must be set, because its entryjob is read without a null check on the position
        // itself.
        DynamicObject recruitPosition = offerBaseInfoDt.getDynamicObject("recruposi");
        DynamicObject peJobFromRecruitPosition = recruitPosition.getDynamicObject("entryjob");
        //如果招聘职位中的职位为空，则表示招聘职位不是从岗位反查
        if (peJobFromRecruitPosition == null) {
            return Pair.of(Boolean.FALSE, null);
        }
        //只有岗位中的职位和招聘职位中的职位一致，才是招聘职位生成的
        if (!HRObjectUtils.isEmpty(peJob) && peJobFromRecruitPosition.getLong("id") == peJob.getLong("id")) {
            flag = Boolean.TRUE;
        }
        return Pair.of(flag, recruitPosition);
    }

    /**
     * Returns the allowed level ids for the current job. These are: empty when there is no job;
     * the cached list when "joblevelrange" is present; empty when either bound is 0; the single id
     * when both bounds match; otherwise the range from the job service. Only the last two outcomes
     * are written to the cache, so empty results are recomputed on every call.
     */
    private List<Long> handleJobLevelByPeJob(IFormView jobInfoView) {
        DynamicObject peJob = (DynamicObject) jobInfoView.getModel().getValue("pejob");
        // A fresh list is returned on the empty paths; callers treat an empty list as having no id
        // range and fall back to the scheme/family filter.
        List<Long> rangeIdList = new ArrayList<>(8);
        // 不存在，则不展示任何值
        if (Objects.isNull(peJob)) {
            return rangeIdList;
        }
        // 自定义缓存中获取 joblevelrange
        String JobLevelRange = jobInfoView.getPageCache().get("joblevelrange");
        // 当职位的起止职级为 0，则表示未对起止职级进行设置。
        // 则不对职级进行限制

        if (JobLevelRange != null) {
            // Reuses the stored list, so a second F7 open for the same job makes no service call;
            // handlePeJobPropertyChangedEvt nulls this key when the job changes.
            rangeIdList = SerializationUtils.fromJsonStringToList(JobLevelRange, Long.class);
            return rangeIdList;
        }
        Long lowId = OfferUtils.getDynamicObjectFieldId(peJob, "lowjoblevel");
        Long highId = OfferUtils.getDynamicObjectFieldId(peJob, "highjoblevel");
        // An id of 0 means the bound is unset; e.g. low 12 and high 0 returns an empty list
        // without touching the cache.
        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }
        // Equal bounds, e.g. both 12, give [12] with no service call.
        if (lowId.equals(highId)) {
            rangeIdList.add(lowId);
        } else {
            // 请求 hbss 提供的接口，获得职位对应的职级范围

            rangeIdList = HbssJobAdapter.getJobLevelRangeByLevelId(peJob.getLong("id"));
        }
        // 存入自定义缓存中去
        jobInfoView.getPageCache().put("joblevelrange", SerializationUtils.toJsonString(rangeIdList));
        return rangeIdList;
    }

    /**
     * Same rules as handleJobLevelByPeJob but for grades, with one difference. When both bounds
     * are equal, the single-id list returns before the cache write, so only a service-derived
     * range is cached under "jobgraderange".
     */
    private List<Long> handleJobGradeByPeJob(IFormView jobInfoView) {
        DynamicObject peJob = (DynamicObject) jobInfoView.getModel().getValue("pejob");
        List<Long> rangeIdList = new ArrayList<>(8);
        if (Objects.isNull(peJob)) {
            return rangeIdList;
        }
        // 从自定义缓存中获取 jobgraderange
        String jobGradeRange = jobInfoView.getPageCache().get("jobgraderange");

        // 当职位的起止职等为 0，则表示未设置起止职等，则不对职等范围进行限制

        if (jobGradeRange != null) {
            // The cached list is reused until handlePeJobPropertyChangedEvt nulls "jobgraderange".
            rangeIdList = SerializationUtils.fromJsonStringToList(jobGradeRange, Long.class);
            return rangeIdList;
        }
        Long lowId = OfferUtils.getDynamicObjectFieldId(peJob, "lowjobgrade");
        Long highId = OfferUtils.getDynamicObjectFieldId(peJob, "highjobgrade");
        // Either bound at 0 means it is unset; the method returns empty so the caller can use the
        // scheme/family grade filter.
        if (lowId.equals(0L) || highId.equals(0L)) {
            return rangeIdList;
        }

        // 当 lowId highId 相等时
        // 不需要请求 hbss 的接口

        if (lowId.equals(highId)) {
            // e.g. low and high both 4 give [4].
            rangeIdList.add(lowId);
            return rangeIdList;
        }

        // 不相等时，请求 hbss 的接口
        rangeIdList = HbssJobAdapter.getJobGradeRangeByGradeId(peJob.getLong("id"));
        // 存入到自定义缓存中
        jobInfoView.getPageCache().put("jobgraderange", SerializationUtils.toJsonString(rangeIdList));
        return rangeIdList;
    }

    /**
     * Without a recruitment type, no filter is added at all, not even the base position-type
     * filter. For the normal and elite types, the base filter is narrowed to the part-time,
     * full-time and other ids; any other type keeps just the base filter.
     */
    public void handlePositionTypeF7SelectEvt(IFormView formView,
                                              BeforeF7SelectEvent beforeF7SelectEvent) {

        QFilter positionTypeFilter = OfferQFilterHelper.getPositionTypeFilter();
        DynamicObject recruitType = (DynamicObject) formView.getModel().getValue("recrutyp");
        if (Objects.isNull(recruitType)) {
            return;
        }
        long recruitTypeId = recruitType.getLong("id");

        // 招聘类型为普通或精英时，只允许选择兼职、全职和其他任职类型
        if (recruitTypeId == TSOPreDataEnum.RECRUIT_TYPE_NORMAL.getId()
            || recruitTypeId == TSOPreDataEnum.RECRUIT_TYPE_ELITE.getId()) {
            // and() extends positionTypeFilter itself, so the combined condition is what gets
            // added below.
            positionTypeFilter.and(new QFilter("id", "in", Arrays.asList(
                TSOPreDataEnum.HOLD_OFFICE_TYPE_PART_TIME.getId(),
                TSOPreDataEnum.HOLD_OFFICE_TYPE_FULL_TIME.getId(),
                TSOPreDataEnum.HOLD_OFFICE_TYPE_OTHER_TIME.getId())));
        }
        beforeF7SelectEvent.addCustomQFilter(positionTypeFilter);
    }

    /**
     * setCustomQFilters replaces whatever custom filters the event held with the scheme filter for
     * the form's business unit; busunit must be set or getLong fails.
     */
    public void handleJobScmBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent,
                                              IFormView formView) {

        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        DynamicObject busunit = dataEntity.getDynamicObject("busunit");
        beforeF7SelectEvent.setCustomQFilters(OfferQFilterHelper.getJobScmFilter(busunit.getLong(
            "id")));

    }

    /**
     * Does nothing until a job scheme is chosen, so before that this handler adds no filter to the
     * job list.
     */
    public void handlePeJobBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent,
                                             IFormView jobInfoView) {

        DynamicObject jobInfo = jobInfoView.getModel().getDataEntity(true);
        DynamicObject jobScm = jobInfo.getDynamicObject("jobscm");
        if (Objects.isNull(jobScm)) {
            return;
        }
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // The scheme id is passed to the list page as the "selectedRowIds" custom parameter; the
        // cast assumes the F7 opens a list page.
        showParameter.setCustomParam("selectedRowIds", String.valueOf(jobScm.getLong("id")));

        DynamicObject busunit = jobInfoView.getModel().getDataEntity(true).getDynamicObject("busunit");

        // Replaces the event's custom filters with the job filter for the business unit, which
        // must be set.
        beforeF7SelectEvent.setCustomQFilters(OfferQFilterHelper.getPeJobFilter(busunit.getLong("id")));

    }

    public void handleEmpRelationTypeBeforeF7SelectEvt(BeforeF7SelectEvent beforeF7SelectEvent,
                                                       IFormView jobInfoView) {
        // Without a labor relation class the event is left as it is; otherwise the list is limited
        // to the relation types mapped to that class.
        DynamicObject value = (DynamicObject) jobInfoView.getModel().getValue("laborreltypecls");
        if (null == value) {
            return;
        }
        // An empty mapping gives an empty id list, which is passed on to the filter helper
        // unchanged.
        DynamicObject[] mappingEmpRelationType
            = OFFER_SERVICE_HELPER.getMappingEmpRelationType(value.getLong("id"));
        // 返回的 为 用工关系类型的id 集合
        List<Long> results = Arrays.stream(mappingEmpRelationType).map(dy -> dy.getLong("id"))
            .collect(Collectors.toList());

        // setCustomQFilters takes a list, so the helper's result is converted to an array and
        // wrapped.
        beforeF7SelectEvent.setCustomQFilters(Arrays.asList(OfferQFilterHelper
            .getEmpRelationTypeFilter(results).toArray()));
    }

    /**
     * Reads the standard position from the model rather than from change arguments, then branches
     * on whether it is empty.
     */
    public void handlePeStdPositionPropertyChangedEvt(IFormView jobInfoView) {
        Object newValue = jobInfoView.getModel().getValue("pestdposition");

        if (newValue == null) {
            handlePeStdPositionPropertyChangeEvtWhenPeStdPositionIsNull(jobInfoView);
        } else {
            handlePeStdPositionPropertyChangedWhenIsNotNull(jobInfoView, (DynamicObject) newValue);
        }

    }

    /**
     * Clearing path: the standard position is nulled, and jobscm, if locked, is emptied and
     * unlocked so it can be entered by hand; pejob keeps its value.
     */
    private void handlePeStdPositionPropertyChangeEvtWhenPeStdPositionIsNull(IFormView jobInfoView) {

        // 清空控件的值
        OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "pestdposition");

        // jobscm 不可编辑时，清空其值并设置为可编辑
        OfferFieldEnableEnum jobScmEnable = FIELD_EDIT_SWITCH_HELPER.getInfoFormCache(jobInfoView, "jobscm");
        // The lock state is read from the edit-switch helper, not from the control.
        if (jobScmEnable == OfferFieldEnableEnum.NOT_ENABLE) {
            OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                jobInfoView, "jobscm");
        }

    }

    /**
     * Outside task assignment (mode "1"), the standard position's job fills pejob and its job
     * scheme fills jobscm, and both are locked. With no job, jobscm is cleared and both are still
     * locked. In mode "1" both are unlocked.
     */
    private void handlePeStdPositionPropertyChangedWhenIsNotNull(IFormView jobInfoView,
                                                                 DynamicObject PeStdPosition) {
        Object value = jobInfoView.getModel().getValue("postassignmode");
        //不为任务分配才进行赋值
        if (!"1".equals(value)) {
            DynamicObject peJobFromPosition = PeStdPosition.getDynamicObject("job");
            if (peJobFromPosition != null) {
                // The job scheme is read from the hbjm_jobhr entity, loading only the jobscm
                // property of the job row.
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
                DynamicObject jobDyn = serviceHelper.queryOne("jobscm", peJobFromPosition.getLong("id"));
                // A job with no scheme writes 0 into jobscm; queryOne's result is used without a
                // null check, so the job row must exist.
                long jobScmId = jobDyn.getDynamicObject("jobscm") == null ? 0 : jobDyn.getDynamicObject("jobscm").getLong("id");
                jobInfoView.getModel().setValue("jobscm", jobScmId);
                jobInfoView.getModel().setValue("pejob", peJobFromPosition.getLong("id"));
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, jobInfoView,
                    "pejob", "jobscm");
            } else {
                OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
                // 编辑时,标准岗位下没有对应的职位，则需要清空之前填写的 pejob
                if ("tso_somk_offerapproveinfo"
                    .equals(jobInfoView.getFormShowParameter().getFormId())) {
                    // Only on the tso_somk_offerapproveinfo form is the previous job cleared when
                    // the standard position has none.
                    OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "pejob");
                    // Called directly so that level, grade and their cached ranges are reset for
                    // the now-empty job.
                    handlePeJobPropertyChangedEvt(jobInfoView);
                }

                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, jobInfoView,
                    "jobscm", "pejob");
            }
        } else {
            // Task-assignment mode leaves job and scheme to the user, so both are unlocked.
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE, jobInfoView,
                "jobscm", "pejob");
        }

    }

    /**
     * 岗位编码 字段值变化事件.
     */
    public void handlePepositionPropertyChangedEvt(PropertyChangedArgs propertyChangedArgs,
                                                   IFormView jobInfoView) {

        // Only the first entry of the change set is read; its new value decides which branch runs.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // 对应字段的新值
        Object newValue = changeData.getNewValue();
        if (newValue == null) {
            handlePepositionPropertyChangeEvtWhenPepositionIsNull(jobInfoView);
        } else {
            handlePepositionPropertyChangedWhenIsNotNull(jobInfoView, (DynamicObject) newValue);
        }
    }

    /**
     * Mirrors the standard-position handler. Outside mode "1", the position's job and its scheme
     * are copied and locked; with no job, the scheme is cleared and both are locked; in mode "1"
     * both are unlocked. Unlike that handler, pejob is never cleared here.
     */
    private void handlePepositionPropertyChangedWhenIsNotNull(IFormView jobInfoView,
                                                              DynamicObject pePosition) {
        Object value = jobInfoView.getModel().getValue("postassignmode");
        //不为任务分配才进行赋值
        if (!"1".equals(value)) {
            // 岗位编码下面的 职位
            DynamicObject peJobFromPosition = pePosition.getDynamicObject("job");
            // HRObjectUtils.isEmpty is used here where the standard-position handler uses a plain
            // null check.
            if (!HRObjectUtils.isEmpty(peJobFromPosition)) {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
                DynamicObject jobDyn = serviceHelper.queryOne("jobscm", peJobFromPosition.getLong("id"));
                // A job row with no scheme writes 0; the row itself must exist, since jobDyn is
                // dereferenced.
                long jobScmId = jobDyn.getDynamicObject("jobscm") == null ?
                    0 : jobDyn.getDynamicObject("jobscm").getLong("id");
                jobInfoView.getModel().setValue("jobscm", jobScmId);
                jobInfoView.getModel().setValue("pejob", peJobFromPosition.getLong("id"));

                //设置编辑开关
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, jobInfoView,
                    "pejob", "jobscm");
            } else {
                // 清空建立关联的 scm
                OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");

                //设置编辑开关
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, jobInfoView,
                    "jobscm", "pejob");
            }

        } else {
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE, jobInfoView,
                "jobscm", "pejob");
        }


    }

    /**
     * Clearing path: peposition is nulled and a locked jobscm is emptied, but jobscm stays locked
     * and pejob keeps its value.
     */
    private void handlePepositionPropertyChangeEvtWhenPepositionIsNull(IFormView jobInfoView) {
        // 清空岗位编码的值，jobscm 不可编辑时一并清空
        OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "peposition");
        OfferFieldEnableEnum jobScmEnable = FIELD_EDIT_SWITCH_HELPER.getInfoFormCache(jobInfoView, "jobscm");
        if (jobScmEnable == OfferFieldEnableEnum.NOT_ENABLE) {
            OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
        }

    }

    /**
     * 任免行政组织，字段
     **/

    public void handlePeAdminOrgPropertyChangedEvt(IFormView jobInfoView) {
        // 清空主管
        Object newValue = jobInfoView.getModel().getValue("peadminorg");
        // The supervisor is cleared on every admin-org change, whether the new value is empty or
        // not.
        jobInfoView.getModel().setValue("supervisor", null);
        // Empty organization: company and position are cleared, and the position is disabled both
        // on the view and in the switch cache.
        if (newValue == null) {
            // 清空两个字段的值
            OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "pecompany", "peposition");
            // 岗位不可编辑
            jobInfoView.setEnable(false, "peposition");

            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, jobInfoView,
                "peposition");
        } else {
            DynamicObject peAdminOrg = (DynamicObject) newValue;
            // 任免公司
            DynamicObject peCompany = peAdminOrg.getDynamicObject("company");
            // 赋值行政组织中 任免公司的值
            jobInfoView.getModel().setValue("pecompany", peCompany);

            String postAssignMode = (String) jobInfoView.getModel().getValue("postassignmode");
            // In mode "2" the position F7 is filtered by this organization, so a previous position
            // may no longer fit; it is cleared and made editable. Other modes keep the position as
            // it is.
            if (HRStringUtils.equals(postAssignMode, "2")) {

                // 岗位可能不属于新的行政组织，清空并设置为可编辑
                OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "peposition");
                jobInfoView.setEnable(true, "peposition");

                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                    jobInfoView, "peposition");

            }

        }

    }

    /**
     * Any change of the job scheme discards the chosen job.
     */
    public void handleJobScmPropertyChangedEvt(IFormView jobInfoView) {
        OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "pejob");

    }

    /**
     * 职位字段的值发生改变
     */
    public void handlePeJobPropertyChangedEvt(IFormView jobInfoView) {
        // The reset comes first: level and grade are cleared and both cache keys are nulled, so
        // the range lookups below see no stale list. Level and grade are then unlocked if a job is
        // set and locked if not.
        Object newValue = jobInfoView.getModel().getValue("pejob");
        // 清空职等、职级
        OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobgrade", "joblevel");
        // 重置 为空，使得每次选择职位字段时，都能在自定义缓存中重新获得最新的起止职等范围
        jobInfoView.getPageCache().put("jobgraderange", null);
        jobInfoView.getPageCache().put("joblevelrange", null);

        OfferFieldEnableEnum enableEnum;

        if (newValue == null) {
            enableEnum = OfferFieldEnableEnum.NOT_ENABLE;
        } else {
            enableEnum = OfferFieldEnableEnum.ENABLE;
        }
        FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(enableEnum, jobInfoView, "joblevel", "jobgrade");
        // 职级
        QFilter jobLevelQFilter = handleJobLevelF7SelectEvt(jobInfoView, null, true);
        // The null event is accepted because getLevelFilter is true; the cast expects the id-in
        // filter built from the range list, whose value is that list.
        ArrayList<Long> jobLevelList = (ArrayList<Long>) jobLevelQFilter.getValue();
        // 只有一个值则自动填充
        if (1 == jobLevelList.size()) {
            // A single allowed level is filled in automatically. For example, a job with both
            // bounds at level 12 yields [12], and joblevel becomes 12; zero or several ids leave
            // the field empty.
            jobInfoView.getModel().setValue("joblevel", jobLevelList.get(0));
            // The return value is ignored; the call matters only for its page-cache write and
            // returns early when the key was already filled by the lookup above.
            handleJobLevelByPeJob(jobInfoView);
        }
        // 职等
        QFilter jobGradeQFilter = handleJobGradeF7SelectEvt(jobInfoView, null, true);
        // Same as for levels: a single allowed grade is filled in, and any other count leaves the
        // field empty.
        ArrayList<Long> jobGradeList = (ArrayList<Long>) jobGradeQFilter.getValue();
        if (1 == jobGradeList.size()) {

            jobInfoView.getModel().setValue("jobgrade", jobGradeList.get(0));
            // The return value is ignored; only a cache write, made when the job's grade bounds
            // differ and the key is still empty, has a lasting effect.
            handleJobGradeByPeJob(jobInfoView);
        }
    }

    /**
     * A new labor relation class resets the employment relation type and sets the probation
     * defaults for that class; clearing the class turns probation off and locks the dependent
     * fields.
     */
    public void handleLaborrelTypeClsPropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
                                                       IFormView formView) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // 对应字段的新值
        DynamicObject newValue = (DynamicObject) changeData.getNewValue();
        // 用工关系大类
        if (newValue != null) {
            // 清空 用工关系类型 字段的值
            formView.getModel().setValue("emprelationtype", null);
            // For these three classes, probation is set to "1" and base wages and salary ratio
            // become required. The rehire and probation classes below clear and lock it instead.
            // Any other class leaves the probation fields as they were.
            long newId = newValue.getLong("id");
            DecimalEdit prpeBwagesEdit = (DecimalEdit) formView.getControl("prpebwages");
            DecimalEdit prpeSaratioEdit = (DecimalEdit) formView.getControl("prpesaratio");
            // 用工关系大类 为 劳动关系 或则 劳务工 或者 聘用
            if (newId == TSOPreDataEnum.LABORRELRELTYPECLS_LABOR.getId()
                || newId == TSOPreDataEnum.LABORRELRELTYPECLS_EMPLOY.getId()
                || newId == TSOPreDataEnum.LABORRELRELTYPECLS_OUT.getId()) {
                // 是否有试用期
                formView.getModel().setValue("ishaveperiodterm", "1");
                // 试用期的信息必录
                prpeBwagesEdit.setMustInput(true);
                prpeSaratioEdit.setMustInput(true);
                // ENABLE on "flex_haveperiodterm" lets the user change the yes/no choice defaulted
                // here.
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                    formView, "flex_haveperiodterm");
            } else if (newId == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId()
                || newId == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()) {
                // 试用期信息非必录，并清空
                prpeBwagesEdit.setMustInput(false);
                prpeSaratioEdit.setMustInput(false);
                // The values are cleared after the fields stop being required.
                OFFER_SERVICE_HELPER.setControlToNull(formView.getModel(), "prpebwages", "prpesaratio");
                // 是否有试用期 为否
                formView.getModel().setValue("ishaveperiodterm", "0");
                // 试用期的信息不能编辑
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    formView, "flex_haveperiodterm");

            }

            DynamicObject[] mappingEmpRelationType
                = OFFER_SERVICE_HELPER.getMappingEmpRelationType(newId);
            // Exactly one mapped type is filled in; none or several leave the field for the user.
            if (mappingEmpRelationType.length == 1) {
                // 只有一种对应的 用工关系类型，则直接赋值
                formView.getModel().setValue("emprelationtype", mappingEmpRelationType[0]);

            }
            // The relation type field is unlocked for any non-empty class, even when it was
            // auto-filled.
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                formView, "emprelationtype");

        } else {
            // 设置为 否
            formView.getModel().setValue("ishaveperiodterm", "0");
            // Empty class: the panel and the relation type are locked, and ishaveperiodterm ends
            // as an empty string after first being set to "0".
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                formView, "flex_haveperiodterm", "emprelationtype");
            formView.getModel().setValue("ishaveperiodterm", "");
            formView.getModel().setValue("emprelationtype", null);

        }


    }

    /**
     * 是否有试用期 字段值发生改变事件
     **/
    public void handleHavePeriodTermPropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
                                                      IFormView formView) {
        // "1" makes term, base wages and salary ratio required, unlocks term and unit, shows the
        // term fields and panel, and defaults the status class to probation. Any other value, null
        // included, clears and hides the probation data and defaults the class to onboarding.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        String newValue = (String) changeData.getNewValue();
        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        DecimalEdit pPeriodTermEdit = (DecimalEdit) formView.getControl("pperiodterm");
        DecimalEdit prpeBwagesEdit = (DecimalEdit) formView.getControl("prpebwages");
        DecimalEdit prpeSaratioEdit = (DecimalEdit) formView.getControl("prpesaratio");
        if ("1".equals(newValue)) {
            // 试用期字段可以编辑
            pPeriodTermEdit.setMustInput(true);
            prpeBwagesEdit.setMustInput(true);
            prpeSaratioEdit.setMustInput(true);
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE, formView,
                "pperiodterm", "pperiodtermunit");
            // The salary info block is shown only for salary type "1".
            if ("1".equals(dataEntity.getString("salarytype"))) {
                formView.setVisible(Boolean.TRUE, "prpesalaryinfo");
            } else {
                formView.setVisible(Boolean.FALSE, "prpesalaryinfo");
            }
            formView.setVisible(Boolean.TRUE, "pperiodtermunit", "pperiodterm", "flexpanelap2");
            // 劳动关系状态分类默认为 试用期
            dataEntity.set("labrelstatuscls", TSOPreDataEnum.LABRESTATULCLS_PROBATION.getId());

        } else {
            // 试用期的信息非必录
            pPeriodTermEdit.setMustInput(false);
            prpeBwagesEdit.setMustInput(false);
            prpeSaratioEdit.setMustInput(false);
            // 将试用期信息清空
            // 劳动关系状态分类默认为 已入职
            OFFER_SERVICE_HELPER.setControlToNull(formView.getModel(), "prpebwages", "prpesaratio", "pperiodterm");
            // The status class is written straight onto the data entity rather than through the
            // model's setValue.
            dataEntity.set("labrelstatuscls", TSOPreDataEnum.LABRESTATULCLS_ONBOARDING.getId());
            // Repeats part of the clearing above, also empties the monthly, remark and
            // calculation-type fields, and hides the term section.
            handlePrpeInfoWhenNotHaveProbation(formView, pPeriodTermEdit);
        }

    }

    /**
     * 不需要 试用期的情况下
     */
    private void handlePrpeInfoWhenNotHaveProbation(IFormView formView,
                                                    DecimalEdit pPeriodTermEdit) {
        // Clears the term and all probation salary fields, drops the term's required flag, and
        // hides unit, term and salary info; ishaveperiodterm itself is not changed.
        OFFER_SERVICE_HELPER.setControlToNull(formView.getModel(), "pperiodterm");
        OFFER_SERVICE_HELPER.setControlToNull(formView.getModel(),
            "prpebwages", "prpemonthly", "prpeprp", "prpepossub",
            "prperemark", "prpesacaltype", "prpesaratio");
        pPeriodTermEdit.setMustInput(false);
        formView.setVisible(Boolean.FALSE, "pperiodtermunit", "pperiodterm", "prpesalaryinfo");
    }

    /**
     * On a unit change, once both a unit and a term exist, the term is clamped to the new unit's
     * range; e.g. 10 weeks switched to months becomes 6. Nothing happens when the unit is empty or
     * no term is entered.
     */
    public void handlePeriodTermUnitPropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
                                                      IFormView jobInfoView) {

        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // 对应字段的新值
        String pPeriodTermUnitNewValue = Objects.toString(changeData.getNewValue(), null);
        if (HRStringUtils.isEmpty(pPeriodTermUnitNewValue)) {
            return;
        }
        // 试用期
        Object pPeriodTermObj = jobInfoView.getModel().getValue("pperiodterm");
        if (pPeriodTermObj == null) {
            return;
        }
        // The cast requires the stored term to be an Integer.
        int pPeriodTerm = (int) pPeriodTermObj;

        Pair<Boolean, Integer> pair = getPeriodTermInDataRange(pPeriodTermUnitNewValue, pPeriodTerm);
        if (!pair.getLeft()) {
            // The term is written back only when clamping changed the value.
            jobInfoView.getModel().setValue("pperiodterm", pair.getRight());
        }


    }

    /**
     * On a term change, the new term is clamped using the current unit; e.g. 200 days becomes 180,
     * and with no unit the month range applies. An empty new value is ignored.
     */
    public void handlePeriodTermPropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
                                                  IFormView jobInfoView) {
        String pPeriodTermUnit = (String) jobInfoView.getModel().getValue("pperiodtermunit");
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // 对应字段的新值
        if (changeData.getNewValue() == null) {
            return;
        }
        // The new value must be an Integer for this cast.
        int pPeriodTerm = (int) changeData.getNewValue();
        Pair<Boolean, Integer> pair = getPeriodTermInDataRange(pPeriodTermUnit, pPeriodTerm);
        if (!pair.getLeft()) {
            jobInfoView.getModel().setValue("pperiodterm", pair.getRight());
        }
    }

    /**
     * 岗在任命方式字段
     **/
    public void handlePostAssignModePropertyChangeEvt(PropertyChangedArgs propertyChangedArgs,
                                                      IFormView jobInfoView) {

        // 先清空岗位、标准岗位、JobSCM、职位、职级、职等的字段值
        IDataModel model = jobInfoView.getModel();
        // Six fields are cleared before the new mode is read, so even an empty mode leaves them
        // empty.
        model.setValue("peposition", null);
        model.setValue("pestdposition", null);
        model.setValue("jobscm", null);
        model.setValue("pejob", null);
        model.setValue("joblevel", null);
        model.setValue("jobgrade", null);

        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // 对应字段的新值
        Object newValue = changeData.getNewValue();
        if (null == newValue) {
            return;
        }

        // Modes "2" (position), "3" (standard position) and "1" (task assignment) each set which
        // fields are required, visible and editable; any other value changes nothing beyond the
        // clears above.
        String postMode = newValue.toString();
        // 任职方式为original时 岗位可见，任免公司不可编辑
        if ("2".equals(postMode)) {
            // 岗位设置为必录项
            BasedataEdit pePosition = (BasedataEdit) jobInfoView.getControl("peposition");
            // Position mode: the position is required and the job is not, since the position
            // change handler copies the job from the position.
            pePosition.setMustInput(true);

            BasedataEdit pejob = (BasedataEdit) jobInfoView.getControl("pejob");
            pejob.setMustInput(false);

            // 设置岗位字段可见
            jobInfoView.setVisible(Boolean.TRUE, "peposition", "jobscm");
            // The standard position is hidden while the position and the scheme are shown.
            jobInfoView.setVisible(Boolean.FALSE, "pestdposition");

            DynamicObject peAdminOrgValue = (DynamicObject) jobInfoView.getModel().getValue("peadminorg");
            // The position can be picked only once an organization exists, because its F7 is
            // filtered by that organization; the company is copied at the same time.
            if (HRObjectUtils.isEmpty(peAdminOrgValue)) {
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                    jobInfoView, "peposition");

            } else {
                FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                    jobInfoView, "peposition");
                // 同时设置任免公司的值
                DynamicObject peCompany = peAdminOrgValue.getDynamicObject("company");
                jobInfoView.getModel().setValue("pecompany", peCompany);

            }
            // 三个字段均是不可编辑的状态
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                jobInfoView, "pejob", "jobscm", "pecompany");
            // Job, scheme and company are locked both in the switch cache and on the view.
            jobInfoView.setEnable(false, "pejob", "jobscm", "pecompany");
        }

        //任职方式为standard时，标准岗位可见，任免公司不可编辑
        if ("3".equals(postMode)) {
            //标准岗位设置为必录项
            BasedataEdit pestdPosition = (BasedataEdit) jobInfoView.getControl("pestdposition");
            // Standard-position mode: that field is required and the job is not, the position is
            // hidden, and the organization is unlocked.
            pestdPosition.setMustInput(true);
            BasedataEdit pejob = (BasedataEdit) jobInfoView.getControl("pejob");
            pejob.setMustInput(false);
            jobInfoView.setVisible(Boolean.FALSE, "peposition");
            jobInfoView.setVisible(Boolean.TRUE, "pestdposition", "jobscm");

            // 行政组织可编辑
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE, jobInfoView,
                "peadminorg");
            jobInfoView.setEnable(true, "peadminorg");

            // 职位、任免公司、jobScm不可编辑
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                jobInfoView, "pejob", "jobscm", "pecompany");
            // The same lock of job, scheme and company as in mode "2".
            jobInfoView.setEnable(Boolean.FALSE, "pejob", "jobscm", "pecompany");
        }


        // 任职方式选择为任务分配时，岗位、标准岗位不可见，职位、任免行政组织可编辑
        if ("1".equals(postMode)) {
            // 清空 jobscm  的值
            OFFER_SERVICE_HELPER.setControlToNull(jobInfoView.getModel(), "jobscm");
            // 必录
            BasedataEdit peJobEdit = (BasedataEdit) jobInfoView.getControl("pejob");
            // Task-assignment mode: the job is entered by hand and is required, job and
            // organization are unlocked, position, standard position and scheme are hidden, and
            // the company stays locked.
            peJobEdit.setMustInput(true);
            // 职位、任免行政组织可编辑
            jobInfoView.setEnable(true, "pejob", "peadminorg");
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE,
                jobInfoView, "pejob", "peadminorg");
            // 岗位和标准岗位不可见
            jobInfoView.setVisible(Boolean.FALSE, "peposition", "pestdposition", "jobscm");
            // 任免公司不可编辑
            FIELD_EDIT_SWITCH_HELPER.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE,
                jobInfoView, "pecompany");
            jobInfoView.setEnable(false, "pecompany");

        }


    }

    /**
     * <li>获取试用期范围区间，是月，则最大6；周，则最大24；日，最大180</li>
     *
     * @param pPeriodTermUnit 试用期单位
     * @param pPeriodTerm     试用期的值
     * @return Pair<是否在区间内，data>
     */
    private Pair<Boolean, Integer> getPeriodTermInDataRange(String pPeriodTermUnit, int pPeriodTerm) {
        // A term of 0 is accepted as it is, without being lifted to the minimum of 1.
        if (pPeriodTerm == 0) {
            return Pair.of(true, pPeriodTerm);
        }
        Pair<Boolean, Integer> pair;
        // 试用期 不为 0  月 。只允许填写 1~6  周，最多填写 24。天，最多填写 180
        if (HRStringUtils.equals(pPeriodTermUnit, OfferPPeriodTermEnum.MONTH.getCode())) {
            // 按月 ，范围 1 ～ 6
            pair = verifyPeriodTermRange(OfferPPeriodTermEnum.MONTH, pPeriodTerm);
        } else if (HRStringUtils.equals(pPeriodTermUnit, OfferPPeriodTermEnum.DAY.getCode())) {
            pair = verifyPeriodTermRange(OfferPPeriodTermEnum.DAY, pPeriodTerm);
        } else if (HRStringUtils.equals(pPeriodTermUnit, OfferPPeriodTermEnum.WEEK.getCode())) {
            pair = verifyPeriodTermRange(OfferPPeriodTermEnum.WEEK, pPeriodTerm);
        } else {
            // A null or unrecognized unit is checked against the month range.
            pair = verifyPeriodTermRange(OfferPPeriodTermEnum.MONTH, pPeriodTerm);
        }
        return pair;
    }

    /**
     * Clamps a term into 1..max for its unit, where max is 180 for DAY, 24 for WEEK and 6 for
     * MONTH, and flags whether it was already inside. For example, (WEEK, 30) gives (false, 24),
     * (MONTH, 3) gives (true, 3) and (DAY, -5) gives (false, 1).
     */
    private Pair<Boolean, Integer> verifyPeriodTermRange(OfferPPeriodTermEnum offerPeriodTermEnum,
                                                         int pPeriodTerm) {
        int pPeriodTermFinal = pPeriodTerm;
        boolean flag = true;
        // The lower bound is checked before the switch; a value below 1 cannot also exceed the
        // maximum, so at most one clamp applies.
        if (pPeriodTerm < 1) {
            pPeriodTermFinal = 1;
            flag = false;
        }
        switch (offerPeriodTermEnum) {
            case DAY:
                if (pPeriodTerm > 180) {
                    pPeriodTermFinal = 180;
                    flag = false;
                }
                break;
            case WEEK:
                if (pPeriodTerm > 24) {
                    pPeriodTermFinal = 24;
                    flag = false;
                }
                break;
            case MONTH:
                if (pPeriodTerm > 6) {
                    pPeriodTermFinal = 6;
                    flag = false;
                }
                break;
            default:
                break;
        }
        return Pair.of(flag, pPeriodTermFinal);
    }

    /**
     * Returns the one shared instance.
     */
    public static OfferJobInfoService getInstance() {
        return OfferJobInfoService.Instance.INSTANCE;
    }

    /**
     * Holder class: the instance is created when Instance is first loaded, on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static class Instance {
        private static final OfferJobInfoService INSTANCE = new OfferJobInfoService();
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain the service.
     */
    private OfferJobInfoService() {
    }
}
