/*
 * Serializable task record with public fields; equality compares only taskid.
 */
package com.evtenia.wutong.model;

import java.io.Serializable;

/**
 * 任务信息
 * */
public class TaskInfo implements Serializable {

	public String task_name= "",task_url,task_path,taskid; // 名字路径等
	public long task_size=-1,task_currentPoint;//大小和当前位置
	public int task_progress;//进度
    private static final long serialVersionUID = 1L;
	public boolean task_isCancle=false;//是否被取消
	
	@Override
	public boolean equals(Object o) {
		if (o!= null) {
			String id;
			// A non-TaskInfo argument throws ClassCastException here, and a null taskid on it
			// throws in the check below; both print a trace and yield false.
			try {
				id = ((TaskInfo) o).taskid;
				if (taskid!=null&&id.equals(taskid)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
