package com.gk.sys.sws.ws;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * SWS平台数据存储的替身(stand-in)：用户(users.xml)、组织(orgs.xml)、常量(constants.xml)、功能菜单(functions.xml)、
 * 功能权限(privileges.xml)与已注册的服务节点(services.xml)在启动时从数据目录读入，每个文件的每个子元素是一条记录，
 * 其属性即字段(与SWS应答行的属性同名)；操作日志、系统日志、任务运行记录与通知记录保存在内存中。
 */
public class SwsStore {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final List<Map<String, String>> users;
	private final List<Map<String, String>> orgs;
	private final List<Map<String, String>> constants;
	private final List<Map<String, String>> functions;
	private final List<Map<String, String>> privileges;
	private final List<Map<String, String>> services;

	private final List<Map<String, String>> operationLogs = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> systemLogs = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> tasks = new LinkedHashMap<String, Map<String, String>>();
	private final List<Map<String, String>> notifys = new ArrayList<Map<String, String>>();
	private long notifySeq = 0;

	public SwsStore(File dataDir) throws DocumentException {
		users = load(new File(dataDir, "users.xml"));
		orgs = load(new File(dataDir, "orgs.xml"));
		constants = load(new File(dataDir, "constants.xml"));
		functions = load(new File(dataDir, "functions.xml"));
		privileges = load(new File(dataDir, "privileges.xml"));
		services = load(new File(dataDir, "services.xml"));
	}

