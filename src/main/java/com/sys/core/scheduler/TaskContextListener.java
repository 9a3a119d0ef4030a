/*
 * Task entity that receives the TaskContext of the Task wrapping it.
 */
package com.sys.core.scheduler;

public interface TaskContextListener extends ITaskEntity {

	void setTaskContext(TaskContext taskContext);

}
