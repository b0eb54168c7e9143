/*
 * Loads one record by primary key through the shared HR_JOB helper, selecting only the listed
 * properties.
 */
package kd.tsc.tso.business.domain.hr.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.hr.helper.HRServiceHelper;

/**
 * @Description: HR职位 服务
 **/
public class HRJobService {


	/**
	 * 查询单个职位HR
	 */
	public static DynamicObject queryOne(String selectProperties, Object pk) {
		return HRServiceHelper.HR_JOB.queryOne(selectProperties, pk);
	}


}
