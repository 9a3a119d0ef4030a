/*
 * Writes operation logs. For each content item of an OperationLogBo it saves one OperationLog row
 * that joins the fields shared by the batch with the item's own fields, then one
 * OperationLogParams row per new or old parameter value. Preview play-URL calls, and successful
 * playback record queries that name an object, also build a recently-used entry. The entry from
 * the last such item is merged into a per-operator JSON list kept in the DataManager cache. The
 * DAOs and the cache must be injected through the setters before log is called.
 */
package com.gk.essh.extend.impl.log;

import com.gk.essh.core.log.IOperationLogger;
import com.gk.essh.core.log.LogResultType;
import com.gk.essh.core.log.OperationContentBo;
import com.gk.essh.core.log.OperationLogBo;
import com.gk.essh.extend.entity.OperationLog;
import com.gk.essh.extend.entity.OperationLogParams;
import com.gk.essh.extend.entity.SystemLog;
import com.gk.essh.extend.impl.log.bo.RecentlyUsedBo;
import com.gk.essh.extend.impl.log.dao.IOperationLogDao;
import com.gk.essh.extend.impl.log.dao.IOperationLogParamsDao;
import com.gk.essh.extend.impl.log.dao.ISystemLogDao;
import com.gk.sws.cache.manager.DataLoadException;
import com.gk.sws.cache.manager.DataManager;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.JsonUtils;
import com.sys.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationLogServiceImpl implements IOperationLogger{

	private static final Logger log = LoggerFactory.getLogger(OperationLogServiceImpl.class);

	private IOperationLogDao<OperationLog> operationLogDao;
	
	private ISystemLogDao<SystemLog> systemLogDao;
	
	private IOperationLogParamsDao<OperationLogParams> operationLogParamsDao;
	
	private DataManager dataManager;
	
	/**
	 * Copies the per-item fields. It sets no field that copyBo2Entity sets, so the two copies can
	 * run in either order.
	 */
	private void copyCo2Entity(OperationLog operationLog,OperationContentBo contentBo){
		operationLog.setContent(contentBo.getContent());
		operationLog.setOperateResult(contentBo.getOperateResult());
		operationLog.setObjectOrgIds(contentBo.getObjectOrgIds());
		operationLog.setObjectOrgNames(contentBo.getObjectOrgNames());
		operationLog.setOperateObjectKeys(contentBo.getOperateObjectKeys());
		operationLog.setOperateObjectType(contentBo.getOperateObjectType());
		operationLog.setOperateObjectValues(contentBo.getOperateObjectValues());
	}
	
	/**
	 * Copies the fields shared by every item of the batch; here the entity is the second argument,
	 * while copyCo2Entity takes it first.
	 */
	private void copyBo2Entity(OperationLogBo operationLogBo,OperationLog operationLog){
		operationLog.setAct(operationLogBo.getAct());
		operationLog.setBusiness(operationLogBo.getBusiness());
		operationLog.setIp(operationLogBo.getIp());
		operationLog.setLevel(operationLogBo.getLevel());
		operationLog.setMac(operationLogBo.getMac());
		operationLog.setModule(operationLogBo.getModule());
		operationLog.setOperator(operationLogBo.getOperator());
		operationLog.setOperatorOrgId(operationLogBo.getOperatorOrgId());
		operationLog.setOperatorOrgName(operationLogBo.getOperatorOrgName());
		operationLog.setServerIndexCode(operationLogBo.getServerIndexCode());
		operationLog.setRemark(operationLogBo.getRemark());
		operationLog.setCreator(operationLogBo.getCreator());
	}
	
	
	@Override
	public void log(OperationLogBo operationLogBo,Boolean isBatch) {
		// A null bo, or a null or empty content list, writes nothing.
		if(operationLogBo !=null && operationLogBo.getOperationContentBos()!=null 
				&& !operationLogBo.getOperationContentBos().isEmpty()){
			
			// Holds only the entry from the last qualifying item, because each qualifying item
			// overwrites it.
			RecentlyUsedBo bo = null;
			for(OperationContentBo contentBo:operationLogBo.getOperationContentBos()){
				if (contentBo == null) {
					continue;
				}
				OperationLog operationLog=new OperationLog();
				this.copyBo2Entity(operationLogBo, operationLog);
				this.copyCo2Entity(operationLog, contentBo);
				// The param rows below read operationLog.getId() after save, so they depend on
				// save filling in the generated id.
				operationLog.setId(null);
				operationLogDao.save(operationLog);
				if (contentBo != null	&& !(CollectionUtils.isEmpty(contentBo.getNewParamMap())	&& CollectionUtils.isEmpty(contentBo.getOldParamMap()))) {
					if (!CollectionUtils.isEmpty(contentBo.getNewParamMap())) {
						for (Map.Entry<String, Object> entry : contentBo.getNewParamMap().entrySet()) {
							if(entry.getValue() instanceof String){
								OperationLogParams param = new OperationLogParams();
								param.setCreator(operationLog.getCreator());
								param.setOperationLogId(operationLog.getId());
								// Param type 1 marks new values; the old-value loop below uses 0.
								param.setParamType(1);
								param.setKey(entry.getKey());
								String value = entry.getValue().toString();
								// Values longer than 510 chars are cut to their first 507 chars
								// plus "...", which is exactly 510; a 600-char value keeps chars 0
								// to 506 and then the dots.
								if(value.length() > 510){
									value = value.substring(0, 507)+"...";
								}
								param.setValue(value);
								operationLogParamsDao.save(param);
							}else if(entry.getValue() instanceof List){
								// A List value stores one row per element, all under the same key;
								// values that are neither String nor List are skipped.
								List<String> params = (List<String>) entry.getValue();
								for(String value:params){
									OperationLogParams param = new OperationLogParams();
									param.setCreator(operationLog.getCreator());
									param.setOperationLogId(operationLog.getId());
									param.setParamType(1);
									param.setKey(entry.getKey());
									String str = value.toString();
									if(str.length() > 510){
										str = str.substring(0, 507)+"...";
									}
									param.setValue(str);
									operationLogParamsDao.save(param);
								}
							}
						}
					}
					// Old values are handled the same way as new values, but with param type 0.
					if (!CollectionUtils.isEmpty(contentBo.getOldParamMap())) {
						for (Map.Entry<String, Object> entry : contentBo.getOldParamMap().entrySet()) {
							if(entry.getValue() instanceof String){
								OperationLogParams param = new OperationLogParams();
								param.setCreator(operationLog.getCreator());
								param.setOperationLogId(operationLog.getId());
								param.setParamType(0);
								param.setKey(entry.getKey());
								String value = entry.getValue().toString();
								if(value.length() > 510){
									value = value.substring(0, 507)+"...";
								}
								param.setValue(value);
								operationLogParamsDao.save(param);
							}else if(entry.getValue() instanceof List){
								List<String> params = (List<String>) entry.getValue();
								for(String value:params){
									OperationLogParams param = new OperationLogParams();
									param.setCreator(operationLog.getCreator());
									param.setOperationLogId(operationLog.getId());
									param.setParamType(0);
									param.setKey(entry.getKey());
									String str = value.toString();
									if(str.length() > 510){
										str = str.substring(0, 507)+"...";
									}
									param.setValue(str);
									operationLogParamsDao.save(param);
								}
							}
						}
					}
				}
				// Skips the recently-used step unless the remark names the preview play-URL
				// action, or names the playback record query with a SUCCESS result and non-blank
				// object keys. The preview case does not check the result.
				if(!StringUtils.equals(operationLogBo.getRemark(),"com.gk.sys.module.preview.action.PreviewAction.findPlayUrl") && 
						!(StringUtils.equals(operationLogBo.getRemark(),"com.gk.sys.module.playback.action.PlaybackAction.queryVideoRecord") && 
								operationLog.getOperateResult() == (LogResultType.SUCCESS.getValue()) && StringUtils.isNotBlank(operationLog.getOperateObjectKeys()))){
					continue;
				}
				bo = new RecentlyUsedBo();
				// Strips square brackets, so keys "[12]" become "12"; the org ids get the same
				// treatment.
				bo.setId(operationLog.getOperateObjectKeys().replaceAll("\\[|\\]", ""));
				bo.setOrgId(operationLog.getObjectOrgIds().replaceAll("\\[|\\]", ""));
				bo.setOperateTime(DateFormatUtils.format(operationLog.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
				if(StringUtils.equals(operationLogBo.getRemark(),"com.gk.sys.module.preview.action.PreviewAction.findPlayUrl") ){
					bo.setUrl("/web/module/preview/index.action");
					bo.setName("预览"+operationLog.getOperateObjectValues());
				}else{
					bo.setUrl("/web/module/playback/index.action");
					bo.setName("回放"+operationLog.getOperateObjectValues());
				}
			}
			try {
				if (bo != null) {
					// The cache key is the class's simple name plus the operator, for example
					// RecentlyUsedBo_admin, so each operator has one list.
					String recentlyUseds = dataManager.get(RecentlyUsedBo.class.getSimpleName() + "_" + operationLogBo.getOperator());
					if (!StringUtils.isBlank(recentlyUseds)) {
						List<RecentlyUsedBo> recentlyUsedBos = JsonUtils.json2Object(recentlyUseds,new TypeReference<List<RecentlyUsedBo>>() {});
						// A JSON value that parses to null is treated as an empty list.
						if(recentlyUsedBos == null){
							recentlyUsedBos = new ArrayList<RecentlyUsedBo>();
						}
						int size = recentlyUsedBos.size();
						// Removes at most one earlier entry with the same id and then puts the new
						// one first, so the list stays newest first without that duplicate.
						for(int i = 0; i < size; i++){
							RecentlyUsedBo recentlyUsedBo = recentlyUsedBos.get(i);
							if(StringUtils.equals(recentlyUsedBo.getId(), bo.getId())){
								recentlyUsedBos.remove(i);
								break;
							}
						}
						recentlyUsedBos.add(0, bo);
						if (CollectionUtils.isNotEmpty(recentlyUsedBos)) {
							// Past 20 entries the list is cut to its first 12, so 21 entries
							// become the 12 newest; a list of up to 20 is kept whole.
							if (recentlyUsedBos.size() > 20) { // 大于20个后取前12个
								recentlyUseds= JsonUtils.object2Json(recentlyUsedBos.subList(0, 12));
							}else {
								recentlyUseds= JsonUtils.object2Json(recentlyUsedBos);
							}
						}
					}else{
						// A blank or missing cache value starts a new list with one entry.
						List<RecentlyUsedBo> list=new ArrayList<RecentlyUsedBo>();
						list.add(bo);
						recentlyUseds= JsonUtils.object2Json(list);
					}
					if (StringUtils.isNotBlank(recentlyUseds)) {
						dataManager.set(RecentlyUsedBo.class.getSimpleName() + "_" + operationLogBo.getOperator(), recentlyUseds);
					}
				}
			} catch (DataLoadException e) {
				log.error("操作缓存异常", e);
			}
		}
	}

	public IOperationLogDao<OperationLog> getOperationLogDao() {
		return operationLogDao;
	}

	public void setOperationLogDao(IOperationLogDao<OperationLog> operationLogDao) {
		this.operationLogDao = operationLogDao;
	}

	public ISystemLogDao<SystemLog> getSystemLogDao() {
		return systemLogDao;
	}

	public void setSystemLogDao(ISystemLogDao<SystemLog> systemLogDao) {
		this.systemLogDao = systemLogDao;
	}

	public IOperationLogParamsDao<OperationLogParams> getOperationLogParamsDao() {
		return operationLogParamsDao;
	}

	public void setOperationLogParamsDao(IOperationLogParamsDao<OperationLogParams> operationLogParamsDao) {
		this.operationLogParamsDao = operationLogParamsDao;
	}
	public DataManager getDataManager() {
		return dataManager;
	}

	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}
}
