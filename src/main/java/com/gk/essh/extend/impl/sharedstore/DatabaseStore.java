/*
 * Stores cache strings and XML-serialized objects as ShareData rows through an injected
 * IShareDataDao, giving every row an expiry time. Times come from the database clock, estimated
 * from a cached offset against the application clock. Values of 1000 or more characters are split
 * into numbered block rows under a header row, and reads join them back together. Every write
 * first deletes any rows for the key, so a key maps to one logical value, and reads treat
 * duplicate rows as corrupt and drop them. Writes also trigger a periodic purge of expired rows.
 */
package com.gk.essh.extend.impl.sharedstore;

import com.gk.essh.extend.entity.ShareData;
import com.gk.essh.extend.impl.sharedstore.dao.IShareDataDao;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.DataLoadException;
import com.gk.sws.cache.manager.IDataStore;
import com.gk.sws.cache.manager.serialize.XmlSerializer;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;
import com.thoughtworks.xstream.XStreamException;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseStore implements IDataStore {

	/**
	 * Must be injected through setShareDataDao before any other method is called, since every path
	 * reads and writes through it.
	 */
	private IShareDataDao<ShareData> shareDataDao = null;
	
	/**
	 * Expiry stored when a caller passes exp == 0, so rows written without a lifetime still carry
	 * a non-null expireTime.
	 */
	private static long NEVER_EXPIRE_TIME = 64063238400000L;
	
	/**
	 * Used to convert objects to XML in setObject and back in getObject; the two must stay
	 * symmetric.
	 */
	private XmlSerializer serializer = new XmlSerializer();
	
	// 记录与当前时间差
	private long TIME_MARGN = 0;
	
	// 是否已经取得过时间差
	private boolean hasGet = false;
	
	// 最近清除时间
	private long LAST_CLEAR = 0;
	
	// 检测周期  默认20分钟
	private long CHECK_PERIOD = 20 * 60 * 1000;
	
	/**
	 * Called only at the start of set and setObject, so purges happen only while writes occur.
	 * When at least CHECK_PERIOD has passed since LAST_CLEAR, it refreshes the clock offset,
	 * purges expired rows as of the fresh database time, and records that time.
	 */
	private void isStartCheck()
	{
		Date dbTime = getSystemDate();
		long now = dbTime.getTime();
		if(now - LAST_CLEAR >= CHECK_PERIOD)
		{
			// Forces the next getSystemDate call to re-read the database time, so both the purge
			// cutoff and LAST_CLEAR use a fresh offset.
			this.hasGet = false;
			dbTime = getSystemDate();
			
			this.shareDataDao.clearStatusExpired(dbTime);
			
			// 设置清理缓存时间点
			LAST_CLEAR = dbTime.getTime();
		}
	}
	
	/**
	 * 获取系统时间  考虑到数据库时间与应用服务器的时间误差,返回系统时间.
	 * @return
	 */
	private Date getSystemDate()
	{
		Date now = new Date();
		if(!hasGet)
		{
			Date dbTime = this.shareDataDao.getSysDate();
			TIME_MARGN = now.getTime() - dbTime.getTime();
			hasGet = true;
		}
		
		return new Date(now.getTime() - TIME_MARGN);
	}

	@Override
	public String get(String key) throws DataLoadException {
		
		// More than one row under the same key is treated as inconsistent: all of them are deleted
		// and the read misses.
		List<ShareData> dataList = this.shareDataDao.findBy("key", key);
		if(CollectionUtils.isEmpty(dataList))
		{
			return null;
		}
		if(dataList.size()>1)
		{
			shareDataDao.removeAll(dataList);
			return null;
		}
		ShareData data =  dataList.get(0);
		Date nowDate = getSystemDate();
		// A row counts as expired once the database-adjusted now is equal to or after expireTime,
		// and it is deleted on read. A null expireTime never expires.
		if(data.getExpireTime()!=null && !nowDate.before(data.getExpireTime()))
		{
			remove(data.getKey());
			return null;
		}
		return getBigData(data);
	}

	@Override
	public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		// The type argument is ignored; every type shares the same table and key space.
		return get(key);
	}

	@Override
	public Object getObject(String key) throws DataLoadException {
		
		List<ShareData> dataList = this.shareDataDao.findBy("key", key);
		if(CollectionUtils.isEmpty(dataList))
		{
			return null;
		}
		if(dataList.size()>1)
		{
			shareDataDao.removeAll(dataList);
			return null;
		}
		try {
			ShareData data =  dataList.get(0);
			Date nowDate = getSystemDate();
			// Same expiry rule as get, written as the positive case: a null expireTime or a now
			// before it means the value is still live.
			if(data.getExpireTime()==null || nowDate.before(data.getExpireTime()))
			{
				String value = getBigData(data);
				return serializer.unSerialize(value);
			}
			
			remove(data.getKey());
			return null;
		} catch (XStreamException e) {
			throw new DataLoadException("serialized value error.", e);
		}
	}
	
	/**
	 * Returns the stored value, or, for a header row, the concatenation of blocks key.1 to key.N,
	 * where N is parsed from the DATA_BLOCK_COUNT_N marker. Blocks are fetched by the key-plus-dot
	 * prefix and looked up by exact key in index order, so the DAO's result order does not matter.
	 */
	private String getBigData(ShareData data)
	{
		if(this.isBigData(data))
		{
			int count = Integer.parseInt(data.getValue().replace("DATA_BLOCK_COUNT_", ""));
			List<ShareData> dataList = this.shareDataDao.getBigdata(data.getKey()+".");
			Map<String, ShareData> dataMap = this.mappingData(dataList);
			StringBuilder sb = new StringBuilder();
			for(int i=1; i<=count; i++)
			{
				ShareData d = dataMap.get(data.getKey()+"."+i);
				sb.append(d.getValue());
			}
			return sb.toString();
		}
		return data.getValue();
	}
	
	/**
	 * Indexes block rows by key; a later row with the same key replaces an earlier one.
	 */
	private Map<String, ShareData> mappingData(List<ShareData> dataList)
	{
		Map<String, ShareData> resultMap = new HashMap<String, ShareData>();
		for(ShareData data : dataList)
		{
			resultMap.put(data.getKey(), data);
		}
		
		return resultMap;
	}

	@Override
	public Object getObject(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		return getObject(key);
	}

	@Override
	public boolean remove(String key) throws DataLoadException {
		
		this.shareDataDao.deleteBigData(key);
		
		return true;
	}

	@Override
	public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		return remove(key);
	}

	@Override
	public boolean set(String key, String value) throws DataLoadException {
		
		return this.set(key, value, 0, null);
	}
	
	@Override
	public boolean set(String key, String value, CacheConstants.DATA_TYPE type) throws DataLoadException {
		return this.set(key, value, 0, type);
	}

	@Override
	public boolean set(String key, String value, long exp) throws DataLoadException 
	{
		return this.set(key, value, exp, null);
	}
	
	/**
	 * A non-zero exp is a lifetime in milliseconds added to the database-adjusted now; for
	 * example, exp=60000 expires the value one minute after the write. The type is ignored.
	 */
	@Override
	public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException {
		
		this.isStartCheck();
		Date expireTime = null;
		if(exp!=0){
			expireTime = new Date(this.getSystemDate().getTime()+exp);
		}
		else
		{
			expireTime = new Date(NEVER_EXPIRE_TIME);
		}
		this.saveShareData(key, value, expireTime);
				
		return true;
	}

	
	/**
	 * Replaces any earlier value: each existing row for the key is removed first, with block
	 * headers going through deleteBigData so their blocks are removed too. The new value is
	 * written afterwards.
	 */
	private boolean saveShareData(String key, String value, Date expireTime)
	{
		List<ShareData> datas = this.shareDataDao.findBy("key", key);
		if(!CollectionUtils.isEmpty(datas))
		{
			for(ShareData data : datas)
			{
				if(data.getValue().startsWith("DATA_BLOCK_COUNT_"))
				{
					this.deleteBigData(data);
				}
				else
				{
					this.shareDataDao.delete(data);
				}
			}
		}
		
		this.saveBigData(key, value, expireTime);
		return true;
	}
	
	/**
	 * 保存数据  如果是大字符串,则先分割,再保存
	 * @param key
	 * @param value
	 * @param expireTime
	 */
	private void saveBigData(String key, String value, Date expireTime)
	{
		// 如果是大量数据  则保存的形式如下:
		// 首先保存key: (DATA_BLOCK_COUNT) 块数量以方便组合对象
		// 例如:
		// aaa  DATA_BLOCK_COUNT_3
		// aaa.1  ddddd
		// aaa.2  eeeee
		// aaa.3  fffff
		
		if(this.isBigData(value))
		{
			// Header and blocks share the same expireTime; only the header is checked on read and
			// removed on expiry.
			String[] values = getBlockValue(value);
			
			ShareData data = new ShareData(key, "DATA_BLOCK_COUNT_"+values.length, expireTime);
			shareDataDao.save(data);
			
			for(int i=1; i<=values.length; i++)
			{
				ShareData temp = new ShareData(key+"."+i, values[i-1], expireTime);
				shareDataDao.save(temp);
			}
		}
		else
		{
			ShareData data = new ShareData(key, value, expireTime);
			shareDataDao.save(data);
		}
	}
	
	/**
	 * 将一个大字符串分割成多个小字符串数组
	 * @param value
	 * @return
	 */
	private String[] getBlockValue(String value)
	{
		int count = (value.length()/1000)+1;
		String result[] = new String[count];
		for(int i=0; i<count; i++)
		{
			int end = Math.min((i+1)*1000, value.length());
			result[i] = value.substring(i*1000, end );
		}
		
		return result;
	}
	
	/**
	 * 判断一个字符串是否是大字符串 (1000个字符及以上)
	 * @param value
	 * @return
	 */
	private boolean isBigData(String value)
	{
		if(!StringUtils.isEmpty(value))
		{
			if(value.length()>= 1000){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断一个实体对象是否是大数据分隔对象
	 * @param data
	 * @return
	 */
	private boolean isBigData(ShareData data)
	{
		if(!StringUtils.isEmpty(data.getValue()))
		{
			if(data.getValue().startsWith("DATA_BLOCK_COUNT_")){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 删除一个大数据集合
	 */
	private void deleteBigData(ShareData data)
	{
		this.shareDataDao.deleteBigData(data.getKey());
	}
	
	@Override
	public boolean setObject(String key, Object value) throws DataLoadException
	{
		return this.setObject(key, value, 0, null);
	}
	
	@Override
	public boolean setObject(String key, Object value, long exp)
			throws DataLoadException {
		return this.setObject(key, value, exp, null);
	}

	@Override
	public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type) throws DataLoadException {
		return setObject(key, value, 0, type);
	}

	@Override
	public boolean setObject(String key, Object value, long exp,
			CacheConstants.DATA_TYPE type) throws DataLoadException {
		// XStreamException from serialization is wrapped as DataLoadException, as on the read
		// side.
		try {
			this.isStartCheck();
			String xml = serializer.serialize(value);
			// An empty serialization result is reported as false rather than as an exception.
			if(StringUtils.isEmpty(xml))
			{
				return false;
			}
			try 
			{
				// 如果对象本身比较大 则不保存
				if(xml.getBytes("utf-8").length > 1000000)
				{
					throw new DataLoadException("object is too big to save.");
				}
			} 
			catch (UnsupportedEncodingException e) {
				throw new DataLoadException("object is illegal.", e);
			}
			
			Date expireTime = null;
			if(exp!=0){
				expireTime = new Date(this.getSystemDate().getTime() + exp);
			}
			else
			{
				expireTime = new Date(NEVER_EXPIRE_TIME);
			}
			this.saveShareData(key, xml, expireTime);
			
			return true;
		} catch (XStreamException e) {
			throw new DataLoadException("serialized value error.", e);
		}
	}
	
	// ############################################  访问器方法  ##############################################
	
	public IShareDataDao<ShareData> getShareDataDao() {
		return shareDataDao;
	}

	public void setShareDataDao(IShareDataDao<ShareData> shareDataDao) {
		this.shareDataDao = shareDataDao;
	}

}
