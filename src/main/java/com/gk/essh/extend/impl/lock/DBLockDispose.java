/*
 * 基于数据库的锁：the lock service saves a Lock row for a target to take the lock. A row is expired once
 * the database time read with it reaches its create time plus its expire span. clearExpireAndSave
 * takes a lock and replaces an expired one. deleteNotUseAndReturn reports which targets hold no
 * live lock and deletes the expired rows it finds on the way. A result of 0 from the save paths
 * means no lock was taken.
 */
package com.gk.essh.extend.impl.lock;

import com.gk.essh.core.lock.db.IDBLockDispose;
import com.gk.essh.extend.entity.Lock;
import com.gk.essh.extend.impl.lock.service.ILockService;
import com.sys.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.ListUtils;

/**
 * 基于数据库锁实现
 *
 */
public class DBLockDispose implements IDBLockDispose {

	private ILockService lockService;
	
	/**
	 * 保存
	 *
	 * @param target
	 * @param expire
	 * @return
	 */
	private long save(String target, long expire){
		// Any exception from the service, and a null id, both become 0, so the caller sees a
		// failed save as 0 and not as an exception.
		try{
			Long result = lockService.save(target, expire);
			return result==null?0:result;
		}catch (Exception e) {
			return 0;
		}
	}
	
	@Override
	public long clearExpireAndSave(String target, long expire) {
		Object[] object = lockService.getByTarget(target);
		if(object==null){//不存在，判断是否不存在锁定
			return save(target,expire);
		}else if(object.length>=2 && object[0] instanceof Date && object[1] instanceof Lock){//判断是否失效
			Date date = (Date) object[0];
			Lock lock = (Lock) object[1];
			// Example: a lock created at 10:00:00 with expire 30000 ms stays live until the
			// database time reaches 10:00:30. After that it is deleted and saved again.
			if(date.getTime()>=(lock.getCreateTime().getTime()+lock.getExpire())){
				lockService.delete(lock);
				// This branch calls the service save directly, so an exception here reaches the
				// caller and is not turned into 0.
				return lockService.save(target, expire);
			}else{
				return 0;
			}
		}
		// A row that is not shaped as [Date, Lock] counts as locked and returns 0.
		return 0;
	}
	
	@Override
	public List<String> deleteNotUseAndReturn(String[] targets) {
		if(targets == null || targets.length<1){
			// Null or empty input gives null, not an empty list.
			return null;
		}
		List<Object[]> objects = lockService.findByTargets(targets);
		if(CollectionUtils.isEmpty(objects)){
			return Arrays.asList(targets);
		}else{
			List<String> usedTargets = new ArrayList<String>();
			for(Object[] object :objects){
				if(object.length>=2 && object[0] instanceof Date && object[1] instanceof Lock){
					Date date = (Date) object[0];
					Lock lock = (Lock) object[1];
					if(date.getTime()>=(lock.getCreateTime().getTime()+lock.getExpire())){
						lockService.deleteById(lock.getId());
					}else{
						usedTargets.add(lock.getTarget());
					}
				}
			}
			// Returns the targets minus those with a live lock; for example, targets [a,b,c] with
			// a live lock on b give [a,c]. Targets whose locks were expired have had those rows
			// deleted above, so they count as free.
			return ListUtils.removeAll(Arrays.asList(targets),usedTargets);
		}
	}
	

	
	@Override
	public void deleteByTargetId(long targetId) {
		lockService.deleteById(targetId);
	}

	public void setLockService(ILockService lockService) {
		this.lockService = lockService;
	}


}
