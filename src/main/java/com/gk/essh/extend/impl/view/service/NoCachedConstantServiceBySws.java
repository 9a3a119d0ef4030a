/*
 * Serves constant lookups by querying the web-service-backed DAO on every call, with no caching.
 * The list methods ask the DAO for entries under a key prefix and drop those whose used flag is
 * null or zero. list keeps only direct children, judged by the configured key separator, while
 * listAll keeps every used entry returned. The separator is read from configuration on first need
 * and kept in a field.
 */
package com.gk.essh.extend.impl.view.service;

import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.view.ws.IConstantDaoBySws;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoCachedConstantServiceBySws implements IConstantService {

	private static final long serialVersionUID = -6733869970730444190L;

	/**
	 * Must be set through the setter before any lookup, since every query method dereferences it.
	 */
	private IConstantDaoBySws constnatDaoSws;

	private final static String CONST_KEY_SPLIT = "const.key.split";
	private final static String CONST_SECTION_NAME = "system-constant";
	
	private String keySplit = null;
	
	@Override
	public List<Constant> listAll(String keyPre) {
		// With no order given, both listAll and list sort by "value".
		return listAll(keyPre, "value");
	}
	
	@Override
	public List<Constant> listAll(String keyPre, String order) {
		// 从数据库中获取
		List<Constant> result = findAllConsttantList(keyPre,order);
		return result;
	}
	
	@Override
	public List<Constant> list(String keyPre) {
		return list(keyPre, "value");
	}
	
	@Override
	public List<Constant> list(String keyPre, String order) {
		// 从数据库中获取
		List<Constant> result = findConsttantList(keyPre,order);
		return result;
	}

	@Override
	public List<Constant> listByValue(String keyPre) {
		return list(keyPre,"value");
	}
	
	private List<Constant> findConsttantList(String keyPre ,String order){
		List<Constant> constList = constnatDaoSws.findChildConstant(keyPre, order);
		if(CollectionUtils.isEmpty(constList)){
			return Collections.emptyList();
		}
		List<Constant> result = new ArrayList<Constant>();
		String childKey = getKeySplit();
		for(Constant constant:constList){
			if(constant.getUsed() == null || constant.getUsed() == 0){// non used, skip
				continue;
			}
			String key = constant.getKey();
			// Every occurrence of keyPre is removed, so with keyPre "a" and separator ".", key
			// "a.b" leaves ".b".
			String keyTail = key.replace(keyPre, "");
			// 如果keyTail中包含分隔符或为空，则再按 父key+分隔符 判断是否为直接子项
			if(keyTail.contains(childKey) || StringUtils.isEmpty(keyTail)){
				if(key.contains(new StringBuilder(String.valueOf(keyPre)).append(childKey).toString())){
					// Continuing the example, "a.b" minus "a." is "b" with no separator, so it is
					// added, while "a.b.c" leaves "b.c" and is not added.
					if(key.replace(new StringBuilder(String.valueOf(keyPre)).append(childKey).toString(), "").contains(childKey)){
						
					}else{// 相对父key后没有分隔符，即为直接子项
						result.add(constant);
					}
				}
			}else{
				result.add(constant);	
			}
		}
		return result;
	}
	
	private List<Constant> findAllConsttantList(String keyPre ,String order){
		// The query prefix carries a trailing separator, and no depth check follows, so deeper
		// keys are kept as well.
		List<Constant> constList = constnatDaoSws.findChildConstant(new StringBuilder(String.valueOf(keyPre)).append(getKeySplit()).toString(), order);
		if(CollectionUtils.isEmpty(constList)){
			return Collections.emptyList();
		}
		List<Constant> result = new ArrayList<Constant>();
		for(Constant constant:constList){
			if(constant.getUsed() == null||constant.getUsed()==0){// non used, skip
				continue;
			}
			result.add(constant);
		}
		return result;
	}
	
	private String getKeySplit(){
		// Re-reads the configuration whenever the cached value is null or empty.
		if(StringUtils.isEmpty(keySplit)){
			keySplit = ConfigManager.getConfiguration(CONST_SECTION_NAME,CONST_KEY_SPLIT);
		}
		return keySplit;
	}

	@Override
	public Constant get(String key) {
		// 从数据库中获取
		List<Constant> constList = constnatDaoSws.findBy("key", key);
		if(CollectionUtils.isEmpty(constList)){
			return null;
		}
		// Returns only the first match when several rows share the key.
		Constant constant = constList.get(0);
		return constant;
	}
	
	public void setconstnatDaoSws(IConstantDaoBySws constnatDaoSws) {
		this.constnatDaoSws = constnatDaoSws;
	}
	
}
