package com.gk.essh.core.lock.db;

import java.util.List;

/**
 * 数据库锁操作
 */
public interface IDBLockDispose {

    /**
     * 清理所有过期的锁，保存一个锁
     * @param target
     * @param dbTTLMs
     * @return 返回锁的id，<1则表示不成功
     */
    long clearExpireAndSave(String target, long dbTTLMs);


    /**
     * 删除数据库锁
     * @param targetId 锁的id
     */
    void deleteByTargetId(long targetId);

    /**
     * 去数据库对比targets的占用情况，并且删除不占用的targets
     * @param targets
     * @return 返回已经删除不占用的targets
     */
    List<String> deleteNotUseAndReturn(String[] targets);

}