	/**
	 * 读入一个数据文件：根元素下每个子元素一条记录
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> load(File file) throws DocumentException {
		Document doc = new SAXReader().read(file);
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (Element e : (List<Element>) doc.getRootElement().elements()) {
			records.add(attributes(e));
		}
		return records;
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> attributes(Element e) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		for (Attribute attr : (List<Attribute>) e.attributes()) {
			record.put(attr.getName(), attr.getValue());
		}
		return record;
	}

	/**
	 * 解析请求中的表格报文, 取出 /table/rows/row 的各行
	 */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> parseRows(String xml) throws DocumentException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (xml == null || xml.trim().length() == 0) {
			return rows;
		}
		Document doc = DocumentHelper.parseText(xml);
		for (Element e : (List<Element>) doc.selectNodes("/table/rows/row")) {
			rows.add(attributes(e));
		}
		return rows;
	}

	private static List<Map<String, String>> findBy(List<Map<String, String>> records, String field, String value) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : records) {
			if (value != null && value.equals(record.get(field))) {
				result.add(new LinkedHashMap<String, String>(record));
			}
		}
		return result;
	}

	private static String now() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	// ---------- 资源 ----------

	public synchronized Map<String, String> getUser(String id) {
		List<Map<String, String>> list = findBy(users, "id", id);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized Map<String, String> getUserByIndexCode(String indexCode) {
		List<Map<String, String>> list = findBy(users, "indexCode", indexCode);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized Map<String, String> getOrg(String id) {
		List<Map<String, String>> list = findBy(orgs, "id", id);
		return list.isEmpty() ? null : list.get(0);
	}

	// ---------- 常量 ----------

	public synchronized List<Map<String, String>> findConstants(String field, String value) {
		return findBy(constants, field, value);
	}

	/**
	 * 键以 parentPath 开头的常量, 按 sort 字段排序(数值则按数值)
	 */
	public synchronized List<Map<String, String>> listConstants(String parentPath, final String sort, boolean asc) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : constants) {
			String key = c.get("key");
			if (key != null && key.startsWith(parentPath == null ? "" : parentPath)) {
				result.add(new LinkedHashMap<String, String>(c));
			}
		}
		Collections.sort(result, new java.util.Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				String x = a.get(sort) == null ? "" : a.get(sort);
				String y = b.get(sort) == null ? "" : b.get(sort);
				if (x.matches("-?\\d+") && y.matches("-?\\d+")) {
					return Long.valueOf(x).compareTo(Long.valueOf(y));
				}
				return x.compareTo(y);
			}
		});
		if (!asc) {
			Collections.reverse(result);
		}
		return result;
	}

	// ---------- 功能与权限 ----------

	public synchronized List<Map<String, String>> findFunctionsByUrl(String url) {
		return findBy(functions, "url", url);
	}

	public synchronized boolean hasPrivilege(String userId, String functionCode) {
		for (Map<String, String> p : privileges) {
			if (userId.equals(p.get("userId")) && functionCode.equals(p.get("functionCode"))) {
				return true;
			}
		}
		return false;
	}

	// ---------- 服务节点 ----------

	public synchronized List<Map<String, String>> findServices(String field, String value) {
		return findBy(services, field, value);
	}

	// ---------- 日志 ----------

	public synchronized void addOperationLog(Map<String, String> log) {
		log.put("c_create_time", now());
		operationLogs.add(log);
	}

	public synchronized void addSystemLog(Map<String, String> log) {
		log.put("c_create_time", now());
		systemLogs.add(log);
	}

	/**
	 * 任务运行记录: 同一节点的同一任务只保留最近一次
	 */
	public synchronized void saveOrUpdateTask(Map<String, String> task) {
		String key = task.get("nodeIndexCode") + "/" + task.get("taskId");
		task.put("c_update_time", now());
		tasks.put(key, task);
	}

	public synchronized List<Map<String, String>> getOperationLogs() {
		return new ArrayList<Map<String, String>>(operationLogs);
	}

	public synchronized List<Map<String, String>> getSystemLogs() {
		return new ArrayList<Map<String, String>>(systemLogs);
	}

	public synchronized List<Map<String, String>> getTasks() {
		return new ArrayList<Map<String, String>>(tasks.values());
	}

	// ---------- 通知记录 ----------

	public synchronized void addNotify(Map<String, String> notify) {
		notify.remove("tag");
		// 客户端把空字段写成 "null", 存为空
		notify.values().removeAll(Collections.singleton("null"));
		notify.put("i_id", String.valueOf(++notifySeq));
		notify.put("i_status", "0");
		String time = now();
		notify.put("c_create_time", time);
		notify.put("c_update_time", time);
		notifys.add(notify);
	}

	/**
	 * 按数据类型、监听者(为空则不限)查询, 新的在前, pageNo 从1开始
	 */
	public synchronized List<Map<String, String>> queryNotify(String dataType, String listener, int pageNo, int pageSize) {
		List<Map<String, String>> matched = new ArrayList<Map<String, String>>();
		for (int i = notifys.size() - 1; i >= 0; i--) {
			Map<String, String> n = notifys.get(i);
			if (!isEmpty(dataType) && !dataType.equals(n.get("c_datatype"))) {
				continue;
			}
			if (!isEmpty(listener) && !listener.equals(n.get("c_listener"))) {
				continue;
			}
			matched.add(n);
		}
		int from = Math.max(pageNo - 1, 0) * pageSize;
		if (pageSize <= 0 || from >= matched.size()) {
			return new ArrayList<Map<String, String>>();
		}
		return new ArrayList<Map<String, String>>(matched.subList(from, Math.min(from + pageSize, matched.size())));
	}

	public synchronized int deleteNotify(List<String> ids) {
		int count = 0;
		for (Iterator<Map<String, String>> it = notifys.iterator(); it.hasNext();) {
			if (ids.contains(it.next().get("i_id"))) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	/**
	 * 删除 beforeDay 天以前的通知记录
	 */
	public synchronized int cleanNotify(int beforeDay) throws java.text.ParseException {
		if (beforeDay <= 0) {
			return 0;
		}
		Date limit = new Date(System.currentTimeMillis() - beforeDay * 24L * 3600 * 1000);
		SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT);
		int count = 0;
		for (Iterator<Map<String, String>> it = notifys.iterator(); it.hasNext();) {
			if (df.parse(it.next().get("c_create_time")).before(limit)) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	/**
	 * 尚未处理(状态0)的通知的事件, 去重
	 */
	public synchronized List<String> queryReSendEvents() {
		List<String> events = new ArrayList<String>();
		for (Map<String, String> n : notifys) {
			if ("0".equals(n.get("i_status")) && !events.contains(n.get("c_event"))) {
				events.add(n.get("c_event"));
			}
		}
		return events;
	}

	static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
