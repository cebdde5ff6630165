package com.alibaba.objectstore.common;

/** What a task hands back to its caller (BaseObjectTask.getResult()); subclasses set it. */
public class TaskResult {
}
