/*
 * Keeps one OperationLogBo per thread, so code deep in a call chain can fill in operator,
 * organization, business and content details without passing the log object around. A caller binds
 * the log with setOperationLogBo first. After that, each setter writes into the bound object and
 * does nothing if no log is bound. remove unbinds the log and should run when the thread's work
 * ends.
 */
package com.gk.essh.core.log;

import java.util.Collection;

/**
 * 操作日志记录辅助类，将要记录的日志，寄存在与线程绑定的容器中,方便使用
 * 
 * operationLog 对象记录操作日志的基本信息，OperationContentBo
 * 对象记录操作涉及的信息（比如操作了 几个对象，这些对象涉及到的对象和机构等）
 */
public class OperationLogUtil {

    // 与线程绑定的日志实体
    private static ThreadLocal<OperationLogBo> operationLocal = new ThreadLocal<OperationLogBo>();

    public static void setOperationLogBo(OperationLogBo operationLog) {
        operationLocal.set(operationLog);
    }

    public static OperationLogBo getOperationLogBo() {
        return operationLocal.get();
    }

    public static void setOperator(String operator) {
        // When no log is bound to this thread, the value is dropped rather than raising an error.
        if (operationLocal.get() != null)
            operationLocal.get().setOperator(operator);
    }

    public static String getOperator() {
        if (operationLocal.get() != null)
            return operationLocal.get().getOperator();
        // Returns an empty string rather than null when no log is bound, so callers can use the
        // result directly.
        return "";
    }

    public static void setMac(String mac) {
        if (operationLocal.get() != null)
            operationLocal.get().setMac(mac);
    }

    public static void setOperatorOrgId(Long operatorOrgId) {
        if (operationLocal.get() != null)
            operationLocal.get().setOperatorOrgId(operatorOrgId);
    }

    public static void setOperatorOrgName(String operatorOrgName) {
        if (operationLocal.get() != null)
            operationLocal.get().setOperatorOrgName(operatorOrgName);
    }

    public static void addOperationContentBo(
            OperationContentBo operationContentBo) {
        if (operationLocal.get() != null)
            operationLocal.get().setOperationContentBo(operationContentBo);
    }

    public static OperationContentBo getOperationContentBo() {
        // Returns the first content entry; if the bound log has none, a new entry is created and
        // attached so later edits reach the log.
        if (operationLocal.get() != null) {
            if (operationLocal.get().getOperationContentBos() != null
                    && !operationLocal.get().getOperationContentBos().isEmpty())
                return operationLocal.get().getOperationContentBos().get(0);
            else {
                OperationContentBo bo = new OperationContentBo();
                operationLocal.get().setOperationContentBo(bo);
                return bo;
            }
        }
        // With no bound log, the new entry is detached, so changes to it are never recorded.
        return new OperationContentBo();
    }

    public static void setOperationContentBos(
            Collection<OperationContentBo> operationContentBos) {
        if (operationLocal.get() != null)
            operationLocal.get().setOperationContentBos(operationContentBos);
    }

    public static void setBusiness(String business) {
        if (operationLocal.get() != null) {
            operationLocal.get().setBusiness(business);
        }
    }

    public static void setModule(String module) {
        if (operationLocal.get() != null) {
            operationLocal.get().setModule(module);
        }
    }

    public static void setAct(String act) {
        if (operationLocal.get() != null) {
            operationLocal.get().setAct(act);
        }
    }

    public static void setCreator(String creator) {
        if (operationLocal.get() != null) {
            operationLocal.get().setCreator(creator);
        }
    }

    /**
     * Pooled threads are reused, so without this the next unit of work on the thread would inherit
     * the previous log.
     */
    public static void remove() {
    	operationLocal.remove();
    }
}
