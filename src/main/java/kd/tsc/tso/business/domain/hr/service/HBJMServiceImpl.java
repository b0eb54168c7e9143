/*
 * Builds id filters for job levels and job grades by calling the remote IHBJMService through
 * DispatchServiceHelper with the given id lists. Both methods take the first returned object, read
 * its joblevelscm or jobgradescm reference, and gather the ids of that reference's entryentity
 * rows into an "id in" QFilter. They return null when the call returns nothing or the reference is
 * absent, so callers must check for null before applying the filter.
 */
package kd.tsc.tso.business.domain.hr.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 调用HBJM服务
 */
public class HBJMServiceImpl {
	private static final Log logger = LogFactory.getLog(HBJMServiceImpl.class);

	/**
	 * 根据传入的职位体系和职位族获取【职级】过滤条件
	 * @param jobScmIds 职位体系
	 * @param jobFamilyIds 职位族
	 */
	public static QFilter getJobLevelFilterByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds,List<Long> jobFamilyIds){
		logger.info("HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds params ({},{})",jobScmIds,jobFamilyIds);
		DynamicObject[] dynamicObjects = (DynamicObject[])DispatchServiceHelper.invokeBizService("hrmp", "hbjm",
				"IHBJMService", "getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds", new Object[]{jobScmIds,jobFamilyIds});

		logger.info("HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds result {}",dynamicObjects);

		// Only the first returned object is used, and any further results are ignored.
		if(dynamicObjects != null && dynamicObjects.length > 0) {
			DynamicObject scmDynamicObj = dynamicObjects[0];
			// 职级
			DynamicObject joblevelscmObj = scmDynamicObj.getDynamicObject("joblevelscm");
			if(joblevelscmObj  == null){
				return null;
			}
			DynamicObjectCollection collection = joblevelscmObj.getDynamicObjectCollection("entryentity");
			// These are the ids of the entry rows, not of the scheme itself. An empty entry
			// collection yields an "in" filter over an empty list rather than null.
			List<Long> list = collection.stream().map(entry -> entry.getLong("id")).collect(Collectors.toList());

			logger.info("HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds lists {}",list);

			return new QFilter("id","in",list);

		}
		// A null or empty service result gives null, just like a missing joblevelscm.
		return null;
	}

	/**
	 * 根据传入的职位体系和职位族获取【职等】过滤条件
	 * @param jobScmIds 职位体系
	 * @param jobFamilyIds 职位族
	 */
	public static QFilter getJobGradeFilterByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds,List<Long> jobFamilyIds){
		logger.info("HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds params ({},{})",jobScmIds,jobFamilyIds);
		DynamicObject[] dynamicObjects = (DynamicObject[])DispatchServiceHelper.invokeBizService("hrmp", "hbjm",
				"IHBJMService", "getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds", new Object[]{jobScmIds,jobFamilyIds});

		logger.info("HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds result {}",dynamicObjects);

		// These steps repeat the job level method but read jobgradescm instead of joblevelscm.
		if(dynamicObjects != null && dynamicObjects.length > 0) {
			DynamicObject scmDynamicObj = dynamicObjects[0];
			// 职等
			DynamicObject jobgradescmObj = scmDynamicObj.getDynamicObject("jobgradescm");
			if(jobgradescmObj  == null){
				return null;
			}
			DynamicObjectCollection collection = jobgradescmObj.getDynamicObjectCollection("entryentity");
			// As with job levels, the filter holds the entry row ids, and an empty collection
			// gives an empty "in" list.
			List<Long> list = collection.stream().map(entry -> entry.getLong("id")).collect(Collectors.toList());

			logger.info("HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds lists {}",list);

			return new QFilter("id","in",list);

		}
		return null;
	}

}
