/*
 * Keeps a static registry of event names and the listeners subscribed to each, collects
 * notifications per thread, and later persists and dispatches them in one pass. Callers register
 * listeners with registerListener, queue notifications with addNotify on a thread, and then call
 * sendNotify on that same thread, or cancelNotify to drop them. sendNotify stores the whole queue
 * through an INotifyPersistence found by ServiceLocator, hands each observer to an ISenderManager,
 * and may schedule a data clean on a shared two-thread executor. Persistence, sender and cleaner
 * are looked up lazily by service name and cached in static fields, and several settings are read
 * once from the "notify-param" configuration.
 */
package com.gk.essh.core.notify;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.notify.cleaner.DefaultNotifyDataCleaner;
import com.gk.essh.core.notify.cleaner.INotifyDataCleaner;
import com.gk.essh.core.notify.sender.ISenderManager;
import com.gk.essh.core.notify.sender.NotifyInfo;
import com.gk.essh.core.notify.sender.SendThreadManager;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyManager {
    public static final String ADD = "1";// 数据新增
    public static final String UPDATE = "2";// 数据更新
    public static final String DELETE = "3";// 数据删除

    private static Logger log = LoggerFactory.getLogger(NotifyManager.class);

    // 定义私有成员变量--事件列表
    private static List<String> events = new CopyOnWriteArrayList<String>();
    // 定义私有成员变量--监听者列表
    private static Map<String, Notifiable> listeners = new HashMap<String, Notifiable>();

    // 是否启用通知
    private static boolean ENABLE = true;
    // 通知清单（以线程为单位）
    private static ThreadLocal<Queue<NotifyBo>> notifyBoList = new ThreadLocal<Queue<NotifyBo>>();

    // 定义私有成员变量--监听列表Map,key为事件名称，值为监听者（可监听多类事件）
    private static Map<String, List<Notifiable>> listenersMap = new ConcurrentHashMap<String, List<Notifiable>>();

    // 定义私有成员变量--执行服务
    private static ExecutorService executor = null;

    // 上次净化数据时间
    private static long lastClean = 0;
    // 上次重发数据的时间
    private static long lastResend = 0;
    // 周期重发数据时间 (毫秒单位计)
    private static long resendTime = 0;
    // 持久化的大小
    private static long batchSize = 0;

    /**
     * Both are cached after the first lookup; a lookup that finds nothing falls back to a locally
     * created default.
     */
    private static volatile INotifyDataCleaner notifyDataCleaner = null;
    private static volatile ISenderManager senderManager = null;

    /**
     * Null until first read by getNeedClean, which then caches the parsed flag.
     */
    private static Boolean needClean = null;
    private static long reCleanTime = 0;
    private static INotifyPersistence notifyPersistence = null;

    static {
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * 方法描述: 根据 事件名 找到所有的监听者<br>
     * 方法入参:@param eventName<br>
     * 方法入参:@return<br>
     */
    private static List<Notifiable> getNotifiablesByEventName(String eventName) {
        // An unknown event name gets an empty list stored under that name, so this never returns
        // null; the name is not added to events, so isNotifierExist stays false for it.
        List<Notifiable> list = listenersMap.get(eventName);
        if (list == null) {
            list = new ArrayList<Notifiable>();
            listenersMap.put(eventName, list);
        }
        return list;
    }

    /**
     * 
     * 方法的功能描述: 禁用通知<br>
     * 方法的逻辑设置 ENABLE=false<br>
     * 方法入参:<br>
     * 返回值: void<br>
     */
    public static void disableNotify() {
        log.info("disable notify.");
        NotifyManager.ENABLE = false;
    }

    /**
     * 
     * 方法的功能描述: 启用通知<br>
     * 方法的逻辑设置 ENABLE=true<br>
     * 方法入参:<br>
     * 返回值: void<br>
     */
    public static void enableNotify() {
        log.info("enable notify.");
        NotifyManager.ENABLE = true;
    }

    /**
     * 方法描述: 判断事件是否存在
     * 
     * @param eventName 事件名称
     * @return 存在true, 否则false
     */
    public static boolean isNotifierExist(String eventName) {
        return events.contains(eventName);
    }

    /**
     * 方法描述: 添加一个事件
     * 
     * @param eventName 事件名称
     * @return true
     * @throws NotifierRegistedException
     */
    public static synchronized boolean createNotifier(String eventName) throws NotifierRegistedException {
        // Duplicate names are rejected here; registerListener relies on this exception to mean the
        // event already exists.
        if (isNotifierExist(eventName)) {
            throw new NotifierRegistedException("notifier '" + eventName + "' is exist.");
        }
        events.add(eventName);
        // Replaces any list already stored under this name, such as an empty one left by
        // getNotifiablesByEventName.
        List<Notifiable> list = new Vector<Notifiable>();
        // 创建事件名称与监听者列表的键值对儿
        listenersMap.put(eventName, list);
        log.info("notifier '" + eventName + "' is created.");
        return true;
    }

    /**
     * 方法描述: 移除通知事件
     * 
     * @param event 为事件名称
     * @return true
     */
    public static synchronized boolean removeNotifier(String event) {
        // Listeners of the removed event stay in the id-keyed listeners map.
        events.remove(event);
        // 移去事件名称与监听者列表的键值对儿
        listenersMap.remove(event);
        return true;

    }

    /**
     * 方法描述: 注册一个监听者 <br>
     * 方法的逻辑 :1-将监听者存入监听者列表Map(以 listener 的 identify 属性 为键值存入）<br>
     * 2-如果 createNotifier (eventName 成功)，不做处理 <br>
     * 3-如果 createNotifier (eventName 失败)， 监控重复事件 (eventName <br>
     * 4-获得这个指定事件节点的监听者列表 <br>
     * 5-如果 这个事件节点的监听者列表包含 listener , 那么返回false 并打印log <br>
     * 6-如果 这个事件节点的监听者列表 不包含 listener,将其添加到该列表 并 写 log 返回true <br>
     * 方法入参:@param eventName 事件名<br>
     * 方法入参:@param notifiable 事件监听者
     * 
     * @return 添加成功返回true, 否则false
     */
    public static synchronized boolean registerListener(String eventName, Notifiable notifiable) {
        // A listener with the same identify replaces the earlier entry in the id map, even when
        // the method later returns false.
        listeners.put(notifiable.getIdentify(), notifiable);
        try {
            createNotifier(eventName);
        } catch (NotifierRegistedException e) {
            log.debug("duplicate event：" + eventName);
        }
        List<Notifiable> list = getNotifiablesByEventName(eventName);

        // Uses the listener's equals, so a different object with the same identify is added again
        // to this event's list.
        if (list.contains(notifiable)) {
            log.info("listener has been registed." + notifiable);
            return false;
        } else {// 放入通知链表
            list.add(notifiable);
            log.info("listener '" + notifiable + "' is registed. the notifier is " + eventName);
            return true;
        }
    }

    /**
     * 方法描述: 根据事件名称和监听者 将该监听者从监听者列表中去除
     * 
     * @param event 事件名称
     * @param listener 监听者
     * @return
     */
    public static synchronized boolean unRegisterListener(String event, Notifiable listener) {
        // For an unknown event this creates and stores an empty list, so the null check never
        // fails and the method returns true whether or not anything was removed.
        List<Notifiable> notify = getNotifiablesByEventName(event);
        if (notify != null) {
            notify.remove(listener);
        }
        return true;
    }

    /**
     * 
     * 方法的功能描述: 取消监控<br>
     * 1-获得这个指定事件节点的监听者列表 2-遍历这个列表 <br>
     * 3-如果这个列表的id属性,与listenerId相匹配，那么删除 这个列表中的那个id属性的监听者 <br>
     * 方法入参:@param event 事件名 <br>
     * 方法入参:@param listenerId 监听者id <br>
     * 
     * @return
     */
    public static synchronized boolean unRegisterListener(String event, String listenerId) {
        List<Notifiable> notifys = getNotifiablesByEventName(event);
        if (notifys == null) {
            return false;
        }
        Notifiable deleteOne = null;
        // Only the first listener whose identify equals listenerId is removed; listeners with a
        // null identify are skipped.
        for (Notifiable notify : notifys) {
            if (notify.getIdentify() != null && notify.getIdentify().equals(listenerId)) {
                deleteOne = notify;
                break;
            }
        }
        if (deleteOne != null) {
            notifys.remove(deleteOne);
        }
        return true;
    }

    /**
     * 方法描述: 取出对应线程id的通知包<br>
     * 方法入参:@return<br>
     */
    private static Queue<NotifyBo> getNotifyBoList() {
        // Each thread gets its own LinkedList on first use, so notifications queued on one thread
        // are invisible to sendNotify or cancelNotify on another.
        if (notifyBoList.get() == null) {
            notifyBoList.set(new LinkedList<NotifyBo>());
        }
        return notifyBoList.get();
    }

    /**
     * 方法描述: 根据事件名称,取得对应的监听者列表
     * 
     * @param event 事件名称
     * @return 达成此事件名称的监听者列表
     */
    public static List<Notifiable> getNotifiier(String event) {
        List<Notifiable> notifierList = getNotifiablesByEventName(event);
        return notifierList;
    }

    /**
     * 方法描述: 发送通知
     */
    public static void sendNotify() {
        List<NotifyBo> notifyList = new ArrayList<NotifyBo>();
        // An empty queue returns at once, so no persistence, sending or cleaning happens and the
        // thread-local queue is left in place.
        NotifyBo temp = getNotifyBoList().poll();
        if (temp == null) {
            return;
        }
        while (temp != null) {
            notifyList.add(temp);
            temp = getNotifyBoList().poll();
        }
        try {
            // The whole drained batch is stored in one call; a failure is only logged at debug
            // level and the notifications are still sent.
            getNotifyPersistence().persist(notifyList);
        } catch (Exception e) {
            log.debug("batch persist notify error", e);
        } finally {
            // Removing the thread-local in finally drops the drained queue, so the next addNotify
            // on this thread starts a fresh one.
            notifyBoList.remove();
        }
        // 每个监听者按事件各通知一次
        Set<NotifyInfo> observers = new HashSet<NotifyInfo>();
        for (NotifyBo bo : notifyList) {
            for (Notifiable o : bo.getObservers()) {
                observers.add(new NotifyInfo(bo.getEvent(), o, null));
            }
        }
        try {
            // When notifications are disabled the batch has already been persisted and drained, so
            // only dispatch is skipped.
            if (ENABLE) {
                log.info("send all notify:" + observers.size());
                for (NotifyInfo o : observers) {
                    log.debug("send notify for id:" + o.getObserver().getIdentify());
                    getSenderManager().sendNotify(o.getEvent(), o.getObserver());
                }
            } else {
                log.info("notify is disable.");
            }
        } finally {
            // Runs even when a sender throws, so a clean can still be scheduled after a failed
            // dispatch.
            cleanNotify();
        }
    }

    /**
     * 方法描述: 清除消息数据
     */
    private static void cleanNotify() {
        // The flag is read once from configuration; when it is false no task is ever submitted.
        if (getNeedClean()) {
            // 开线程进行数据净化
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    log.debug("start clean notify data...");
                    long now = System.currentTimeMillis();
                    // 到达指定的清理周期时 数据进行 净化
                    if ((now - getReCleanTime()) > NotifyManager.lastClean) {
                        getNotifyDataCleaner().clean();
                        lastClean = now;
                    }
                }
            });
        }

    }

    /**
     * 方法描述:notify 的数据清理器。有接口由用户实现
     * 
     * @return
     */
    private static INotifyDataCleaner getNotifyDataCleaner() {
        // The service lookup is repeated on each call until it returns a cleaner or the default
        // below is stored.
        if (notifyDataCleaner == null) {
            notifyDataCleaner = (INotifyDataCleaner) ServiceLocator.findService("notifyDataCleaner");
        }
        if (notifyDataCleaner == null) {
            notifyDataCleaner = new DefaultNotifyDataCleaner();
        }
        return notifyDataCleaner;
    }

    private static ISenderManager getSenderManager() {
        if (senderManager == null) {
            // Lookup by the name "senderManager"; when that finds nothing, a SendThreadManager is
            // created once and cached for later calls.
            senderManager = (ISenderManager) ServiceLocator.findService("senderManager");
        }
        if (senderManager == null) {
            log.debug("use local new sender manager.");
            senderManager = new SendThreadManager();
        }
        return senderManager;
    }

    /**
     * 方法描述: 收集监听者
     * 
     * @param eventList
     * @return
     */
    private static Map<String, List<Notifiable>> collectObservers(Set<String> eventList) {
        Map<String, List<Notifiable>> result = new HashMap<String, List<Notifiable>>();
        Map<String, String> flagMap = new HashMap<String, String>();
        for (String event : eventList) {
            List<Notifiable> observers = getNotifiier(event);
            if (!CollectionUtils.isEmpty(observers)) {
                for (Notifiable ob : observers) {
                    // 同一事件下 监听者去重
                    String id = ob.getIdentify();
                    if (flagMap.get(event + "_" + id) == null) {
                        flagMap.put(event + "_" + id, id);
                        if (result.get(event) == null) {
                            result.put(event, new ArrayList<Notifiable>());
                        }
                        result.get(event).add(ob);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 方法描述: 给 id数据集的监听者发送消息 <br>
     * 
     * @param listenerIds
     */
    private static void sendNotify0(List<String> listenerIds) {
        if (ENABLE) {
            Set<String> set = new HashSet<String>(listenerIds);
            for (String id : set) {
                Notifiable o = listeners.get(id);
                if (o != null) {
                    getSenderManager().sendNotify(" ", o);
                }
            }
        } else {
            log.info("notify is disable.");
        }
    }

    /**
     * 方法描述: 数据重发的周期时间 单位为 毫秒
     * 
     * @return
     */
    private static long getResendTime() {
        if (resendTime != 0) {
            return resendTime;
        }
        String period = ConfigManager.getConfiguration("notify-param", "notify.resend.period");
        if (StringUtils.isEmpty(period) || !StringUtils.isNumeric(period)) {
            period = "60";
        }
        try {
            // 配置文件配置的是分钟
            resendTime = Long.parseLong(period) * 1000L * 60l;
        } catch (NumberFormatException e) {
            // 默认1小时数据重发一次
            resendTime = 3600000;
        }
        return resendTime;
    }

    /**
     * 方法描述: 每次持久化通知的条数
     * 
     * @return
     */
    private static long getBatchSize() {
        if (batchSize != 0) {
            return batchSize;
        }
        // Empty or non-numeric values fall back to "1"; a configured 0 leaves the field at 0, so
        // the setting is read again on every call.
        String period = ConfigManager.getConfiguration("notify-param", "notify.persist.batch_size");
        if (StringUtils.isEmpty(period) || !StringUtils.isNumeric(period)) {
            period = "1";
        }
        try {
            batchSize = Long.parseLong(period);
        } catch (NumberFormatException e) {
        }
        return batchSize;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" ignoring case, so any other value,
     * including a missing one, turns cleaning off; the result is cached after the first call.
     */
    private static Boolean getNeedClean() {
        if (needClean != null) {
            return needClean;
        }
        String configStr = ConfigManager.getConfiguration("notify-param", "notify.clean.enable");
        if (StringUtils.isEmpty(configStr)) {
            configStr = "false";
        }
        try {
            needClean = Boolean.parseBoolean(configStr);
        } catch (NumberFormatException e) {
            // 默认不做数据清理
            needClean = false;
        }
        return needClean;
    }

    /**
     * 方法描述: 通知数据清理的周期时间 单位为 毫秒
     * 
     * @return
     */
    private static long getReCleanTime() {
        // The value is read once and cached, except when it works out to 0, in which case
        // configuration is read again on each call.
        if (reCleanTime != 0) {
            return reCleanTime;
        }
        String period = ConfigManager.getConfiguration("notify-param", "notify.clean.period");
        if (StringUtils.isEmpty(period) || !StringUtils.isNumeric(period)) {
            period = "72";
        }
        try {
            // The setting is in hours; for example "24" gives 24 * 1000 * 3600 = 86,400,000 ms
            // between cleans.
            reCleanTime = Long.parseLong(period) * 1000L * 3600l;
        } catch (NumberFormatException e) {
            // 默认72 小时数据清理一次
            reCleanTime = 259200000;
        }
        return reCleanTime;
    }

    private static void resendNotify() {
        long now = System.currentTimeMillis();
        // 周期时间 超过 配置文件 设置的时间，就会进行数据的 重发
        if ((now - getResendTime()) > NotifyManager.lastResend) {
            // 开线程进行重发
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    log.info("start query resend notify.");
                    // 查询需要重发的监听者ID 集合
                    List<String> listeners = getNotifyPersistence().queryReSendNotify();
                    if (CollectionUtils.isEmpty(listeners)) {
                        log.info("no event 4 resend.");
                        return;
                    }
                    NotifyManager.sendNotify0(listeners);
                    lastResend = now;
                }
            });

        }
    }

    public static boolean cancelNotify() {
        // Drops only the current thread's pending notifications; nothing already persisted or sent
        // is affected.
        getNotifyBoList().clear();
        return true;
    }

    /**
     * 方法描述: 增加消息
     * 
     * @param event
     * @param notify
     */
    public static void addNotify(String event, NotifyBo notify) {
        addNotify0(event, notify, getBatchSize());
    }

    /**
     * 方法描述: 添加消息类型为event的通知的内容为notify的消息到 通知集列表中
     * 
     * @param event 事件名称
     * @param notify 消息通知
     * @param batchSize 一次持久化的条目数
     */
    private static void addNotify0(String event, NotifyBo notify, long batchSize) {
        log.info("add a notify:" + event);
        // The event is written onto the NotifyBo before filtering, so each protocol's needNotify
        // sees it.
        notify.setEvent(event);
        List<Notifiable> observers = getNotifiier(event);
        // An event with no listeners leaves the notification unqueued, so it is neither persisted
        // nor sent.
        if (!CollectionUtils.isEmpty(observers)) {
            List<String> identifyList = new ArrayList<String>();
            for (Notifiable observer : observers) {
                // Each listener's protocol decides whether this notification concerns it; only
                // accepted listeners are recorded as observers and in the listener ids.
                if (observer.getProtocol().needNotify(notify)) {
                    // 向 对应的对象发送 此消息副本
                    identifyList.add(observer.getIdentify());
                    notify.getObservers().add(observer);
                }
            }
            notify.setListener(CollectionUtils.merge(identifyList));
            // The notification is queued as long as the event has listeners, even if none accepted
            // it, and waits for sendNotify on this thread.
            getNotifyBoList().add(notify);
        }

    }

    /**
     * 方法描述: 暂不提供
     * 
     * @param event
     */
    public static void addNotifyEvent(String event) {
    }

    /**
     * 方法描述: 增加消息
     * 
     * @param event
     * @param notifyList
     */
    public static void addNotify(String event, List<NotifyBo> notifyList) {
        // Null or empty lists return without touching the queue; otherwise every item is tagged
        // with the same event and filtered one by one.
        if (CollectionUtils.isEmpty(notifyList)) {
            return;
        }
        for (NotifyBo notify : notifyList) {
            addNotify0(event, notify, notifyList.size());
        }
    }

    public static List<String> events() {
        // The internal list itself is returned, so changes made through it change the registry.
        return events;
    }

    private static INotifyPersistence getNotifyPersistence() {
        // The lookup by the name "notifyPersistence" is retried on each call while it keeps
        // finding nothing, and each failed attempt logs a warning.
        if (notifyPersistence == null) {
            notifyPersistence = (INotifyPersistence) ServiceLocator.findService("notifyPersistence");
            if (notifyPersistence != null) {
                log.debug("find notifyPersistence : " + notifyPersistence.getClass().getName());
            } else {
                log.warn("can not find  notifyPersistence.");
            }
        }
        return notifyPersistence;
    }

    /**
     * 方法描述: 获取针对dataType 为listenerId 的消息
     * 
     * @param dataType
     * @param listenerId
     * @return
     */
    public static List<NotifyBo> queryNotify(String dataType, String listenerId) {
        // The query methods pass straight through to the persistence service with their arguments
        // unchanged, so paging with start and limit is that service's business.
        return getNotifyPersistence().queryNotify(dataType, listenerId);
    }

    /**
     * 方法描述: 查询
     * 
     * @param dataType 消息类型
     * @param listenerId 某一个监听者
     * @param start 从第几条开始（从0开始）
     * @param limit 取几条出来
     * @return 从start位置开始取出limit 条记录
     */
    public static List<NotifyBo> queryNotify(String dataType, String listenerId, int start, int limit) {
        return getNotifyPersistence().queryNotify(dataType, listenerId, start, limit);
    }

    public static List<NotifyBo> queryNotify(String listenerId) {
        return getNotifyPersistence().queryNotify(listenerId);
    }

    public static List<NotifyBo> queryNotify(String listenerId, int start, int limit) {
        return getNotifyPersistence().queryNotify(listenerId, start, limit);
    }

    public static void deleteNotifyById(Long id) {
        // Deletes also go straight to the persistence service; no in-memory state here changes.
        getNotifyPersistence().deleteNotifyById(id);
    }

    public static void deleteNotifyByIds(List<Long> ids) {
        getNotifyPersistence().deleteNotifyByIds(ids);
    }

    public static ExecutorService getExecutor() {
        // The fixed pool of two threads created in the static block is shared by every background
        // task submitted here.
        return executor;
    }

    public static boolean isEnable() {
        return ENABLE;
    }

    public static List<String> getEvents() {
        return events;
    }

    public static Map<String, List<Notifiable>> getListeners() {
        // Returns the event-to-listeners map itself, not the id-keyed listeners map, and changes
        // made through it are live.
        return listenersMap;
    }
}
